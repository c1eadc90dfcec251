/*
 * Stand-in for com.google.android.gms.vision.CameraSource (see Detector). A device stand-in with
 * no camera: start() puts the source among the started ones until stop(), and a run presents a
 * code with present(text), which gives each started source's detector one frame holding a Barcode
 * with that value, on a background thread as the real frame-processing thread does.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSource {
    private static final List<CameraSource> started = new ArrayList<>();

    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (started) {
            if (!started.contains(this)) started.add(this);
        }
        return this;
    }

    public void stop() {
        synchronized (started) {
            started.remove(this);
        }
    }

    public void release() {
        stop();
    }

    /**
     * Test hook: shows the code text to every started source. Each detector's processor gets the
     * detection on a background thread; this waits for it and rethrows what it threw. Returns how
     * many sources got the code.
     */
    @SuppressWarnings("unchecked")
    public static int present(String text) {
        Barcode barcode = new Barcode();
        barcode.displayValue = text;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        final Detector.Detections<Barcode> detections = new Detector.Detections<>(items);
        List<CameraSource> sources;
        synchronized (started) {
            sources = new ArrayList<>(started);
        }
        for (CameraSource source : sources) {
            final Detector<Barcode> detector = (Detector<Barcode>) source.detector;
            final Throwable[] thrown = new Throwable[1];
            Thread frames = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        detector.receive(detections);
                    } catch (Throwable t) {
                        thrown[0] = t;
                    }
                }
            }, "vision-frames");
            frames.start();
            try {
                frames.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (thrown[0] instanceof RuntimeException) throw (RuntimeException) thrown[0];
            if (thrown[0] != null) throw new RuntimeException(thrown[0]);
        }
        return sources.size();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
