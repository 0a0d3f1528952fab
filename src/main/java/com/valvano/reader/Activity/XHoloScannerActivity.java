/*
 * Runs a portrait-locked camera screen for hologram scanning. onCreate builds a recognizer bundle
 * from the recognizer that AppConfig.hologramScanner supplies plus a FrameGrabberRecognizer. It then
 * wires result, camera and metadata listeners into the RecognizerRunnerView, creates the view, and
 * only then registers hologramListener with holoScanner. Scan events from holoScanner are posted
 * with runOnUiThread to the abstract hooks a subclass implements to show progress and check
 * states. Every grabbed frame goes back to holoScanner as a debug image, and a SUCCESSFUL or
 * PARTIAL result hands control to holoScanner.completeScan.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import app.scanner.AppConfig;
import com.microblink.entities.recognizers.framegrabber.FrameGrabberRecognizer;
import com.microblink.image.Image;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import image.BitmapUtils;
import ui.ScanOverlay;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;

public abstract class XHoloScannerActivity
    extends Activity
{

    /**
     * Applied to every bundle this activity builds, both in onCreate and in
     * onReconfigureRecognizer, so both paths configure the recognizer the same way.
     */
    private static final com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode RECOGNIZER_MODE = com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    /**
     * Assigned from the layout in onCreate; every lifecycle, overlay and bundle call goes through
     * it, so nothing may use it before onCreate runs.
     */
    private RecognizerRunnerView recognizerView;
    /**
     * Both overlays stay null until a subclass calls addChildView; onPointsDetection checks each
     * for null before use.
     */
    private com.microblink.view.viewfinder.points.PointSetView viewfinderOverlay;
    private com.microblink.view.ocrResult.OcrResultDotsView ocrOverlay;
    /**
     * Kept as a field so a rebuilt bundle in onReconfigureRecognizer can include the same grabber
     * and keep delivering debug images.
     */
    private FrameGrabberRecognizer frameGrabber;
    /**
     * Replaced wholesale on reconfiguration rather than changed in place.
     */
    private com.microblink.entities.recognizers.RecognizerBundle recognizer;

    /**
     * Null while the activity is paused; startSound plays nothing then, and the completion
     * listener uses null as its signal to release a finished player.
     */
    private MediaPlayer mediaPlayer = null;
    private int scanCounter = 0;

    /**
     * Each hook is called only inside runOnUiThread from hologramListener, so implementations can
     * touch views directly.
     */
    protected abstract void passHologramNameCheck();
    protected abstract void passHologramICCheck();
    protected abstract void passHologramGhostCheck();
    /**
     * Receives the score from onProgress unchanged; nothing here scales or clamps it.
     */
    protected abstract void setHologramProgress(double progress);
    protected abstract void startScanHologram();
    protected abstract void hasScanHologram();

    /**
     * Registers a ScanPointsCallback for points-detection metadata; onCreate calls this before
     * recognizerView.create().
     */
    private void initMetadataCallbacks()
    {
        com.microblink.metadata.MetadataCallbacks metadataCallbacks = new com.microblink.metadata.MetadataCallbacks();
        metadataCallbacks.setPointsDetectionCallback(new ScanPointsCallback());
        recognizerView.setMetadataCallbacks(metadataCallbacks);
    }

    /**
     * Lets a subclass put its own view into the recognizer view. The viewfinder overlay and the
     * OCR overlay are then added after it, both built from the view's host screen orientation.
     * Until a subclass calls this, both overlay fields are null.
     */
    protected void addChildView(View childView)
    {

        recognizerView.addChildView(childView, false);

        viewfinderOverlay = new com.microblink.view.viewfinder.points.PointSetView(this, null,
                recognizerView.getHostScreenOrientation(),
                7, getResources().getColor(R.color.mb_mrz_point_color));
        recognizerView.addChildView(viewfinderOverlay, false);
        ocrOverlay = new com.microblink.view.ocrResult.OcrResultDotsView(this, recognizerView.getHostScreenOrientation(),
                recognizerView.getInitialOrientation());
        // The OCR overlay is passed to the view twice: once as itself and once as its View via
        // getView().
        recognizerView.addOrientationChangeListener(ocrOverlay);
        recognizerView.addChildView(ocrOverlay.getView(), false);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration so the recognizer view can react; orientation itself
        // stays locked by the listener set in onCreate.
        recognizerView.changeConfiguration(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xscanner);

        Intent intent = getIntent();
        // A missing extra yields 0.
        scanCounter = intent.getIntExtra("ScanCounter", 0);

        recognizerView = (RecognizerRunnerView) findViewById(R.id.scanner_recognizer_view);
        // frameGrabberListener is a field initialiser, so it already exists when onCreate runs.
        frameGrabber = new FrameGrabberRecognizer(frameGrabberListener);
        mediaPlayer = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        AppConfig.hologramScanner.appendDebugLog("Initial Recognizer Configuration Setup");

        // create recognizer
        recognizer = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.hologramScanner.getRecognizer(), frameGrabber);
        // The mode must be set on each new bundle before it is handed to the view.
        recognizer.setFrameQualityEstimationMode(RECOGNIZER_MODE);

        AppConfig.hologramScanner.appendDebugLog(String.format("Initial Recognizer configured %s", recognizer.getRecognizers().length));

        // bundle recognizers into RecognizerBundle
        recognizerView.setRecognizerBundle(recognizer);
        // Listeners are set before create() so they are in place when the view is created.
        recognizerView.setScanResultListener(scanResultListener);
        recognizerView.setCameraEventsListener(cameraListener);

        recognizerView.setVideoResolutionPreset(com.microblink.hardware.camera.VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);

        recognizerView.setHighResFrameCaptureEnabled(false);

        recognizerView.setAspectMode(com.microblink.view.CameraAspectMode.ASPECT_FILL);

        recognizerView.setTapToFocusAllowed(false);

        // stay in portrait, no orientation change is allowed
        recognizerView.setInitialOrientation(com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT);
        // Rejecting every orientation keeps the view in the portrait orientation set just above,
        // however the device is turned.
        recognizerView.setOrientationAllowedListener(new OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(final com.microblink.hardware.orientation.Orientation orientation) {
                return false;
            }
        });

        // Must come before create(), like all the configuration above.
        initMetadataCallbacks();

        // create RecognizerView
        recognizerView.create();

        // Registered after create(), so any holoScanner callback that touches recognizerView finds
        // it already created.
        AppConfig.hologramScanner.setHologramUi(hologramListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // super.onDestroy runs first, then the view is destroyed; no further calls to
        // recognizerView are made after this.
        recognizerView.destroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The same dialog, temp-file and image-cache cleanup runs again in onStop, so it happens
        // whichever of the two callbacks runs.
        LoadingDialog.dismiss();

        ProcessingDialog.stop();
        ImageCache.hideProgress();

        recognizerView.pause();

        // Clearing the reference makes startSound play nothing. An idle player is released
        // here; the completion listener set in startSound releases one whose sound ends later.
        if (mediaPlayer != null)
        {
            if (!mediaPlayer.isPlaying()) mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        recognizerView.resume();

        // A resume after onPause cleared the player builds a fresh one for the configured sound;
        // the first resume keeps the one onCreate built.
        if (mediaPlayer == null) mediaPlayer = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // holoScanner is started before the view starts recognition and the camera.
        AppConfig.hologramScanner.stopHologramUi();

        // start the recognition and camera
        recognizerView.start();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LoadingDialog.dismiss();

        ProcessingDialog.stop();
        ImageCache.hideProgress();

        // stop recognition and camera
        recognizerView.stop();
    }

    /**
     * The view's pauseScanning() call is logged as a pause and is made before the result code is set.
     * holoScanner then closes the scanner with result code 1 and false.
     */
    protected void closeScannerAsFail()
    {
        AppConfig.hologramScanner.appendDebugLog("Recognizer was paused for Close Scanner as Fail Reason");

        recognizerView.pauseScanning();

        AppConfig.hologramScanner.setStatus(1);
        AppConfig.hologramScanner.finishScan(false, this);
    }

    /**
     * Posted to the UI thread so a subclass may call it from any thread. It makes the same pauseScanning()
     * call as closeScannerAsFail but leaves the scanner open.
     */
    protected void pauseCamera()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.hologramScanner.appendDebugLog("Recognizer was paused by App");
                recognizerView.pauseScanning();
            }
        });
    }

    /**
     * Calls resumeScanning(false), the same call onResumeScanning makes when triggerFlash is false.
     */
    protected void resumeCamera()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.hologramScanner.appendDebugLog("Recognizer was resumed by App");
                recognizerView.resumeScanning(false);
            }
        });
    }

    /**
     * The Parcelable members are stubs: describeContents returns 0 and writeToParcel writes
     * nothing, so the listener carries no parcelled state.
     */
    private final com.microblink.entities.recognizers.framegrabber.FrameCallback frameGrabberListener = new com.microblink.entities.recognizers.framegrabber.FrameCallback()
    {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) { /* empty */ }

        @Override
        public void onFrameAvailable(final Image image, final boolean fromOverlay, final double replyTime)
        {

            AppConfig.hologramScanner.appendDebugLog("Debug Image Added");
            // Every frame the grabber delivers is passed, through image.convertToBitmap(), to holoScanner as a
            // debug image; fromOverlay and replyTime are not used.
            AppConfig.hologramScanner.setBitmap(image.convertToBitmap());
        }
    };

    /**
     * Receives the hologram scanning events.
     */
    private final ScanOverlay hologramListener = new ScanOverlay() {
        @Override
        public void onClose() {
            // Lets holoScanner end the activity directly, for example after closeScanner or
            // completeScan.
            finish();
        }

        @Override
        public void onHologramScanned() {
            // The sound starts before the subclass hook runs, and both run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startSound();
                    hasScanHologram();
                }
            });
        }
        // These events need no action on this screen and are ignored.
        @Override
        public void onImageCaptured(final Bitmap bitmap) { }
        @Override
        public void onHologramImage(final Bitmap bitmap) { }
        @Override
        public void onScanPaused() { }
        // Builds a fresh bundle from whatever recognizer holoScanner returns now. It keeps the
        // same frameGrabber so debug images continue, and hands the bundle to the view with reconfigureRecognizers.
        // The field is replaced, so later code sees the new bundle.
        @Override
        public void onReconfigureRecognizer() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AppConfig.hologramScanner.appendDebugLog("Reconfiguring Recognizer");

                    // create recognizer
                    recognizer = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.hologramScanner.getRecognizer(), frameGrabber);
                    recognizer.setFrameQualityEstimationMode(RECOGNIZER_MODE);

                    AppConfig.hologramScanner.appendDebugLog(String.format("Reconfigured Recognizers %s", recognizer.getRecognizers().length));
                    recognizerView.reconfigureRecognizers(recognizer);
                }
            });
        }
        @Override
        public void onScanTimeout() { }
        // This and the check-passed handlers below each map one event to one subclass hook, always
        // on the UI thread.
        @Override
        public void onStartScanHologram() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanHologram();
                }
            });
        }
        @Override
        public void onICCheckPassed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passHologramICCheck();
                }
            });
        }
        @Override
        public void onHologramLost() { }
        @Override
        public void onNameCheckPassed() {
            runOnUiThread(new Runnable() {
            @Override
            public void run() {
                passHologramNameCheck();
                }
            });
        }
        @Override
        public void onGhostCheckPassed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passHologramGhostCheck();
                }
            });
        }
        @Override
        public void onScanFinished() { }

        // Reads the field at call time, so a null player (while paused) means no sound. The
        // completion listener reads the field again when playback ends. If onPause has cleared it
        // by then, the finished player mp is released; otherwise it is kept for the next scan.
        private void startSound()
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mediaPlayer == null)
                        {
                            mp.release();
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final double score)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setHologramProgress(score);
                }
            });
        }

        @Override
        public void onResumeScanning(final boolean triggerFlash)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AppConfig.hologramScanner.appendDebugLog(triggerFlash ? "Recognizer Resume Scanning with Reset State True" : "Recognizer Resume Scanning with Reset State False");
                    recognizerView.resumeScanning(triggerFlash);
                }
            });
        }
    };

    /**
     * Called when the scanning operation finishes.
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {

        @Override
        public void onScanningDone(final com.microblink.recognition.RecognitionSuccessType resultType) {
            AppConfig.hologramScanner.appendDebugLog("onScanningDone returned with SuccessType " + resultType);

            // Only SUCCESSFUL or PARTIAL results end the scan; any other result type is logged and
            // nothing else happens.
            if (resultType == com.microblink.recognition.RecognitionSuccessType.SUCCESSFUL ||
                    resultType == com.microblink.recognition.RecognitionSuccessType.PARTIAL) {

                // pauseScanning() comes before completeScan, the same order used in closeScannerAsFail.
                recognizerView.pauseScanning();
                AppConfig.hologramScanner.runHologramScan(XHoloScannerActivity.this);
            }

        }

        @Override
        public void onUnrecoverableError(final Throwable throwable) {
            AppConfig.hologramScanner.appendDebugLog("onUnrecoverableError returned with Error " + BitmapUtils.describeException(throwable));
        }
    };

    /**
     * Camera events listener; all camera events are ignored.
     */
    private final com.microblink.view.CameraEventsListener cameraListener = new com.microblink.view.CameraEventsListener() {
        @Override
        public void onAutofocusFailed() { /* empty */ }

        @Override
        public void onAutofocusStarted(final Rect[] areas) { /* empty */ }

        @Override
        public void onAutofocusStopped(final Rect[] areas) { /* empty */ }

        @Override
        public void onCameraPreviewStarted() { /* empty */ }

        @Override
        public void onCameraPreviewStopped() { /* empty */ }

        // Camera errors and a denied permission are ignored too, so neither closes the screen.
        @Override
        public void onError(final Throwable exc) { /* empty */ }

        @Override
        public void onCameraPermissionDenied() { /* empty */ }


    };

    /**
     * Sends each detection to the overlay that matches its type and clears the other.
     * MRTD_DETECTION points go to the viewfinder and OCR_RESULT goes to the OCR overlay. For
     * example, an OCR_RESULT detection makes the viewfinder clear its points and the OCR overlay receive
     * the points.
     */
    private class ScanPointsCallback implements com.microblink.metadata.detection.points.PointsDetectionCallback, com.microblink.metadata.detection.FailedDetectionCallback {
        @Override
        public void onDetectionFailed() {
            // Clears both overlays, as each is cleared for a detection of the other
            // type, once addChildView has created them.
            if (viewfinderOverlay != null) {
                viewfinderOverlay.clearDisplayedContent();

                ocrOverlay.clearDisplayedContent();
            }
        }

        @Override
        public void onPointsDetection(final DisplayablePointsDetection detectionPoints) {
            if (viewfinderOverlay != null) {
                if (detectionPoints.getPointsType() == com.microblink.metadata.detection.points.PointsType.MRTD_DETECTION) {
                    viewfinderOverlay.setDisplayablePointsDetection(detectionPoints);
                }
                else
                {
                    viewfinderOverlay.clearDisplayedContent();
                }
            }

            if (ocrOverlay != null) {
                if (detectionPoints.getPointsType() == com.microblink.metadata.detection.points.PointsType.OCR_RESULT) {
                    ocrOverlay.addDisplayablePointsDetection(detectionPoints);
                }
                else
                {
                    ocrOverlay.clearDisplayedContent();
                }
            }
        }
    }
}
