/*
 * Stand-in for the OCR library's viewfinder animator.
 */
package com.microblink.animation.viewfinder;

public interface ViewfinderAnimator {

    void startAnimation();

    void stopAnimation();

    void restartAnimation();
}
