/*
 * Receives debug images and log text while the SDK works.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoDebugCallback {
    void debugInformation(Bitmap image, String message);
}
