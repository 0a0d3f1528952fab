/*
 * Stand-in for CameraX's ImageCaptureException (not served here): a capture that failed, as
 * ImageCapture's callback receives it.
 */
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public ImageCaptureException(String message) {
        super(message);
    }
}
