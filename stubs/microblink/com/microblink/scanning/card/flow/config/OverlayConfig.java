/*
 * Stand-in for the OCR library's overlay configuration of a card scan: its style (null for the
 * default) and whether the overlay's buttons show.
 */
package com.microblink.scanning.card.flow.config;

import com.microblink.display.style.OverlayStyle;

public class OverlayConfig {

    private final OverlayStyle style;
    private final boolean showButtons;

    public OverlayConfig(OverlayStyle style, boolean showButtons) {
        this.style = style;
        this.showButtons = showButtons;
    }
}
