/*
 * Stand-in for Google Mobile Vision's tracker (not served here): follows one item across frames.
 */
package com.google.android.gms.vision;

public abstract class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
