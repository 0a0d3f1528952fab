/*
 * Stand-in for CameraX's ImageProxy (not served here): a captured image, here one JPEG plane.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
    }

    interface ImageInfo {
        int getRotationDegrees();
    }
}
