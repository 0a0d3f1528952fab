/*
 * The face-match screen's camera: it hands preview frames to a detector and takes pictures. There
 * is no camera device here, so this is a plain stand-in camera: a test or a try puts the picture
 * the camera sees in front of it (show); while started, each frame (at the requested rate and
 * preview size) is that picture, and takePicture gives it as a JPEG.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraSource {

    private static volatile Bitmap shown;

    private final Detector<?> detector;
    private final int previewWidth;
    private final int previewHeight;
    private final int facing;
    private final float fps;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;
    private int frameId;

    private CameraSource(Detector<?> detector, int previewWidth, int previewHeight, int facing, float fps) {
        this.detector = detector;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.facing = facing;
        this.fps = fps;
    }

    /** Puts a picture in front of the camera (null takes it away). */
    public static void show(Bitmap picture) {
        shown = picture;
    }

    /** Starts the preview: frames go to the detector until stop. */
    public void start() throws IOException {
        if (detector == null) {
            throw new IOException("No detector to hand the frames to");
        }
        if (!started) {
            started = true;
            handler.post(this::deliverFrame);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        detector.release();
    }

    private void deliverFrame() {
        if (!started) {
            return;
        }
        Bitmap picture = shown;
        if (picture != null) {
            Frame frame = new Frame.Builder().setBitmap(Bitmap.createScaledBitmap(picture, previewWidth, previewHeight, true))
                    .a(frameId++).a(System.currentTimeMillis()).build();
            detector.receiveFrame(frame);
        }
        handler.postDelayed(this::deliverFrame, (long) (1000 / fps));
    }

    /** Takes a picture of what the camera sees, handed to the callback as JPEG bytes. */
    public void takePicture(ShutterCallback shutter, FrameCallback callback) {
        Bitmap picture = shown;
        if (!started || picture == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        handler.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            callback.onPictureTaken(jpeg.toByteArray());
        });
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface FrameCallback {
        void onPictureTaken(byte[] data);
    }

    public static class CameraSourceBuilder {

        private final Detector<?> detector;
        private int previewWidth = 1024;
        private int previewHeight = 768;
        private int facing;
        private float fps = 30f;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            previewWidth = width;
            previewHeight = height;
            return this;
        }

        /** 0 the back camera, 1 the front one. */
        public CameraSourceBuilder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, previewWidth, previewHeight, facing, fps);
        }
    }
}
