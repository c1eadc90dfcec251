/*
 * Stand-in for com.budiyev.android.codescanner.ScanMode (see CodeScanner): SINGLE stops the
 * preview after the first decoded code.
 */
package com.budiyev.android.codescanner;

public enum ScanMode {
    SINGLE
}
