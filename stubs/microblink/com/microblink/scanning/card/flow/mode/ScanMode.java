/*
 * Stand-in for the OCR library's card scan modes.
 */
package com.microblink.scanning.card.flow.mode;

public enum ScanMode {
    DEFAULT,
    FRONT_ONLY
}
