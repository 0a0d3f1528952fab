/*
 * Stand-in for CameraX's CameraSelector (not served here): which lens a camera is bound with.
 */
package androidx.camera.core;

public final class CameraSelector {

    final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static final class Builder {

        private int lensFacing = 1;

        /** 0 the front lens, 1 the back lens. */
        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
