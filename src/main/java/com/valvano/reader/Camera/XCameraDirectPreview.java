/*
 * The camera preview of the direct-API scanning screen, on android.hardware.Camera. openCamera
 * opens the camera at its best preview size (the largest up to 1920 by 1080) and hands each preview
 * frame to the screen's callback through one reused buffer; startPreview is false when there is
 * no camera to start, and requestNextFrame gives the buffer back so that the next frame comes.
 */
package com.valvano.reader.Camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class XCameraDirectPreview extends SurfaceView {

    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;

    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.Size bestSize;
    private byte[] frameBuffer;

    public XCameraDirectPreview(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    /** Opens the camera with the given id. */
    public void openCamera(int cameraId) {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            bestSize = parameters.getPreviewSize();
            if (parameters.getSupportedPreviewSizes() != null) {
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (size.width <= MAX_WIDTH && size.height <= MAX_HEIGHT && size.width * size.height > bestSize.width * bestSize.height) {
                        bestSize = size;
                    }
                }
            }
            parameters.setPreviewSize(bestSize.width, bestSize.height);
            camera.setParameters(parameters);
            frameBuffer = new byte[bestSize.width * bestSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
            camera.setPreviewCallbackWithBuffer(previewCallback);
        } catch (RuntimeException e) {
            Log.e("XCameraDirectPreview", "Unable to open camera " + cameraId, e);
            camera = null;
        }
    }

    /** Starts the preview; false when there is no open camera or it would not start. */
    public boolean startPreview() {
        if (camera == null) {
            return false;
        }
        try {
            camera.startPreview();
            camera.addCallbackBuffer(frameBuffer);
            return true;
        } catch (RuntimeException e) {
            Log.e("XCameraDirectPreview", "Unable to start preview", e);
            return false;
        }
    }

    /** Stops the preview. */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Restarts the preview, as after the recognizers were reconfigured. */
    public void restartPreview() {
        stopPreview();
        startPreview();
    }

    /** Releases the camera. */
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Gives the frame buffer back, so that the next preview frame comes. */
    public void requestNextFrame() {
        if (camera != null) {
            camera.addCallbackBuffer(frameBuffer);
        }
    }

    public Camera.Size getBestSize() {
        return bestSize;
    }
}
