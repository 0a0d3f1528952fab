/*
 * Stand-in for Google Mobile Vision's face (not served here): where a face is in a frame.
 * g() is its top-left corner, h() its width and a() its height.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    public Face(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    /** getHeight */
    public float a() {
        return height;
    }

    /** getPosition */
    public PointF g() {
        return position;
    }

    /** getWidth */
    public float h() {
        return width;
    }
}
