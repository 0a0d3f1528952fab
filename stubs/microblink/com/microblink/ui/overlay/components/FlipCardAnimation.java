/*
 * Stand-in for the OCR library's flip-card animation: shows the card view turning over, and says
 * how long that takes.
 */
package com.microblink.ui.overlay.components;

import android.view.View;

public class FlipCardAnimation {

    private static final long DURATION_MILLIS = 800;

    private final View card;

    public FlipCardAnimation(View card) {
        this.card = card;
    }

    /** Starts the animation and returns its length in milliseconds. */
    public long start() {
        card.setVisibility(View.VISIBLE);
        card.setRotationY(0f);
        card.animate().rotationY(180f).setDuration(DURATION_MILLIS).withEndAction(() -> card.setVisibility(View.INVISIBLE));
        return DURATION_MILLIS;
    }
}
