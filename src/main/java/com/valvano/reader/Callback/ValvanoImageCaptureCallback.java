/*
 * Receives a captured image (such as a passport cover) with the onboarding id and its uploaded reference.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoImageCaptureCallback {
    void captureResult(String onBoardingId, Bitmap image, String referenceId, String errorMessage);
}
