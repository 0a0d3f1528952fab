/*
 * Stand-in for the OCR library's points detection callback.
 */
package com.microblink.metadata.detection.points;

public interface PointsDetectionCallback {

    void onPointsDetection(DisplayablePointsDetection detection);
}
