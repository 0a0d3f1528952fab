/*
 * Stand-in for the OCR library's viewfinder looks.
 */
package com.microblink.view.viewfinder.style;

public enum ViewfinderStyle {
    DEFAULT_CORNERS_FROM_BARCODE_SCAN_ACTIVITY,
    SCAN_LINE
}
