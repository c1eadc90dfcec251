/*
 * Stand-in for com.budiyev.android.codescanner.CodeScanner (the code-scanner library is not
 * served). A device stand-in with no camera: startPreview() starts a preview when the CAMERA
 * permission is granted, and a run presents a code with present(text), which hands a zxing Result
 * to the DecodeCallback of every previewing scanner whose view is attached and shown, on a
 * background thread, as the real decoder thread does. In ScanMode.SINGLE the preview stops after
 * a decode.
 */
package com.budiyev.android.codescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(BarcodeFormat.values());

    private static final List<CodeScanner> previewing = new ArrayList<>();

    private final Context context;
    private final CodeScannerView view;
    private DecodeCallback decodeCallback;
    private ScanMode scanMode = ScanMode.SINGLE;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    public void setCamera(int cameraId) {
    }

    public void setFormats(List<BarcodeFormat> formats) {
    }

    public void setAutoFocusMode(AutoFocusMode mode) {
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public void setAutoFocusEnabled(boolean enabled) {
    }

    public void setFlashEnabled(boolean enabled) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        synchronized (previewing) {
            if (!previewing.contains(this)) previewing.add(this);
        }
    }

    public void stopPreview() {
        synchronized (previewing) {
            previewing.remove(this);
        }
    }

    public void releaseResources() {
        stopPreview();
    }

    /**
     * Test hook: shows the code text to every previewing scanner whose view is attached and shown
     * (a camera shows its picture only in the preview on screen). Each callback runs on a
     * background thread; this waits for it and rethrows what it threw. Returns how many scanners
     * got the code. Scanners of destroyed activities are dropped.
     */
    public static int present(String text) {
        final Result result = new Result(text, null, null, BarcodeFormat.QR_CODE);
        List<CodeScanner> scanners;
        synchronized (previewing) {
            scanners = new ArrayList<>(previewing);
        }
        int delivered = 0;
        for (final CodeScanner scanner : scanners) {
            final DecodeCallback callback = scanner.decodeCallback;
            if (scanner.context instanceof Activity && ((Activity) scanner.context).isDestroyed()) {
                scanner.stopPreview();
                continue;
            }
            if (callback == null || !scanner.view.isAttachedToWindow() || !scanner.view.isShown()) continue;
            if (scanner.scanMode == ScanMode.SINGLE) scanner.stopPreview();
            final Throwable[] thrown = new Throwable[1];
            Thread decoder = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onDecoded(result);
                    } catch (Throwable t) {
                        thrown[0] = t;
                    }
                }
            }, "cs-decoder");
            decoder.start();
            try {
                decoder.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
            if (thrown[0] != null) throw new RuntimeException(thrown[0]);
            delivered++;
        }
        return delivered;
    }
}
