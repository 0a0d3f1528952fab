/*
 * Stand-in for the OCR library's detected points to show over the camera preview: their kind
 * (c()) and their places, x and y fractions of the frame.
 */
package com.microblink.metadata.detection.points;

public class DisplayablePointsDetection {

    private final b_2 type;
    private final float[] points;

    public DisplayablePointsDetection(b_2 type, float[] points) {
        this.type = type;
        this.points = points.clone();
    }

    /** The kind of points (getPointsType). */
    public b_2 c() {
        return type;
    }

    public float[] getPoints() {
        return points.clone();
    }
}
