/*
 * Stand-in for the OCR library's image builder: an image the engine stand-in keeps under a handle.
 */
package com.microblink.image;

import com.microblink.core.engine.Engine;

public final class ImageBuilder {

    private ImageBuilder() {
    }

    public static Image buildImageFromNativeContext(long nativeContext, boolean owned, Object owner) {
        return new Image(Engine.image(nativeContext));
    }
}
