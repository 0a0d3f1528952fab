/*
 * Stand-in for the OCR library's device support status (RecognizerCompatibilityStatus).
 */
package com.microblink.util;

public enum RecognizerCompatibilityStatus {
    RECOGNIZER_SUPPORTED,
    NO_CAMERA,
    PROCESSOR_ARCHITECTURE_NOT_SUPPORTED,
    UNSUPPORTED_ANDROID_VERSION,
    RECOGNIZER_NOT_SUPPORTED
}
