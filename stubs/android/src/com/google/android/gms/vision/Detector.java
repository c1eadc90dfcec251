/*
 * Stand-in for com.google.android.gms.vision.Detector (the served play-services-vision needs the
 * Google Play services app, absent here). Holds the Processor that CameraSource feeds.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) processor.release();
        processor = null;
    }

    void receive(Detections<T> detections) {
        if (processor != null) processor.receiveDetections(detections);
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
