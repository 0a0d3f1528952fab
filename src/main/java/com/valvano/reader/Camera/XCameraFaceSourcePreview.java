/*
 * The face-match screen's camera preview: it runs a camera source while the screen shows, with
 * the graphic overlay drawn over it.
 */
package com.valvano.reader.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valvano.reader.Graphic.GraphicOverlay;

import java.io.IOException;

import camera.CameraSource;

public class XCameraFaceSourcePreview extends FrameLayout {

    /**
     * Holds the source most recently passed to start; stop and release act on this field, not on
     * any argument.
     */
    private CameraSource cameraSource;

    public XCameraFaceSourcePreview(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        // A null source stops whatever source was running before, but keeps the reference, so a
        // later release can still free it.
        if (cameraSource == null) {
            stop();
            return;
        }
        // Stored before starting, so if start throws IOException the field already holds the
        // source and release can still free it.
        this.cameraSource = cameraSource;
        cameraSource.start();
        // Cleared after the source starts, so graphics left from an earlier session are not drawn
        // over the new preview.
        if (overlay != null) {
            overlay.clear();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            // Cleared after release, so a second release or a stop does nothing.
            cameraSource = null;
        }
    }
}
