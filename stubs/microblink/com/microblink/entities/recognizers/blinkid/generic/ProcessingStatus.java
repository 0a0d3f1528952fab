/*
 * Stand-in for the OCR library's processing status of a generic recognizer: Success when it read
 * the document, DetectionFailed when it found none it reads.
 */
package com.microblink.entities.recognizers.blinkid.generic;

public enum ProcessingStatus {
    Success,
    DetectionFailed
}
