/*
 * Stand-in for the OCR library's points detection callback.
 */
package com.microblink.metadata.detection.points;

public interface a_2 {

    void onPointsDetection(DisplayablePointsDetection detection);
}
