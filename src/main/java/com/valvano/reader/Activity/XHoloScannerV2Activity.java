/*
 * Runs a portrait-locked hologram scan screen driven by AppConfig.hologramScanner2. onCreate bundles
 * holoScannerV2's recognizer with a FrameGrabberRecognizer, attaches result, camera and metadata
 * listeners to the RecognizerRunnerView, and creates the view. It then registers hologramListener,
 * whose events are posted with runOnUiThread to three abstract hooks for progress, scan start and
 * scan done. Frames from the grabber become debug images, a SUCCESSFUL or PARTIAL result goes to
 * completeScan, and a subclass closes the scan through closeScannerByUser or
 * closeScannerByTimeout.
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
import com.microblink.view.CameraEventsListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import image.BitmapUtils;
import ui.ProgressIndicator;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;

public abstract class XHoloScannerV2Activity
    extends Activity
{

    /**
     * Applied to both the initial bundle and every bundle rebuilt on reconfiguration.
     */
    private static final com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode RECOGNIZER_MODE = com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    /**
     * Assigned from the layout in onCreate; all lifecycle, overlay and bundle calls go through it.
     */
    private RecognizerRunnerView recognizerView;
    /**
     * Both overlays stay null until a subclass calls addChildView; onPointsDetection checks each
     * for null.
     */
    private com.microblink.view.viewfinder.points.PointSetView viewfinderOverlay;
    private com.microblink.view.ocrResult.OcrResultDotsView ocrOverlay;
    /**
     * Held so the initial bundle can include it; the bundle rebuilt in onReconfigureRecognizer
     * does not include it.
     */
    private FrameGrabberRecognizer frameGrabber;
    private com.microblink.entities.recognizers.RecognizerBundle recognizer;

    /**
     * Null while paused; startSound plays nothing then, and the completion listener releases a
     * finished player once it sees null.
     */
    private MediaPlayer mediaPlayer = null;
    private int scanCounter = 0;

    /**
     * Each hook is called only inside runOnUiThread from hologramListener, so implementations may
     * update views directly.
     */
    protected abstract void setHologramProgress(double progress);
    protected abstract void startScanHologram();
    protected abstract void hasScanHologram();

    /**
     * Sets a ScanPointsCallback as the metadata receiver; onCreate calls this before
     * recognizerView.create().
     */
    private void initMetadataCallbacks()
    {
        com.microblink.metadata.MetadataCallbacks metadataCallbacks = new com.microblink.metadata.MetadataCallbacks();
        metadataCallbacks.setPointsDetectionCallback(new ScanPointsCallback());
        recognizerView.setMetadataCallbacks(metadataCallbacks);
    }

    /**
     * Adds the subclass's view first, then the viewfinder and OCR overlays, both built from the
     * view's host screen orientation. The overlay fields stay null until this runs.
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
        recognizerView.addOrientationChangeListener(ocrOverlay);
        recognizerView.addChildView(ocrOverlay.getView(), false);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes to the view; orientation stays locked by the listener set
        // in onCreate.
        recognizerView.changeConfiguration(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xscanner);

        Intent intent = getIntent();
        // A missing extra gives 0.
        scanCounter = intent.getIntExtra("ScanCounter", 0);

        recognizerView = (RecognizerRunnerView) findViewById(R.id.scanner_recognizer_view);
        // frameGrabberListener is a field initialiser, so it is already built when onCreate runs.
        frameGrabber = new FrameGrabberRecognizer(frameGrabberListener);
        mediaPlayer = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        AppConfig.hologramScanner2.appendDebugLog("Initial Recognizer Configuration Setup");

        // create recognizer
        recognizer = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.hologramScanner2.getRecognizer(), frameGrabber);
        // The mode must be set on every new bundle before the view receives it.
        recognizer.setFrameQualityEstimationMode(RECOGNIZER_MODE);

        AppConfig.hologramScanner2.appendDebugLog(String.format("Initial Recognizer configured %s", recognizer.getRecognizers().length));

        // bundle recognizers into RecognizerBundle
        recognizerView.setRecognizerBundle(recognizer);
        // Listeners are attached before create() so they exist when the view is created.
        recognizerView.setScanResultListener(scanResultListener);
        recognizerView.setCameraEventsListener(cameraListener);

        recognizerView.setVideoResolutionPreset(com.microblink.hardware.camera.VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);

        recognizerView.setHighResFrameCaptureEnabled(false);

        recognizerView.setAspectMode(com.microblink.view.CameraAspectMode.ASPECT_FILL);

        recognizerView.setTapToFocusAllowed(false);

        // stay in portrait, no orientation change is allowed
        recognizerView.setInitialOrientation(com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT);
        // Returning false for every orientation keeps the view in the portrait orientation set
        // just above.
        recognizerView.setOrientationAllowedListener(new OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(final com.microblink.hardware.orientation.Orientation orientation) {
                return false;
            }
        });

        // Like all the setup above, this precedes create().
        initMetadataCallbacks();

        // create RecognizerView
        recognizerView.create();

        // Registered after create(), so a holoScannerV2 callback that touches recognizerView finds
        // it ready.
        AppConfig.hologramScanner2.setProgressIndicator(hologramListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The view is destroyed after super.onDestroy; recognizerView must not be used after this.
        recognizerView.destroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onStop repeats this cleanup, so it runs on whichever of the two callbacks comes.
        LoadingDialog.dismiss();

        ProcessingDialog.stop();
        ImageCache.hideProgress();

        recognizerView.pause();

        // Clearing the field silences startSound. An idle player is released here, and the
        // completion listener in startSound releases a player whose sound ends later.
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

        // holoScannerV2 is started before the view starts recognition.
        AppConfig.hologramScanner2.stopIndicator();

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
     * Calls pauseScanning(), logged as a pause, then sets result code 1 and marks the close as user-initiated
     * before closeScanner runs. Setting the mark before closeScanner lets the close see the
     * reason.
     */
    protected void closeScannerByUser()
    {
        AppConfig.hologramScanner2.appendDebugLog("Recognizer was paused for closed by user reason");

        recognizerView.pauseScanning();

        AppConfig.hologramScanner2.setStage(1);
        AppConfig.hologramScanner2.onCloseByUser();
        AppConfig.hologramScanner2.completeScan(this);
    }

    /**
     * Follows the same sequence as closeScannerByUser, except that it marks a timeout before
     * closeScanner.
     */
    protected void closeScannerByTimeout()
    {
        AppConfig.hologramScanner2.appendDebugLog("Recognizer was paused for timeout reason");

        recognizerView.pauseScanning();

        AppConfig.hologramScanner2.setStage(1);
        AppConfig.hologramScanner2.onTimeout();
        AppConfig.hologramScanner2.completeScan(this);
    }

    /**
     * Posted to the UI thread so a subclass may call it from any thread; it makes the same pauseScanning()
     * call as the close methods but keeps the scanner open.
     */
    protected void pauseCamera()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.hologramScanner2.appendDebugLog("Recognizer was paused by App");
                recognizerView.pauseScanning();
            }
        });
    }

    /**
     * Calls resumeScanning(false), the same call onResumeScanning makes with triggerFlash false.
     */
    protected void resumeCamera()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.hologramScanner2.appendDebugLog("Recognizer was resumed by App");
                recognizerView.resumeScanning(false);
            }
        });
    }

    /**
     * describeContents returns 0 and writeToParcel writes nothing, so the listener carries no
     * parcelled state.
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
            AppConfig.hologramScanner2.appendDebugLog("Debug Image Added");
            // Each grabbed frame is passed through image.convertToBitmap() to holoScannerV2 as a debug image;
            // fromOverlay and replyTime are not used.
            AppConfig.hologramScanner2.setBitmap(image.convertToBitmap());
        }
    };

    /**
     * Receives the hologram scanning events.
     */
    private final ProgressIndicator hologramListener = new ProgressIndicator() {
        @Override
        public void onClose() {
            // holoScannerV2 can end the activity through this callback.
            finish();
        }

        @Override
        public void onHologramScanned() {
            // Plays the sound, then calls the subclass hook, both on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startSound();
                    hasScanHologram();
                }
            });
        }
        // No action is needed for these events.
        @Override
        public void onImageCaptured(final Bitmap bitmap) { }
        @Override
        public void onHologramImage(final Bitmap bitmap) { }
        @Override
        public void onScanPaused() { }
        // Rebuilds the bundle from holoScannerV2's current recognizer alone, without frameGrabber,
        // applies the mode, and passes the bundle to the view with reconfigureRecognizers. The field is replaced, so
        // later code sees the new bundle.
        @Override
        public void onReconfigureRecognizer() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AppConfig.hologramScanner2.appendDebugLog("Reconfiguring Recognizer");

                    // create recognizer
                    recognizer = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.hologramScanner2.getRecognizer());
                    recognizer.setFrameQualityEstimationMode(RECOGNIZER_MODE);

                    AppConfig.hologramScanner2.appendDebugLog(String.format("Reconfigured Recognizers %s", recognizer.getRecognizers().length));
                    recognizerView.reconfigureRecognizers(recognizer);
                }
            });
        }
        @Override
        public void onScanTimeout() { }
        // Maps the event to startScanHologram on the UI thread.
        @Override
        public void onStartScanHologram() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanHologram();
                }
            });
        }

        // A lost hologram and a finished scan are ignored here.
        @Override
        public void onHologramLost() {
        }
        @Override
        public void onScanFinished() { }

        // The field is read at call time, so nothing plays while paused. The completion listener
        // reads the field again when playback ends: if onPause has cleared it, the finished player
        // mp is released; otherwise the player stays for the next scan.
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
            AppConfig.hologramScanner2.appendDebugLog("onScanningDone returned with SuccessType " + resultType);

            // Only SUCCESSFUL or PARTIAL ends the scan; any other result type is logged and
            // nothing else happens.
            if (resultType == com.microblink.recognition.RecognitionSuccessType.SUCCESSFUL ||
                    resultType == com.microblink.recognition.RecognitionSuccessType.PARTIAL) {

                // pauseScanning() comes before completeScan, the same order the close methods use.
                recognizerView.pauseScanning();
                AppConfig.hologramScanner2.startHologramProcessing(XHoloScannerV2Activity.this);
            }
        }

        @Override
        public void onUnrecoverableError(final Throwable throwable) {
            AppConfig.hologramScanner2.appendDebugLog("onUnrecoverableError returned with Error " + BitmapUtils.describeException(throwable));
        }
    };

    /**
     * Camera events listener; all camera events are ignored.
     */
    private final CameraEventsListener cameraListener = new CameraEventsListener() {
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

        // Errors and a denied camera permission are ignored as well, so neither closes this
        // screen.
        @Override
        public void onError(final Throwable exc) { /* empty */ }

        @Override
        public void onCameraPermissionDenied() { /* empty */ }
    };

    /**
     * Routes each detection by type: MRTD_DETECTION goes to the viewfinder, OCR_RESULT to the OCR
     * overlay, and the other overlay is cleared. For example, an MRTD_DETECTION sets the
     * viewfinder's points and clears the OCR overlay.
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
