/*
 * Stand-in for com.budiyev.android.codescanner.AutoFocusMode (see CodeScanner); there is no
 * camera to focus.
 */
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE
}
