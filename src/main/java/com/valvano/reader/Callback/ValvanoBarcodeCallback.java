/*
 * Receives a scanned barcode's text, its image and the server's answer to the upload.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoBarcodeCallback {
    void barcodeResults(String text, Bitmap image, String uploadResponse, String errorMessage);
}
