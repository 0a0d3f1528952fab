/*
 * Stand-in for the OCR library's layout constants: its layouts in this build's R.
 */
package com.microblink.resources.layout;

import com.microblink.R;

public final class LayoutIds {

    public static final int cardScanOverlay = R.layout.mb_card_scan_overlay;

    private LayoutIds() {
    }
}
