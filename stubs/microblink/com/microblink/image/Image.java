/*
 * Stand-in for the OCR library's image: a frame or a cut-out the engine hands back, kept as a
 * bitmap. convertToBitmap() is its conversion to a bitmap. A camera frame also knows the document that was in
 * front of the camera when it was taken, which is what the engine stand-in reads from it.
 */
package com.microblink.image;

import android.graphics.Bitmap;

import com.microblink.core.engine.ScannedDocument;

public class Image {

    private final Bitmap bitmap;
    private final ScannedDocument document;

    public Image(Bitmap bitmap) {
        this(bitmap, null);
    }

    public Image(Bitmap bitmap, ScannedDocument document) {
        this.bitmap = bitmap;
        this.document = document;
    }

    /** The document the frame shows, or null for a cut-out. */
    public ScannedDocument getDocument() {
        return document;
    }

    /** The image as a bitmap. */
    public Bitmap convertToBitmap() {
        return bitmap;
    }
}
