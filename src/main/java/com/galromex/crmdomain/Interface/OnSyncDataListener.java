/*
 * Callback taking a table name and an integer progress value during sync.
 */
package com.galromex.crmdomain.Interface;

public interface OnSyncDataListener {
    void OnSyncDataProgress(String TableName, int Value);
}
