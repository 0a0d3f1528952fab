/*
 * Stand-in for the OCR library's kind of detected points: the corners of an MRZ, or the places
 * of OCR-read characters.
 */
package com.microblink.metadata.detection.points;

public enum PointsType {
    MRTD_DETECTION,
    OCR_RESULT
}
