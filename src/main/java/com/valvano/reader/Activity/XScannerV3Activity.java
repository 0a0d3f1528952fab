/*
 * Hosts a camera scanning screen built on RecognizerRunnerView. onCreate builds a recognizer
 * bundle from AppConfig.scannerV3Processor.getRecognizer() plus a frame grabber, configures the view, and wires
 * the result, camera, metadata and state listeners into it. Scan events from AppConfig.scannerV3Processor arrive
 * through scanStateListener, which moves each one onto the UI thread and hands it to the abstract
 * hooks a subclass implements. A finished recognition, from either scanResultListener or the
 * first-side metadata callback, calls recognizerView.pauseScanning() and passes the activity to
 * AppConfig.scannerV3Processor.handleScanResult. The recognizer view and the scan sound follow the activity
 * lifecycle, and subclasses add their own views and the detection overlays through addChildView.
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
import android.util.Log;
import android.view.View;

import com.microblink.entities.recognizers.framegrabber.FrameGrabberRecognizer;
import com.microblink.image.Image;
import com.microblink.view.CameraEventsListener;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import app.scanner.AppConfig;
import ui.ProgressIndicator;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;

public abstract class XScannerV3Activity extends Activity {

    /**
     * Used by onReconfigureRecognizer when it rebuilds the bundle; onCreate sets the same
     * AUTOMATIC value directly.
     */
    private static final com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode recognizerMode =
            com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    /**
     * Replaced on the UI thread on every reconfiguration, and always built from
     * AppConfig.scannerV3Processor.getRecognizer() together with frameGrabberRecognizer.
     */
    private com.microblink.entities.recognizers.RecognizerBundle recognizerBundle;
    /**
     * Both overlays stay null until addChildView runs, which is why PointsDetectionHandler checks
     * each one before using it.
     */
    private com.microblink.view.viewfinder.points.PointSetView mrtdOverlay;
    private com.microblink.view.ocrResult.OcrResultDotsView ocrOverlay;
    /**
     * Created once in onCreate and passed into every rebuilt bundle, so grabbed frames keep
     * reaching frameGrabberListener after a reconfiguration.
     */
    private FrameGrabberRecognizer frameGrabberRecognizer;

    private RecognizerRunnerView recognizerView;
    /**
     * Released and set to null in onPause and created again in onResume, so it is null while the
     * activity is paused and every use checks it first.
     */
    private MediaPlayer scanSound = null;

    private int frameCounter = 0;

    /**
     * Receives the scanning results of the {@link RecognizerRunnerView}. This object is passed to
     * {@link RecognizerRunnerView} in its {@link RecognizerRunnerView#setScanResultListener(ScanResultListener)}
     * method.
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {

        @Override
        public void onScanningDone(com.microblink.recognition.RecognitionSuccessType state) {
            // Only SUCCESSFUL and PARTIAL outcomes are acted on; any other state is ignored here.
            if(state == com.microblink.recognition.RecognitionSuccessType.SUCCESSFUL ||
                    state == com.microblink.recognition.RecognitionSuccessType.PARTIAL) {
                // Calls pauseScanning() on the view before the hand-off, the same sequence used by the
                // first-side metadata callback and the OCR bypass methods.
                recognizerView.pauseScanning();
                AppConfig.scannerV3Processor.processCapturedFrame(XScannerV3Activity.this);
            }
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {
            // Errors are only logged; the activity stays open.
            Log.e("XScannerV3Activity", "onUnrecoverableError: ", throwable);
        }
    };

    private final com.microblink.entities.recognizers.framegrabber.FrameCallback frameGrabberListener =
            new com.microblink.entities.recognizers.framegrabber.FrameCallback() {
        @Override
        public void onFrameAvailable(Image image, boolean isFirstSide, double sharpness) {
            // Every frame the grabber delivers is logged and its convertToBitmap() result is passed to
            // AppConfig.scannerV3Processor.addDebugImage; isFirstSide and sharpness are not used.
            AppConfig.scannerV3Processor.appendDebugLog("Debug Image Added");
            AppConfig.scannerV3Processor.setBitmap(image.convertToBitmap());
        }

        // The listener has no state to write, so describeContents reports 0 and writeToParcel
        // writes nothing.
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    };

    /**
     * Every camera event, including a denied permission, is accepted and ignored.
     */
    private final CameraEventsListener cameraEventsListener = new CameraEventsListener() {
        @Override
        public void onCameraPermissionDenied() {

        }

        @Override
        public void onCameraPreviewStarted() {
        }

        @Override
        public void onCameraPreviewStopped() {
        }

        @Override
        public void onError(Throwable exc) {
        }

        @Override
        public void onAutofocusStarted(Rect[] areas) {
        }

        @Override
        public void onAutofocusStopped(Rect[] areas) {
        }

        @Override
        public void onAutofocusFailed() {
        }
    };

    protected abstract void startScanFront();

    protected abstract void startScanBack();

    protected abstract void startScanHologram();

    protected abstract void startScanFrames();

    /**
     * Called on the UI thread when the scanning progress changes.
     */
    protected abstract void scanningProgress(double progressRatio);

    /**
     * Called when the scan of the front of the document is finished.
     */
    protected abstract void hasScanFront(Bitmap dewarpedBitmapRaw);

    /**
     * Called when the scan of the back of the document is finished.
     */
    protected abstract void hasScanBack(Bitmap dewarpedBitmapRaw);

    /**
     * Called when the hologram portion of the scan is finished and ready to show the next part
     */
    protected abstract void hasScanHologram();

    /**
     * Called when the scanning of the frame data has been completed
     */
    protected abstract void hasScannedFrames();

    /**
     * Number of milliseconds to wait before scanning is resumed after a state change.
     * Default is 1.5s or 1500ms
     *
     * @return long
     */
    protected long getStateDelay() {
        // Read by onResumeScanning each time it schedules a resume, so an override can change the
        // pause on each call.
        return 1500;
    }

    /**
     * Receives the scan state changes and forwards them to the UI thread
     */
    private final ProgressIndicator scanStateListener = new ProgressIndicator() {

        /**
         * Play the sound when data has been scanned
         */
        private void playScanSound() {
            // Skips silently while paused, when onPause has released the player and set it to
            // null.
            if (scanSound != null) {
                scanSound.start();
                // The completion listener does nothing, so the same player is reused for each beep
                // until onPause releases it.
                scanSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            }
        }

        @Override
        public void onClose() {
            // Finishing the activity from the scan flow leads to onPause and onStop, which run the
            // cleanup.
            finish();
        }

        @Override
        public void onProgress(final double progress) {
            // Posting through runOnUiThread makes scanningProgress run on the UI thread whichever
            // thread reports progress; the other events below are routed the same way.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanningProgress(progress);
                }
            });
        }

        @Override
        public void onFrontScanned(final Bitmap bitmap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasScanFront(bitmap);
                }
            });
        }

        @Override
        public void onResumeScanning(final boolean enableScanning) {
            // Waits getStateDelay() milliseconds (1500 by default) on the main looper before
            // calling resumeScanning(enableScanning) on the view. Because that Handler already runs on the main
            // thread, the inner runOnUiThread executes its body at once instead of posting again.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recognizerView.resumeScanning(enableScanning);
                        }
                    });
                }
            }, getStateDelay());
        }

        @Override
        public void onHologramScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The beep plays first, then the subclass hook runs, both on the UI thread.
                    playScanSound();
                    hasScanHologram();
                }
            });
        }

        @Override
        public void onBackScanned(final Bitmap bitmap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playScanSound();
                    hasScanBack(bitmap);
                }
            });
        }

        @Override
        public void onStartBackScan() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanBack();
                }
            });
        }

        @Override
        public void onReconfigureRecognizer() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds a fresh bundle from whatever recognizers AppConfig.scannerV3Processor now supplies,
                    // keeps the same frame grabber, applies the shared AUTOMATIC mode, and passes
                    // the bundle to reconfigureRecognizers on the view.
                    recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerV3Processor.getRecognizer(),
                            frameGrabberRecognizer);
                    recognizerBundle.setFrameQualityEstimationMode(recognizerMode);
                    recognizerView.reconfigureRecognizers(recognizerBundle);
                }
            });
        }

        @Override
        public void onStartFrontScan() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanFront();
                }
            });
        }

        @Override
        public void onStartHologramScan() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanHologram();
                }
            });
        }

        @Override
        public void onFramesScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasScannedFrames();
                }
            });
        }

        @Override
        public void onStartFramesScan() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanFrames();
                }
            });
        }
    };

    private void setupMetadataCallbacks() {
        com.microblink.metadata.MetadataCallbacks metadataCallbacks = new com.microblink.metadata.MetadataCallbacks();
        // The cast registers PointsDetectionHandler, which implements two listener interfaces, as
        // the points-detection listener.
        metadataCallbacks.setPointsDetectionCallback(new PointsDetectionHandler());
        // When the first side finishes, the same pauseScanning() and handleScanResult sequence as in
        // scanResultListener runs.
        metadataCallbacks.setFirstSideRecognitionCallback(new com.microblink.metadata.recognition.FirstSideRecognitionCallback() {
            @Override
            public void onFirstSideRecognitionFinished() {
                recognizerView.pauseScanning();
                AppConfig.scannerV3Processor.processCapturedFrame(XScannerV3Activity.this);
            }
        });
        // onCreate calls this method before recognizerView.create().
        recognizerView.setMetadataCallbacks(metadataCallbacks);
    }

    protected CardConfig getCardConfig() {
        // Delegates to AppConfig.scannerV3Processor. onCreate reads the config straight from AppConfig.scannerV3Processor rather
        // than through this method, so an override does not change the video resolution choice.
        return AppConfig.scannerV3Processor.getCardConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This method is called when activity is created.

        super.onCreate(savedInstanceState);
        // Inflate activity_xscanner.xml, it contains the view whose IDs are used.
        setContentView(R.layout.activity_xscanner);

        // Retrieve the RecognizerView and set listeners
        recognizerView = (RecognizerRunnerView) findViewById(R.id.scanner_recognizer_view);

        // The grabber must exist before the bundle below, which is built with it.
        frameGrabberRecognizer = new FrameGrabberRecognizer(this.frameGrabberListener);

        scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        AppConfig.scannerV3Processor.appendDebugLog("Initial Recognizer Configuration Setup");
        recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerV3Processor.getRecognizer(),
                frameGrabberRecognizer);
        recognizerBundle.setFrameQualityEstimationMode(com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC);
        AppConfig.scannerV3Processor.appendDebugLog(String.format("Initial Recognizer configured %s",recognizerBundle.getRecognizers().length));

        recognizerView.setRecognizerBundle(recognizerBundle);
        recognizerView.setScanResultListener(this.scanResultListener);
        recognizerView.setCameraEventsListener(this.cameraEventsListener);

        // With isHighRes() true the view asks for the maximum available video resolution;
        // otherwise it uses the default preset.
        recognizerView.setVideoResolutionPreset(AppConfig.scannerV3Processor.getCardConfig().isHighRes() ?
            com.microblink.hardware.camera.VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE :
            com.microblink.hardware.camera.VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);

        recognizerView.setHighResFrameCaptureEnabled(false);
        recognizerView.setAspectMode(com.microblink.view.CameraAspectMode.ASPECT_FILL);

        // Portrait is the starting orientation, and the listener below returns false for every
        // orientation, so every orientation change is rejected.
        recognizerView.setInitialOrientation(com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT);

        // no orientation change is allowed
        recognizerView.setOrientationAllowedListener(new com.microblink.view.OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(com.microblink.hardware.orientation.Orientation orientation) {
                return false;
            }
        });
        // Metadata callbacks are attached before create(), and the state listener is registered
        // last, so no scan event reaches scanStateListener before recognizerView is assigned.
        setupMetadataCallbacks();
        recognizerView.create();
        AppConfig.scannerV3Processor.setProgressListener(this.scanStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When Activity is destroyed, destroy also RecognizerView
        recognizerView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // AppConfig.scannerV3Processor.updateProgress() runs before the view starts.
        AppConfig.scannerV3Processor.updateProgress();
        recognizerView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The same cleanup also runs in onPause, which the lifecycle always calls before onStop,
        // so each of these calls runs twice when the activity stops.
        LoadingDialog.dismiss();
        ProcessingDialog.stop();
        ImageCache.hideProgress();

        recognizerView.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause recognition when application is send to background
        LoadingDialog.dismiss();
        ProcessingDialog.stop();
        ImageCache.hideProgress();

        // Pause the camera
        recognizerView.pause();

        // Nulling the player after release makes playScanSound skip until onResume creates a new
        // one.
        if(scanSound != null) {
            scanSound.release();
            scanSound = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Call resume when application's main activity is resumed
        recognizerView.resume();

        // After onPause released the player, a new one for ValvanoSDK.ScanningSound is built, as
        // onCreate does.
        if (scanSound == null) scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    protected void bypassHologramScan() {
        // Unlike the OCR bypasses, this leaves the recognizer view untouched and only tells
        // AppConfig.scannerV3Processor to bypass the hologram step.
        AppConfig.scannerV3Processor.appendDebugLog("Recognizer was paused for Bypassing Hologram Checks");
        AppConfig.scannerV3Processor.advanceChecks();
    }

    protected void bypassOCRChecksCompleteDeployScanner() {
        AppConfig.scannerV3Processor.appendDebugLog("Recognizer was paused for Bypassing OCR Checks");
        // pauseScanning() on the view comes first, then AppConfig.scannerV3Processor records the bypass, and deployScanner
        // receives this activity.
        recognizerView.pauseScanning();
        AppConfig.scannerV3Processor.markCloseByUser();
        AppConfig.scannerV3Processor.continueScan(this);
    }

    protected void bypassOCRChecksTimeoutDeployScanner() {
        AppConfig.scannerV3Processor.appendDebugLog("Recognizer was paused for Timeout OCR");
        // Same order as the completion bypass, except that AppConfig.scannerV3Processor records a timeout.
        recognizerView.pauseScanning();
        AppConfig.scannerV3Processor.markTimeout();
        AppConfig.scannerV3Processor.continueScan(this);
    }

    /**
     * Resume Scanner Camera, this can be used when a recognizer has been paused
     */
    protected void resumeCamera() {
        // Wrapped in runOnUiThread so it can be called from any thread; resumeScanning(false) is the same call
        // onResumeScanning makes with its enableScanning argument.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.scannerV3Processor.appendDebugLog("Recognizer was resumed by App");
                recognizerView.resumeScanning(false);
            }
        });
    }

    /**
     * Pause Scanner Camera, the recognizer can be resumed with {@link #resumeCamera()}
     */
    protected void pauseCamera() {
        // Calls pauseScanning(), the same call made before each scan-result hand-off, on the UI thread so any
        // thread may call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.scannerV3Processor.appendDebugLog("Recognizer was paused by App");
                recognizerView.pauseScanning();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Call this method to pass configuration change event to RecognizerView
        super.onConfigurationChanged(newConfig);
        recognizerView.changeConfiguration(newConfig);
    }

    /**
     * Shows the detected points on the MRTD and OCR overlays, or clears them when the
     * detection is of another type.
     */
    private class PointsDetectionHandler implements com.microblink.metadata.detection.points.PointsDetectionCallback, com.microblink.metadata.detection.FailedDetectionCallback {
        @Override
        public void onDetectionFailed() {
        }

        @Override
        public void onPointsDetection(DisplayablePointsDetection detection) {
            // Each overlay shows only its own detection type. An MRTD detection is drawn on
            // mrtdOverlay and clears the OCR overlay, an OCR result does the reverse, and any
            // other type clears both.
            if (mrtdOverlay != null) {
                if (detection.getPointsType() == com.microblink.metadata.detection.points.PointsType.MRTD_DETECTION) {
                    mrtdOverlay.setDisplayablePointsDetection(detection);
                } else {
                    mrtdOverlay.clearDisplayedContent();
                }
            }

            if(ocrOverlay != null) {
                if (detection.getPointsType() == com.microblink.metadata.detection.points.PointsType.OCR_RESULT) {
                    ocrOverlay.addDisplayablePointsDetection(detection);
                } else {
                    ocrOverlay.clearDisplayedContent();
                }
            }
        }
    }

    protected void addChildView(View childView) {
        // recognizerView is assigned in onCreate, so this method must run after it; each call
        // replaces both overlay fields with new instances.
        recognizerView.addChildView(childView, false);

        mrtdOverlay = new com.microblink.view.viewfinder.points.PointSetView(this, null,
                recognizerView.getHostScreenOrientation(),
                7,
                getResources().getColor(R.color.mb_mrz_point_color));

        recognizerView.addChildView(mrtdOverlay, false);

        // The OCR overlay is registered with addOrientationChangeListener, and its view is added to the
        // recognizer view separately.
        ocrOverlay = new com.microblink.view.ocrResult.OcrResultDotsView(this,
                recognizerView.getHostScreenOrientation(), recognizerView.getInitialOrientation());
        recognizerView.addOrientationChangeListener(ocrOverlay);
        recognizerView.addChildView(ocrOverlay.getView(), false);
    }

}
