/*
 * Stand-in for Google Mobile Vision's multi-detector (not served here): hands each frame to each
 * of its detectors.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MultiDetector extends Detector<Object> {

    private final List<Detector<?>> detectors;

    private MultiDetector(List<Detector<?>> detectors) {
        this.detectors = detectors;
    }

    @Override
    public SparseArray<Object> detect(Frame frame) {
        SparseArray<Object> all = new SparseArray<>();
        for (Detector<?> detector : detectors) {
            SparseArray<?> found = detector.detect(frame);
            for (int i = 0; i < found.size(); i++) {
                all.put(all.size(), found.valueAt(i));
            }
        }
        return all;
    }

    @Override
    public void receiveFrame(Frame frame) {
        for (Detector<?> detector : detectors) {
            detector.receiveFrame(frame);
        }
    }

    @Override
    public boolean isOperational() {
        for (Detector<?> detector : detectors) {
            if (!detector.isOperational()) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Detector<?>> detectors = new ArrayList<>();

        public Builder add(Detector<?> detector) {
            detectors.add(detector);
            return this;
        }

        public MultiDetector build() {
            return new MultiDetector(new ArrayList<>(detectors));
        }
    }
}
