/*
 * Stand-in for the OCR library's failed-detection callback.
 */
package com.microblink.metadata.detection;

public interface FailedDetectionCallback {

    void onDetectionFailed();
}
