/*
 * Stand-in for the OCR library's scan-line animator: sweeps the viewfinder's line from top to
 * bottom, over and over, while started.
 */
package com.microblink.animation.viewfinder;

import android.animation.ValueAnimator;

import com.microblink.view.viewfinder.ScanLineViewfinder;

public class ScanLineAnimator implements ViewfinderAnimator {

    private static final long SWEEP_MILLIS = 1500;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public ScanLineAnimator(final ScanLineViewfinder viewfinder) {
        animator.setDuration(SWEEP_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> viewfinder.setLinePosition((Float) animation.getAnimatedValue()));
    }

    @Override
    public void startAnimation() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stopAnimation() {
        animator.cancel();
    }

    @Override
    public void restartAnimation() {
        animator.cancel();
        animator.start();
    }
}
