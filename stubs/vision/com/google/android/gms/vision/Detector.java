/*
 * Stand-in for Google Mobile Vision's detector base (not served here): finds items of one kind
 * in a frame.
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
}
