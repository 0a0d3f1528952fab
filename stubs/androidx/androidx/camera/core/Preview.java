/*
 * Stand-in for CameraX's Preview use case (not served here): it shows the camera on the surface
 * of the view it is given.
 */
package androidx.camera.core;

import android.util.Size;

import androidx.camera.view.PreviewView;

public final class Preview extends UseCase {

    final Size targetResolution;
    private PreviewView.SurfaceProvider surfaceProvider;

    private Preview(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public void setSurfaceProvider(PreviewView.SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {

        private Size targetResolution;

        public Builder setTargetResolution(Size targetResolution) {
            this.targetResolution = targetResolution;
            return this;
        }

        public Preview build() {
            return new Preview(targetResolution);
        }
    }
}
