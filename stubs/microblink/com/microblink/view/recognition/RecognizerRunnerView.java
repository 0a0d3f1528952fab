/*
 * Stand-in for the OCR library's camera scanning view: a real view that holds the screen's child
 * views (addChildView), takes the recognizer bundle, the listeners, the camera settings and the
 * activity's lifecycle calls. There is no camera: resuming the view starts the "preview" when the
 * app holds the camera permission (the camera events listener hears either), and a test or a try
 * then presents each frame as a ScannedDocument (present). While the view is resumed and
 * scanning, every recognizer of the bundle reads the frame as the engine would; the metadata
 * callbacks hear the points detected and a first side read (scanning goes on for the other side),
 * and when the recognizers have read their documents (or some of them) the listener hears
 * onScanningDone and scanning pauses until resumeScanning.
 */
package com.microblink.view.recognition;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.recognition.RecognitionSuccessType;

import java.util.ArrayList;
import java.util.List;

public class RecognizerRunnerView extends FrameLayout {

    private RecognizerBundle bundle = new RecognizerBundle();
    private ScanResultListener scanResultListener;
    private com.microblink.view.CameraEventsListener cameraEventsListener;
    private com.microblink.view.OrientationAllowedListener orientationAllowedListener;
    private com.microblink.metadata.MetadataCallbacks metadataCallbacks = new com.microblink.metadata.MetadataCallbacks();
    private final List<com.microblink.view.ocrResult.OcrResultDotsView> orientationChangeListeners = new ArrayList<>();
    private VideoResolutionPreset videoResolutionPreset = VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT;
    private com.microblink.view.CameraAspectMode aspectMode = com.microblink.view.CameraAspectMode.ASPECT_FIT;
    private com.microblink.hardware.orientation.Orientation initialOrientation = com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT;
    private boolean highResFrameCaptureEnabled;
    private boolean tapToFocusAllowed = true;
    private boolean created;
    private boolean resumed;
    private boolean scanningPaused;

    public RecognizerRunnerView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void setRecognizerBundle(RecognizerBundle recognizerBundle) {
        bundle = recognizerBundle;
    }

    public void setScanResultListener(ScanResultListener listener) {
        scanResultListener = listener;
    }

    public void setCameraEventsListener(com.microblink.view.CameraEventsListener listener) {
        cameraEventsListener = listener;
    }

    public void setMetadataCallbacks(com.microblink.metadata.MetadataCallbacks callbacks) {
        metadataCallbacks = callbacks;
    }

    public void setOrientationAllowedListener(com.microblink.view.OrientationAllowedListener listener) {
        orientationAllowedListener = listener;
    }

    public void setVideoResolutionPreset(VideoResolutionPreset preset) {
        videoResolutionPreset = preset;
    }

    public void setHighResFrameCaptureEnabled(boolean enabled) {
        highResFrameCaptureEnabled = enabled;
    }

    public void setAspectMode(com.microblink.view.CameraAspectMode mode) {
        aspectMode = mode;
    }

    public void setTapToFocusAllowed(boolean allowed) {
        tapToFocusAllowed = allowed;
    }

    public void setInitialOrientation(com.microblink.hardware.orientation.Orientation orientation) {
        initialOrientation = orientation;
    }

    public com.microblink.hardware.orientation.Orientation getInitialOrientation() {
        return initialOrientation;
    }

    public void addOrientationChangeListener(com.microblink.view.ocrResult.OcrResultDotsView listener) {
        orientationChangeListeners.add(listener);
    }

    public void create() {
        if (created) {
            throw new IllegalStateException("create() was already called");
        }
        created = true;
    }

    public void start() {
        requireCreated();
    }

    /** Starts the preview, which needs the camera permission. */
    public void resume() {
        requireCreated();
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (cameraEventsListener != null) {
                cameraEventsListener.onCameraPermissionDenied();
            }
            return;
        }
        resumed = true;
        if (cameraEventsListener != null) {
            cameraEventsListener.onCameraPreviewStarted();
        }
    }

    public void pause() {
        stopPreview();
    }

    public void stop() {
        stopPreview();
    }

    private void stopPreview() {
        if (resumed && cameraEventsListener != null) {
            cameraEventsListener.onCameraPreviewStopped();
        }
        resumed = false;
    }

    public void destroy() {
        created = false;
        resumed = false;
    }

    public void pauseScanning() {
        scanningPaused = true;
    }

    /** Resumes scanning; with resetState the recognizers forget what they read so far. */
    public void resumeScanning(boolean resetState) {
        scanningPaused = false;
        if (resetState) {
            Engine.forget(bundle.getRecognizers());
        }
    }

    public void reconfigureRecognizers(RecognizerBundle recognizerBundle) {
        bundle = recognizerBundle;
    }

    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    /** Passes a screen turn on to the orientation listeners, when the new orientation is allowed. */
    public void changeConfiguration(Configuration configuration) {
        dispatchConfigurationChanged(configuration);
        com.microblink.hardware.orientation.Orientation orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? com.microblink.hardware.orientation.Orientation.ORIENTATION_LANDSCAPE_RIGHT : com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT;
        if (orientationAllowedListener == null || orientationAllowedListener.isOrientationAllowed(orientation)) {
            for (com.microblink.view.ocrResult.OcrResultDotsView listener : orientationChangeListeners) {
                listener.onOrientationChange(orientation);
            }
        }
    }

    public int getHostScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public boolean isScanning() {
        return resumed && !scanningPaused;
    }

    /**
     * Presents one frame. Returns false when the view is not scanning and the frame was not read.
     */
    public boolean present(ScannedDocument document) {
        if (!isScanning()) {
            return false;
        }
        Engine.show(document);
        RecognitionSuccessType outcome;
        try {
            outcome = Engine.read(bundle.getRecognizers(), document);
        } catch (RuntimeException e) {
            if (scanResultListener != null) {
                scanResultListener.onUnrecoverableError(e);
            }
            return true;
        }
        reportPoints(document);
        if (Engine.onlyFirstSideRead(bundle.getRecognizers())) {
            if (metadataCallbacks.getFirstSideRecognitionCallback() != null) {
                metadataCallbacks.getFirstSideRecognitionCallback().onFirstSideRecognitionFinished();
            }
        } else if (outcome != RecognitionSuccessType.UNSUCCESSFUL) {
            scanningPaused = true;
            if (scanResultListener != null) {
                scanResultListener.onScanningDone(outcome);
            }
        }
        return true;
    }

    /** The corners of the frame as detected points (of its MRZ, when it has one). */
    private void reportPoints(ScannedDocument document) {
        if (metadataCallbacks.getPointsDetectionCallback() != null) {
            com.microblink.metadata.detection.points.PointsType type = document.field("mrz.documentNumber").isEmpty()
                    ? com.microblink.metadata.detection.points.PointsType.OCR_RESULT : com.microblink.metadata.detection.points.PointsType.MRTD_DETECTION;
            metadataCallbacks.getPointsDetectionCallback().onPointsDetection(new DisplayablePointsDetection(type, new float[]{0, 0, 1, 0, 0, 1, 1, 1}));
        }
    }

    private void requireCreated() {
        if (!created) {
            throw new IllegalStateException("create() must be called first");
        }
    }
}
