/*
 * Stand-in for the OCR library's look of a scanning overlay.
 */
package com.microblink.display.style;

public enum OverlayStyle {
    SCAN_LINE,
    VIEWFINDER
}
