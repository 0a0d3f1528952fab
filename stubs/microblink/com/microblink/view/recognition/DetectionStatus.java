/*
 * Stand-in for the OCR library's status of a document detection in a frame.
 */
package com.microblink.view.recognition;

public enum DetectionStatus {
    SUCCESS,
    FAIL,
    CAMERA_TOO_HIGH,
    CAMERA_TOO_NEAR,
    CAMERA_AT_ANGLE,
    PARTIAL_OBJECT
}
