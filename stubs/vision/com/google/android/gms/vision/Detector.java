/*
 * Stand-in for Google Mobile Vision's detector base (not served here): finds items of one kind
 * in a frame; a frame received (receiveFrame) goes through detect to the detector's processor.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public boolean setFocus(int id) {
        return false;
    }

    public void release() {
    }

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Detects in a camera frame and hands what it found to the processor. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        if (processor != null) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    /** What a detector found in one frame, by item id. */
    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    /** Receives each frame's detections. */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }
}
