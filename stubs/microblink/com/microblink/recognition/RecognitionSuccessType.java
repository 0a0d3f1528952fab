/*
 * Stand-in for the OCR library's outcome of a scan: every recognizer read its document
 * (SUCCESSFUL), one read one side of it (PARTIAL), or none read anything (UNSUCCESSFUL).
 */
package com.microblink.recognition;

public enum RecognitionSuccessType {
    SUCCESSFUL,
    PARTIAL,
    UNSUCCESSFUL
}
