/*
 * Stand-in for the OCR library's overlay style base: reads an overlay's styleable attributes from
 * the theme attribute given, or from the default style.
 */
package com.microblink.ui.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public abstract class BaseOverlayStyle {

    private final TypedArray attributes;

    protected BaseOverlayStyle(Context context, int styleAttr, int defaultStyle) {
        attributes = context.obtainStyledAttributes(null, styleableAttributes(), styleAttr, defaultStyle);
    }

    protected abstract int[] styleableAttributes();

    protected Drawable getDrawable(int index) {
        return attributes.getDrawable(index);
    }

    protected int getResourceId(int index) {
        return attributes.getResourceId(index, 0);
    }
}
