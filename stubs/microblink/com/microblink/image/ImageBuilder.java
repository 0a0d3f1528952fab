/*
 * Stand-in for the OCR library's image builder: an image the engine stand-in keeps under a handle,
 * or a camera frame, which shows the document in front of the (stand-in) camera.
 */
package com.microblink.image;

import android.graphics.Bitmap;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.geometry.Rectangle;

public final class ImageBuilder {

    private ImageBuilder() {
    }

    /**
     * buildImageFromCamera1NV21Frame: the frame's pixels are not read; the frame shows the document
     * in front of the camera (Engine.shown), in its own image when it has one.
     */
    public static Image buildImageFromCamera1NV21Frame(byte[] nv21, int width, int height, com.microblink.hardware.orientation.Orientation orientation, Rectangle scanningRegion) {
        ScannedDocument document = Engine.shown();
        Bitmap frame = document != null && document.image() != null ? document.image() : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new Image(frame, document);
    }

    public static Image buildImageFromNativeContext(long nativeContext, boolean owned, Object owner) {
        return new Image(Engine.image(nativeContext));
    }
}
