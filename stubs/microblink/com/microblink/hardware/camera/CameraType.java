/*
 * Stand-in for the OCR library's camera choice (CameraType).
 */
package com.microblink.hardware.camera;

public enum CameraType {
    CAMERA_DEFAULT,
    CAMERA_BACKFACE,
    CAMERA_FRONTFACE
}
