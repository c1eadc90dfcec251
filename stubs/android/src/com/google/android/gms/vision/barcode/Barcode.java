/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode (see Detector): a detected code; the
 * app reads displayValue.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String displayValue;
}
