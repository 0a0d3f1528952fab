/*
 * Stand-in for CameraX's ViewPort (not served here): the visible region that the use cases of a
 * group share, by its aspect ratio, rotation and scale type.
 */
package androidx.camera.core;

import android.util.Rational;

public final class ViewPort {

    final Rational aspectRatio;
    final int rotation;
    final int scaleType;

    private ViewPort(Rational aspectRatio, int rotation, int scaleType) {
        this.aspectRatio = aspectRatio;
        this.rotation = rotation;
        this.scaleType = scaleType;
    }

    public static final class Builder {

        private final Rational aspectRatio;
        private final int rotation;
        private int scaleType = 1;

        public Builder(Rational aspectRatio, int rotation) {
            this.aspectRatio = aspectRatio;
            this.rotation = rotation;
        }

        public Builder setScaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ViewPort build() {
            return new ViewPort(aspectRatio, rotation, scaleType);
        }
    }
}
