/*
 * Stand-in for the camera device, which cannot be had here: a Robolectric shadow of
 * android.hardware.Camera (registered in robolectric.properties) with a back camera (id 0) and a
 * front one (id 1). A test or a try puts the picture the camera sees in front of it (show); while
 * the preview runs, each frame, at the preview's frame rate and size, is that picture as NV21
 * bytes for the preview callback (into a buffer given back with addCallbackBuffer, when the
 * callback was set with buffers), and takePicture gives it as a JPEG.
 */
package camera.device;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.Queue;

@Implements(Camera.class)
public class ShadowDeviceCamera {

    private static volatile Bitmap shown;

    @RealObject
    private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String parameters = "preview-size=640x480;preview-size-values=640x480,1280x720;preview-format=yuv420sp;"
            + "preview-fps-range=15000,30000;picture-size=640x480;picture-format=jpeg";
    private Camera.PreviewCallback previewCallback;
    /** The buffers given back for frames, or null when the callback takes frames without them. */
    private Queue<byte[]> buffers;
    private boolean previewing;
    /** The last picture shown as a frame, its size and its NV21 bytes: an unchanged picture is converted once. */
    private Bitmap framedPicture;
    private Camera.Size framedSize;
    private byte[] framedBytes;

    /** Puts a picture in front of the camera (null takes it away). */
    public static void show(Bitmap picture) {
        shown = picture;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        try {
            Constructor<Camera> constructor = Camera.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Fail to connect to camera service", e);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId;
        info.orientation = 0;
    }

    @Implementation
    protected String native_getParameters() {
        return parameters;
    }

    @Implementation
    protected void native_setParameters(String flattened) {
        parameters = flattened;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        buffers = null;
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        previewCallback = callback;
        buffers = new ArrayDeque<>();
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        if (buffers != null) {
            buffers.add(buffer);
        }
    }

    @Implementation
    protected void startPreview() {
        if (!previewing) {
            previewing = true;
            handler.postDelayed(this::deliverFrame, frameInterval(camera.getParameters()));
        }
    }

    @Implementation
    protected void stopPreview() {
        previewing = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Implementation
    protected void release() {
        stopPreview();
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Bitmap picture = shown;
        if (picture == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        handler.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(bytes.toByteArray(), camera);
            }
        });
    }

    private void deliverFrame() {
        if (!previewing) {
            return;
        }
        Camera.Parameters current = camera.getParameters();
        Bitmap picture = shown;
        if (picture != null && previewCallback != null && (buffers == null || !buffers.isEmpty())) {
            Camera.Size size = current.getPreviewSize();
            if (picture != framedPicture || !size.equals(framedSize)) {
                framedPicture = picture;
                framedSize = size;
                framedBytes = nv21(Bitmap.createScaledBitmap(picture, size.width, size.height, true));
            }
            byte[] frame;
            if (buffers != null) {
                frame = buffers.remove();
                System.arraycopy(framedBytes, 0, frame, 0, Math.min(framedBytes.length, frame.length));
            } else {
                frame = framedBytes.clone();
            }
            previewCallback.onPreviewFrame(frame, camera);
        }
        handler.postDelayed(this::deliverFrame, frameInterval(current));
    }

    /** Milliseconds between two preview frames at the preview's highest frame rate. */
    private static long frameInterval(Camera.Parameters parameters) {
        int[] fps = new int[2];
        parameters.getPreviewFpsRange(fps);
        return 1000L * 1000 / fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
    }

    /** The picture as NV21: its luma plane, then a V and a U value for each 2 by 2 block. */
    private static byte[] nv21(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + (y / 2) * 2 * ((width + 1) / 2) + x;
                    nv21[chroma] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[chroma + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
