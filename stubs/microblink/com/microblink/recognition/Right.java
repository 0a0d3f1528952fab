/*
 * Stand-in for the OCR library's licence rights.
 */
package com.microblink.recognition;

public enum Right {
    ALLOW_REMOVE_PRODUCTION_OVERLAY
}
