/*
 * The face-match screen's camera source: it opens the device camera that the builder's facing asks
 * for, sets the requested preview size and frame rate, hands each preview frame to its detector as
 * a Frame (NV21 image data), and takes pictures with the camera, handed on as JPEG bytes.
 */
package camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.SystemClock;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CameraSource {

    /** The preview needs a surface; none is shown, so the frames go to a texture of this name. */
    private static final int PREVIEW_TEXTURE_NAME = 100;

    private final Detector<?> detector;
    private final int previewWidth;
    private final int previewHeight;
    private final int facing;
    private final float fps;
    private Camera camera;
    private int frameId;

    private CameraSource(Detector<?> detector, int previewWidth, int previewHeight, int facing, float fps) {
        this.detector = detector;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.facing = facing;
        this.fps = fps;
    }

    /** Opens the camera and starts its preview: frames go to the detector until stop. */
    public void start() throws IOException {
        if (camera != null) {
            return;
        }
        camera = Camera.open(cameraId());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFpsRange((int) (fps * 1000), (int) (fps * 1000));
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        camera.setPreviewCallback((data, device) -> detector.receiveFrame(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), previewWidth, previewHeight, ImageFormat.NV21)
                .setId(frameId++).setTimestampMillis(SystemClock.elapsedRealtime()).build()));
        camera.setPreviewTexture(new SurfaceTexture(PREVIEW_TEXTURE_NAME));
        camera.startPreview();
    }

    /** The id of the first camera that faces the way the builder asked. */
    private int cameraId() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        throw new IOException("No camera facing " + facing);
    }

    /** Stops the preview and lets the camera go. */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    /** Takes a picture, handed to the callback as JPEG bytes; nothing while the camera is stopped. */
    public void takePicture(ShutterCallback shutter, FrameCallback callback) {
        if (camera != null) {
            camera.takePicture(shutter == null ? null : shutter::onShutter, null, (data, device) -> callback.onPictureTaken(data));
        }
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

        /** 0 the back camera, 1 the front one, as Camera.CameraInfo.facing. */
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
