/*
 * Stand-in for the OCR library's detected points to show over the camera preview: their kind
 * (getPointsType()) and their places, x and y fractions of the frame.
 */
package com.microblink.metadata.detection.points;

public class DisplayablePointsDetection {

    private final PointsType type;
    private final float[] points;

    public DisplayablePointsDetection(PointsType type, float[] points) {
        this.type = type;
        this.points = points.clone();
    }

    /** The kind of points. */
    public PointsType getPointsType() {
        return type;
    }

    public float[] getPoints() {
        return points.clone();
    }
}
