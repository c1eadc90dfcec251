/*
 * Stand-in for com.budiyev.android.codescanner.DecodeCallback (see CodeScanner): called off the
 * main thread with each decoded code.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
