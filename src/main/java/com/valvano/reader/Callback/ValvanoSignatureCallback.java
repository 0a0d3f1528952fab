/*
 * Receives a captured signature image and its uploaded file reference.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoSignatureCallback {
    void signatureResult(Bitmap signature, String fileId, String errorMessage);
}
