/*
 * Reads the scan line overlay's icons and text appearances once, in the constructor, through the
 * base style's getDrawable and getResourceId helpers. It passes the caller's style attribute and a
 * default style resource to the base class, and the controller reads the results later.
 */
package com.microblink.ui.overlay.scan.scanline;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.microblink.R;
import com.microblink.ui.overlay.BaseOverlayStyle;

class ScanLineOverlayStyle extends BaseOverlayStyle {
    final Drawable torchOnDrawable;
    final Drawable torchOffDrawable;
    final Drawable exitScanDrawable;
    final Drawable glareWarningBackgroundDrawable;

    /**
     * These hold style resource IDs rather than resolved values; the controller and
     * InstructionStyler hand them to TextView text appearance setters.
     */
    final int instructionsTextAppearance;
    final int glareWarningTextAppearance;

    ScanLineOverlayStyle(Context context, int styleAttr) {
        super(context, styleAttr, R.style.MB_default_scan_line_overlay_style);

        torchOnDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_torchOnDrawable);
        torchOffDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_torchOffDrawable);
        exitScanDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_exitScanDrawable);
        glareWarningBackgroundDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_glareWarningBackgroundDrawable);

        instructionsTextAppearance = getResourceId(R.styleable.BlinkCardScanLineOverlay_mb_instructionsTextAppearance);
        glareWarningTextAppearance = getResourceId(R.styleable.BlinkCardScanLineOverlay_mb_glareWarningTextAppearance);
    }

    /**
     * The BlinkCardScanLineOverlay_* index constants used in the constructor point into this
     * array, so the array and those indices must come from the same styleable.
     */
    @Override
    protected int[] styleableAttributes() {
        return R.styleable.BlinkCardScanLineOverlay;
    }
}
