/*
 * Receives the face-match or liveness result, and the best frame with its uploaded file reference.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoFaceCallback {
    void faceMatchResult(boolean status, double percentage, String errorMessage);

    void faceMatchMetaResult(Bitmap bestFrame, String fileId);
}
