/*
 * Stand-in for Google Mobile Vision's face (not served here): where a face is in a frame, and how
 * likely its eyes are open and it smiles. getPosition() is its top-left corner, getWidth() its width and getHeight() its
 * height.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final PointF position;
    private final float width;
    private final float height;

    private final float leftEyeOpen;
    private final float rightEyeOpen;
    private final float smiling;

    public Face(PointF position, float width, float height, float leftEyeOpen, float rightEyeOpen, float smiling) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }

    public float getIsLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getIsRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public float getIsSmilingProbability() {
        return smiling;
    }

    public float getHeight() {
        return height;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }
}
