/*
 * Stand-in for the OCR library's quadrilateral: the four corners of a detected document, as the
 * x and y of upper left, upper right, lower left and lower right.
 */
package com.microblink.geometry;

import java.util.Arrays;

public class Quadrilateral {

    private final float[] points;

    public Quadrilateral(float[] points) {
        this.points = points.clone();
    }

    @Override
    public String toString() {
        return "Quadrilateral" + Arrays.toString(points);
    }
}
