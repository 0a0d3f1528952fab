/*
 * Stand-in for CameraX's ImageCapture use case (not served here). Once bound, takePicture
 * captures what stands in front of the camera (ProcessCameraProvider.show) as a JPEG image and
 * hands it to the callback on the given executor; unbound, or with nothing in front of the
 * camera, it throws.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.camera.lifecycle.ProcessCameraProvider;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    final Size targetResolution;
    final int captureMode;

    private ImageCapture(Size targetResolution, int captureMode) {
        this.targetResolution = targetResolution;
        this.captureMode = captureMode;
    }

    /**
     * Unlike CameraX, which reports a failed capture to the callback's onError, this stub throws
     * IllegalStateException when unbound or with nothing shown, and it ignores the target
     * resolution and capture mode.
     */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Bitmap picture = ProcessCameraProvider.shown();
        if (!ProcessCameraProvider.isBound(this)) {
            throw new IllegalStateException("Not bound to a camera");
        }
        if (picture == null) {
            throw new IllegalStateException("Nothing in front of the camera");
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        ByteBuffer buffer = ByteBuffer.wrap(jpeg.toByteArray());
        ImageProxy image = new ImageProxy() {
            @Override
            public PlaneProxy[] getPlanes() {
                return new PlaneProxy[]{() -> buffer};
            }

            @Override
            public ImageInfo getImageInfo() {
                // Rotation is fixed at 0 in this stub, whereas CameraX reports the image's actual
                // rotation.
                return () -> 0;
            }

            @Override
            public void close() {
            }
        };
        executor.execute(() -> callback.onCaptureSuccess(image));
    }

    public abstract static class OnImageCapturedCallback {

        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {

        private Size targetResolution;
        private int captureMode;

        public Builder setTargetResolution(Size targetResolution) {
            this.targetResolution = targetResolution;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution, captureMode);
        }
    }
}
