/*
 * Stand-in for the OCR library's processing status of the payment card recognizer.
 */
package com.microblink.entities.recognizers.blinkcard;

public enum ProcessingStatus {
    Success,
    DetectionFailed,
    FieldIdentificationFailed
}
