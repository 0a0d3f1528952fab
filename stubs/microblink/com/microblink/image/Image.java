/*
 * Stand-in for the OCR library's image: a frame or a cut-out the engine hands back, kept as a
 * bitmap. c() is its conversion to a bitmap.
 */
package com.microblink.image;

import android.graphics.Bitmap;

public class Image {

    private final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image as a bitmap (convertToBitmap). */
    public Bitmap c() {
        return bitmap;
    }
}
