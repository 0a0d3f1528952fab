/*
 * Runs a document scan through a RecognizerRunnerView whose recognizers come from
 * AppConfig.scannerProcessor, plus a frame grabber that feeds every frame back to the controller
 * as a debug image. The activity forwards its lifecycle to the view, pauses scanning whenever a
 * result or first-side completion arrives and reports it with processNextStep. The controller then
 * drives the flow through scanEventListener, whose callbacks marshal onto the UI thread and call
 * the abstract hooks that subclasses implement for front, back, hologram and font-size steps.
 * Resuming and reconfiguring recognizers also come back through that listener, so the controller
 * decides when scanning continues.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;
import app.scanner.AppConfig;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.framegrabber.FrameCallback;
import com.microblink.entities.recognizers.framegrabber.FrameGrabberRecognizer;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.image.Image;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;

import ui.ScanOverlay;
import image.BitmapUtils;

/**
 * Document Reader
 * SDK's Initiation Document Reader
 */
public abstract class XScannerActivity extends Activity {

    /**
     * Scan Mode Defines the Automatic Scan Mode of Document Reader
     */
    private static final RecognizerBundle.FrameQualityEstimationMode scanMode = RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;
    /**
     * Defines Recognizers Loaded into Base Document Reader
     */
    private RecognizerBundle recognizerBundle;
    /**
     * SDK's Document Reader View
     */
    private RecognizerRunnerView recognizerView;
    /**
     * OCR Result Overlay
     */
    private com.microblink.view.ocrResult.OcrResultDotsView ocrOverlayView;
    /**
     * Recognizer that hands camera frames to the Frame Grabber Listener
     */
    private FrameGrabberRecognizer frameGrabber;
    /**
     * Created in addChildView; stays null until then, which is why the detection listener checks
     * it.
     */
    private com.microblink.view.viewfinder.points.PointSetView viewfinderView;
    /**
     * Sound Player for Completed Scan Steps
     */
    private MediaPlayer scanSound = null;

    /**
     * Count of Front Scan,
     * Read from the Launch Intent, Default Count is 0
     */
    private int scanCounter = 0;

    /**
     *
     * App Specific Frame Grabber
     * Callback for SDK Frame Grabber Recognizer
     * Initiated here to setup Listener and Image Callback handlers
     */
    private final FrameCallback frameGrabberListener = new FrameCallback() {
        // FrameCallback is Parcelable, so these two methods are required; nothing is written, so
        // no state survives parceling.
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {

        }

        @Override
        public void onFrameAvailable(Image image, boolean b, double v) {
            // Runs for every frame the grabber sees, so each frame is logged and added to the
            // controller's debug images.
            AppConfig.scannerProcessor.appendDebugLog("Debug Image Added");
            AppConfig.scannerProcessor.setBitmap(image.convertToBitmap());
        }
    };

    /**
     * App Specific Scan Result Listener
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {
        @Override
        public void onUnrecoverableError(Throwable throwable) {
            AppConfig.scannerProcessor.appendDebugLog("onUnrecoverableError returned with Error " + BitmapUtils.describeException(throwable));
        }

        @Override
        public void onScanningDone(RecognitionSuccessType successType) {
            AppConfig.scannerProcessor.appendDebugLog("onScanningDone returned with SuccessType " + successType );
            // Both SUCCESSFUL and PARTIAL count as success; any other type is only logged and
            // scanning continues.
            if ( (successType == RecognitionSuccessType.SUCCESSFUL) ||
                    (successType == RecognitionSuccessType.PARTIAL) )  {
                // Scanning is paused before the controller is told, so no further results arrive
                // until something calls resumeScanning, such as onResumeScanning or resumeCamera.
                recognizerView.pauseScanning();
                AppConfig.scannerProcessor.processNextStep(XScannerActivity.this);
            }
        }
    };

    /**
     * App Specific Document Scan Event Listener
     * Passes Scan Flow Events to the Derived Activity on the UI Thread
     */
    private final ScanOverlay scanEventListener = new ScanOverlay() {

        @Override
        public void onReconfigureRecognizers() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppConfig.scannerProcessor.appendDebugLog("Reconfiguring Recognizer");
                    // A fresh bundle is built from the controller's current recognizers, always
                    // including frameGrabber so debug frames keep arriving after the switch.
                    recognizerBundle = new RecognizerBundle(AppConfig.scannerProcessor.getRecognizer(),frameGrabber);
                    recognizerBundle.setFrameQualityEstimationMode( scanMode );

                    AppConfig.scannerProcessor.appendDebugLog(String.format("Reconfigured Recognizers %s",recognizerBundle.getRecognizers().length));
                    recognizerView.reconfigureRecognizers(recognizerBundle);
                }
            });

        }
        @Override
        public void onStartScanBack() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanBack();
                }
            });
        }

        @Override
        public void onStartScanFront() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanFront();
                }
            });
        }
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
        public void onHologramGhostCheckPassed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passHologramGhostCheck();
                }
            });
        }

        @Override
        public void onHologramNameCheckPassed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passHologramNameCheck();
                }
            });
        }

        @Override
        public void onHologramICCheckPassed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    passHologramICCheck();
                }
            });
        }

        @Override
        public void onStartScanFontSize() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanFontSize();
                }
            });
        }

        @Override
        public void onFontSizeScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound();
                    hasScanFontSize();
                }
            });
        }

        @Override
        public void onHologramScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound();
                    hasScanHologram();
                }
            });
        }

        @Override
        public void onHologramProgress(double progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setHologramProgress(progress);
                }
            });
        }

        @Override
        public void onBackScanned(Bitmap bitmap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound();
                    hasScanBack(bitmap);
                }
            });
        }

        @Override
        public void onResumeScanning(boolean resetState) {

            // Posted to the main looper after getStateDelay() milliseconds, 1500 by default;
            // runOnUiThread inside then runs at once because it is already on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.scannerProcessor.appendDebugLog("Recognizer Resume Scanning with Reset State " + (resetState?"True":"False"));
                            // resetState is passed straight through, so the controller chooses
                            // whether recognizer state from the previous step is kept.
                            recognizerView.resumeScanning(resetState);
                        }
                    });
                }
            }, getStateDelay());
        }

        @Override
        public void onClose() {
            // Called directly on whichever thread delivers the event, unlike the other callbacks.
            finish();
        }

        @Override
        public void onFrontScanned(Bitmap bitmap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasScanFront(bitmap);
                }
            });
        }

        // Does nothing while scanSound is null, which is the case between onPause and the next
        // onResume.
        private void playSound() {
            // Play Sound On Complete
            if (scanSound != null) {
                scanSound.start();
                scanSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    }
                });
            }

        }
    };
    /**
     * Every camera event, including errors and permission denial, is received with an empty body,
     * so none of them changes scanning here.
     */
    private final com.microblink.view.CameraEventsListener cameraEventsListener = new com.microblink.view.CameraEventsListener() {
        @Override
        public void onCameraPreviewStarted() {

        }

        @Override
        public void onCameraPreviewStopped() {

        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onAutofocusStarted(Rect[] rects) {

        }

        @Override
        public void onAutofocusStopped(Rect[] rects) {

        }

        @Override
        public void onAutofocusFailed() {

        }

        @Override
        public void onCameraPermissionDenied() {

        }
    };

    /**
     * Adds DetectionListener for point overlays and a first-side callback that pauses scanning and
     * reports success to the controller, the same way onScanningDone does.
     */
    private void setupMetadataCallbacks() {
        com.microblink.metadata.MetadataCallbacks metadataCallbacks = new com.microblink.metadata.MetadataCallbacks();
        metadataCallbacks.setPointsDetectionCallback(new DetectionListener());
        metadataCallbacks.setFirstSideRecognitionCallback(new com.microblink.metadata.recognition.FirstSideRecognitionCallback() {
            @Override
            public void onFirstSideRecognitionFinished() {
                AppConfig.scannerProcessor.appendDebugLog("recognizerRunnerViewController Returned First Side Scanning");

                recognizerView.pauseScanning();
                AppConfig.scannerProcessor.processNextStep(XScannerActivity.this);
            }
        });
        // Installed from onCreate before recognizerView.create(), alongside the other listeners.
        recognizerView.setMetadataCallbacks(metadataCallbacks);
    }

    protected void addChildView(View childView) {
        // The given view is added first, then the viewfinder and the OCR overlay, both built from
        // the view's current orientation values.
        recognizerView.addChildView(childView, false);

        viewfinderView = new com.microblink.view.viewfinder.points.PointSetView(this, null, recognizerView.getHostScreenOrientation(), 7, getResources().getColor(R.color.mb_mrz_point_color));
        recognizerView.addChildView(viewfinderView, false);

        ocrOverlayView = new com.microblink.view.ocrResult.OcrResultDotsView(this, recognizerView.getHostScreenOrientation(), recognizerView.getInitialOrientation());
        // The overlay is both handed to the view through addOrientationChangeListener and added as a child through its
        // getView().
        recognizerView.addOrientationChangeListener(ocrOverlayView);
        recognizerView.addChildView(ocrOverlayView.getView(), false);
    }

    /**
     * Pauses the Scanner and Skips the Hologram Checks
     */
    protected void bypassHologramScan() {

        AppConfig.scannerProcessor.appendDebugLog("Recognizer was paused for Bypassing Hologram Checks");
        recognizerView.pauseScanning();
        // Pausing first stops new results from arriving while the controller skips the hologram
        // checks.
        AppConfig.scannerProcessor.restartScan();
    }

    /**
     * Pauses the Scanner, Skips the OCR Checks and Deploys the Scanner
     */
    protected void bypassOCRChecksCompleteDeployScanner() {
        AppConfig.scannerProcessor.appendDebugLog("Recognizer was paused for Bypassing OCR Checks");
        recognizerView.pauseScanning();
        // The bypass mode is set before deployScanner so the controller already has it when
        // deployment starts.
        AppConfig.scannerProcessor.setScanStage(1);
        AppConfig.scannerProcessor.handleScanFinished( this );
    }

    protected CardConfig getCardConfig() {
        return AppConfig.scannerProcessor.getCardConfig();
    }

    /**
     * Delay in milliseconds used by onResumeScanning; subclasses can override it to change the
     * pause between steps.
     */
    protected long getStateDelay() {
        return 1500;
    }

    protected abstract void hasScanBack(Bitmap bitmap);

    protected abstract void hasScanFontSize();

    protected abstract void hasScanFront(Bitmap bitmap);

    protected abstract void hasScanHologram();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The view is told about configuration changes because this activity handles them instead
        // of being recreated.
        recognizerView.changeConfiguration(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xscanner);

        // Read with a default of 0 when the launch intent has no "ScanCounter" extra.
        scanCounter = getIntent().getIntExtra("ScanCounter",0);

        recognizerView = (RecognizerRunnerView) findViewById(R.id.scanner_recognizer_view);
        frameGrabber = new FrameGrabberRecognizer(frameGrabberListener);

        // Replaced in onResume, which always recreates the player for ValvanoSDK.ScanningSound.
        scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        AppConfig.scannerProcessor.appendDebugLog("Initial Recognizer Configuration Setup");
        // Same construction as onReconfigureRecognizers, so the frame grabber is part of the
        // initial bundle as well.
        recognizerBundle = new RecognizerBundle(AppConfig.scannerProcessor.getRecognizer(), frameGrabber);
        recognizerBundle.setFrameQualityEstimationMode( RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC );

        AppConfig.scannerProcessor.appendDebugLog( String.format("Initial Recognizer configured %s", recognizerBundle.getRecognizers().length ) );
        recognizerView.setRecognizerBundle(recognizerBundle);
        recognizerView.setScanResultListener(scanResultListener);
        recognizerView.setCameraEventsListener(cameraEventsListener);

        // Maximum available resolution when the card config asks for high resolution, otherwise
        // the default preset.
        recognizerView.setVideoResolutionPreset( ( AppConfig.scannerProcessor.getCardConfig().isHighRes() ? VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE : VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT ) );
        recognizerView.setHighResFrameCaptureEnabled(false);
        recognizerView.setAspectMode(com.microblink.view.CameraAspectMode.ASPECT_FILL);
        recognizerView.setTapToFocusAllowed(false);


        recognizerView.setInitialOrientation(com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT);
        // Returns false for every orientation the view asks about, leaving it in the portrait
        // orientation set above.
        recognizerView.setOrientationAllowedListener(new com.microblink.view.OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(com.microblink.hardware.orientation.Orientation orientation) {
                return false;
            }
        });

        setupMetadataCallbacks();

        // The bundle, listeners and view settings are all applied before create().
        recognizerView.create();

        // Registered last, so controller events only reach this activity once the view has been
        // created.
        AppConfig.scannerProcessor.setOverlay(scanEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerView.destroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The loading, processing and upload progress dialogs are closed here and again in
        // onStop, so leaving the screen always resets them.
        LoadingDialog.dismiss();
        ProcessingDialog.stop();
        ImageCache.hideProgress();

        recognizerView.pause();

        if ( scanSound != null ) {
            // Released and nulled so playSound skips playback until onResume creates a new player.
            scanSound.release();
            scanSound = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        recognizerView.resume();
        if ( scanSound != null ) {
            // Any existing player is released before being replaced, so only one MediaPlayer is
            // held at a time.
            scanSound.release();
        }
        scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The controller is started before the view so it is ready when scanning begins.
        AppConfig.scannerProcessor.updateOverlay();
        recognizerView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LoadingDialog.dismiss();
        ProcessingDialog.stop();
        ImageCache.hideProgress();

        recognizerView.stop();
    }

    protected abstract void passHologramGhostCheck();

    protected abstract void passHologramICCheck();

    protected abstract void passHologramNameCheck();

    protected void pauseCamera() {


        // Wrapped in runOnUiThread so subclasses can pause from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.scannerProcessor.appendDebugLog("Recognizer was paused by App");
                recognizerView.pauseScanning();
            }
        });
    }

    protected void resumeCamera() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.scannerProcessor.appendDebugLog("Recognizer was resumed by App");
                // Passes false to resumeScanning, the same flag onResumeScanning passes when the
                // controller does not ask for a reset.
                recognizerView.resumeScanning(false);
            }
        });
    }

    protected abstract void setHologramProgress(double progress);

    protected abstract void startScanBack();

    protected abstract void startScanFontSize();

    protected abstract void startScanFront();

    protected abstract void startScanHologram();

    /**
     * Registered through setupMetadataCallbacks to route point detections to the viewfinder and
     * OCR overlay created by addChildView.
     */
    private class DetectionListener implements com.microblink.metadata.detection.points.PointsDetectionCallback, com.microblink.metadata.detection.FailedDetectionCallback {

        @Override
        public void onDetectionFailed() {
            // Both views exist only once addChildView has run, as onPointsDetection checks.
            if (viewfinderView != null) {
                viewfinderView.clearDisplayedContent();
                ocrOverlayView.clearDisplayedContent();
            }
        }

        @Override
        public void onPointsDetection(DisplayablePointsDetection displayablePointsDetection) {
            if (viewfinderView != null) {
                // MRTD detections go to the viewfinder and OCR results to the overlay; for any
                // other type that view is cleared instead.
                if (displayablePointsDetection.getPointsType() == com.microblink.metadata.detection.points.PointsType.MRTD_DETECTION) {
                    viewfinderView.setDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    viewfinderView.clearDisplayedContent();
                }
            }
            if (ocrOverlayView != null) {
                if (displayablePointsDetection.getPointsType() == com.microblink.metadata.detection.points.PointsType.OCR_RESULT) {
                    ocrOverlayView.addDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    ocrOverlayView.clearDisplayedContent();
                }
            }
        }
    }
}
