/*
 * Moments of a hologram scan that its screens may mark; no processor reports them, so each is a
 * no-op until a screen overrides it.
 */
package ui;

import android.graphics.Bitmap;

public interface HologramMoments {

    default void onImageCaptured(Bitmap image) {
    }

    default void onHologramImage(Bitmap image) {
    }

    default void onScanPaused() {
    }

    default void onScanTimeout() {
    }

    default void onHologramLost() {
    }

    default void onScanFinished() {
    }
}
