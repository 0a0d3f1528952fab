/*
 * Styles the glare warning snackbar text with 4 px of extra line spacing and the glare appearance
 * from the controller's style, which must already be set.
 */
package com.microblink.ui.overlay.scan.scanline;

import android.widget.TextView;

import com.microblink.ui.overlay.components.instructions.TextStyler;

class InstructionStyler implements TextStyler {
    final ScanLineOverlayController controller;
    InstructionStyler(ScanLineOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public void applyStyle(TextView tv) {
        tv.setLineSpacing(4f, 1f);
        tv.setTextAppearance(tv.getContext(), controller.style.glareWarningTextAppearance);
    }
}
