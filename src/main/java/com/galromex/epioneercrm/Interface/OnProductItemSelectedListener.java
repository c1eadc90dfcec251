/*
 * Callback that reports a selected product by its numeric ID.
 */
package com.galromex.epioneercrm.Interface;

public interface OnProductItemSelectedListener {
    public void OnProductItemSelected(int productID);
}
