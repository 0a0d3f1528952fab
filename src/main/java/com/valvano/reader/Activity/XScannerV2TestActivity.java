/*
 * Runs the same camera scanning screen as XScannerV2Activity, but it is driven by
 * AppConfig.scannerTestProcessor and makes no scanner log calls. onCreate builds a bundle from the test
 * scanner's recognizers plus a frame grabber, configures and creates the RecognizerRunnerView, and
 * attaches the ProgressIndicator last, so stage events reach abstract subclass hooks on the UI
 * thread. A SUCCESSFUL or PARTIAL result, or a finished first side, calls finishScan on the test
 * scanner. Subclasses can also end the OCR checks early, either as complete or as timed out, and
 * both routes then deploy the scanner with this activity.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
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

public abstract class XScannerV2TestActivity extends Activity {
    private RecognizerRunnerView recognizerView;
    private FrameGrabberRecognizer frameGrabber;
    /**
     * Replaced by onReconfigure with a bundle built from the test scanner's current recognizers.
     */
    private com.microblink.entities.recognizers.RecognizerBundle recognizerBundle;
    /**
     * Set to null in onPause and recreated in onResume. Playback sites check for null, and the
     * completion listeners release a player whose playback ends while this field is null.
     */
    private MediaPlayer scanSound = null;
    /**
     * Created only in addChildView, like ocrOverlay below. While null, PointsDetectionListener
     * skips them.
     */
    private com.microblink.view.viewfinder.points.PointSetView viewfinderOverlay;
    private com.microblink.view.ocrResult.OcrResultDotsView ocrOverlay;
    private int scanStateCounter = 0;


    /**
     * Used for bundles rebuilt by onReconfigure. onCreate passes the same AUTOMATIC value
     * directly.
     */
    private static final com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode recognitionMode = com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    /**
     * Milliseconds that onResumeScanning waits before resuming the view. The default of 1500 means
     * 1.5 seconds. Subclasses may override it.
     */
    protected long getStateDelay() {
        return 1500L;
    }

    /**
     * Each hook below is called only from scanEventListener through runOnUiThread, so
     * implementations run on the UI thread.
     */
    protected abstract void startScanFront();
    protected abstract void startScanBack();
    protected abstract void startScanHologram();
    protected abstract void startScanFrames();
    protected abstract void scanningProgress(double progress);
    protected abstract void hasScanFront(Bitmap data);
    protected abstract void hasScanBack(Bitmap data);
    protected abstract void hasScanHologram();
    protected abstract void hasScannedFrames();

    public XScannerV2TestActivity() {
    }

    /**
     * The content view is inflated before findViewById, and all view settings and the metadata
     * callbacks are applied before create(). The test scanner's stage listener is attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_xscanner);
        this.recognizerView = findViewById(R.id.scanner_recognizer_view);
        // frameGrabberCallback is assigned by its field initializer before onCreate runs.
        this.frameGrabber = new FrameGrabberRecognizer(this.frameGrabberCallback);
        this.scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
        // The frame grabber shares the bundle with the test scanner's recognizers, which is how
        // frames reach onFrameAvailable.
        recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerTestProcessor.getRecognizer(), frameGrabber);
        recognizerBundle.setFrameQualityEstimationMode(com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC);
        this.recognizerView.setRecognizerBundle(recognizerBundle);
        this.recognizerView.setScanResultListener(this.scanResultListener);
        this.recognizerView.setCameraEventsListener(this.cameraEventsListener);
        // A card config flagged as high-res selects the maximum available video resolution.
        // Otherwise the default preset is used.
        this.recognizerView.setVideoResolutionPreset(
                AppConfig.scannerTestProcessor.getConfig().isHighRes() ?
                        com.microblink.hardware.camera.VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE :
                        com.microblink.hardware.camera.VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);
        this.recognizerView.setHighResFrameCaptureEnabled(false);
        this.recognizerView.setAspectMode(com.microblink.view.CameraAspectMode.ASPECT_FILL);
        this.recognizerView.setTapToFocusAllowed(false);
        this.recognizerView.setInitialOrientation(com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT);
        this.recognizerView.setOrientationAllowedListener(new com.microblink.view.OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(com.microblink.hardware.orientation.Orientation orientation) {
                return false;
            }
        });
        this.setupMetadataCallbacks();
        this.recognizerView.create();
        AppConfig.scannerTestProcessor.setProgressView(scanEventListener);
    }

    /**
     * Builds one metadata callback holder: point detections drive the overlays, and first-side
     * completion ends the scan.
     */
    private void setupMetadataCallbacks() {
        final com.microblink.metadata.MetadataCallbacks metadataCallbacks = new com.microblink.metadata.MetadataCallbacks();

        // the cast picks the points-detection overload, the listener implements two callback types
        metadataCallbacks.setPointsDetectionCallback(new PointsDetectionListener());

        metadataCallbacks.setFirstSideRecognitionCallback(new com.microblink.metadata.recognition.FirstSideRecognitionCallback() {
            @Override
            public void onFirstSideRecognitionFinished() {
                // Calls pauseScanning() before finishScan, the same order onScanningDone uses.
                recognizerView.pauseScanning();
                AppConfig.scannerTestProcessor.processFrame(XScannerV2TestActivity.this);
            }
        });

        this.recognizerView.setMetadataCallbacks(metadataCallbacks);
    }

    /**
     * Unlike the two OCR bypasses below, this only calls the test scanner's bypassHologram and
     * does not call recognizerView.pauseScanning().
     */
    protected void bypassHologramScan() {
        AppConfig.scannerTestProcessor.restartScan();
    }

    /**
     * Calls pauseScanning(), marks the OCR checks complete, then deploys the test scanner with this activity.
     * The timeout variant below differs only in calling timeoutOcrChecks.
     */
    protected void bypassOCRChecksCompleteDeployScanner() {
         this.recognizerView.pauseScanning();
        AppConfig.scannerTestProcessor.markCloseByUser();
        AppConfig.scannerTestProcessor.startScan(this);
    }

    protected void bypassOCRChecksTimeoutDeployScanner() {
        this.recognizerView.pauseScanning();
        AppConfig.scannerTestProcessor.markTimeout();
        AppConfig.scannerTestProcessor.startScan(this);
    }

    /**
     * Must run after onCreate, because it uses recognizerView. It adds the subclass's view, then
     * creates both overlays and adds them, which enables PointsDetectionListener. A second call
     * replaces both overlay fields.
     */
    protected void addChildView(View childView) {
        this.recognizerView.addChildView(childView, false);
        this.viewfinderOverlay = new com.microblink.view.viewfinder.points.PointSetView(this, null,
                this.recognizerView.getHostScreenOrientation(), 7,
                getResources().getColor(R.color.mb_mrz_point_color));
        this.recognizerView.addChildView(this.viewfinderOverlay, false);
        this.ocrOverlay = new com.microblink.view.ocrResult.OcrResultDotsView(this,
                this.recognizerView.getHostScreenOrientation(),
                this.recognizerView.getInitialOrientation());
        // The OCR overlay is registered with the view itself, and its own View is added
        // separately.
        this.recognizerView.addOrientationChangeListener(this.ocrOverlay);
        this.recognizerView.addChildView(this.ocrOverlay.getView(), false);
    }

    @Override
    protected void onDestroy() {
        // destroy() runs after the superclass call. Nothing recreates the view later, since
        // create() runs only in onCreate.
        super.onDestroy();
        this.recognizerView.destroy();
    }

    /**
     * Dismisses the loading dialog, closes the upload progress and processing dialogs, and pauses the view,
     * then drops the player reference. A player whose playback finishes while the field is null is
     * released by its completion listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LoadingDialog.dismiss();
        ImageCache.hideProgress();
        ProcessingDialog.stop();
        this.recognizerView.pause();
        if (scanSound != null) {
            if (!scanSound.isPlaying()) scanSound.release();
            scanSound = null;
        }
    }

    /**
     * Creates a new player on a resume after onPause cleared it; the first resume keeps the one
     * onCreate built. A null result from MediaPlayer.create is tolerated by the playback null
     * checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.recognizerView.resume();
        if (scanSound == null) scanSound =  MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    /**
     * Starts the test scanner before the view on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppConfig.scannerTestProcessor.updateProgress();
        this.recognizerView.start();
    }

    /**
     * Repeats onPause's cleanup, then stops the view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LoadingDialog.dismiss();
        ImageCache.hideProgress();
        ProcessingDialog.stop();
        this.recognizerView.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.recognizerView.changeConfiguration(newConfig);
    }


    /**
     * Bridges the test scanner to subclass hooks. runOnUiThread runs a hook at once when already
     * on the UI thread and otherwise queues it there.
     */
    private final ProgressIndicator scanEventListener = new ProgressIndicator() {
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
        public void onFramesScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasScannedFrames();
                }
            });
        }

        @Override
        public void onStartScanFrames() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanFrames();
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
        public void onStartScanBack() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanBack();
                }
            });
        }

        // Beeps only when a player exists. The completion listener releases mp only if the field
        // is null when playback ends, for example after onPause ran during the beep. If onResume
        // has assigned a new player by then, mp is not released here.
        @Override
        public void onHologramScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanSound != null) {
                        scanSound.start();
                        scanSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (scanSound == null) mp.release();
                            }
                        });
                    }
                    hasScanHologram();
                }
            });
        }

        // Resumes the view getStateDelay() milliseconds after the call. With the default, a call
        // at time t resumes at about t + 1500 ms, and resetState is passed to resumeScanning unchanged.
        @Override
        public void onResumeScanning(final boolean resetState) {
            // The handler uses the main looper whatever thread calls this, so the inner
            // runOnUiThread runs its body immediately.
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recognizerView.resumeScanning(resetState);
                        }
                    });
                }
            }, getStateDelay());
        }

        @Override
        public void onProgress(final double completedState) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanningProgress(completedState);
                }
            });
        }

        // Closes the activity directly, without posting to the UI thread.
        @Override
        public void onFinish() {
            finish();
        }

        // Rebuilds the bundle from the test scanner's current recognizers, keeping the same
        // frameGrabber, and hands the new bundle to the running view.
        @Override
        public void onReconfigure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerTestProcessor.getRecognizer(), frameGrabber);
                    recognizerBundle.setFrameQualityEstimationMode(recognitionMode);
                    recognizerView.reconfigureRecognizers(recognizerBundle);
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

        // Beeps first, under the same release rule as onHologramScanned, then passes the bitmap to
        // hasScanBack.
        @Override
        public void onBackScanned(final Bitmap bitmap) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanSound != null) {
                        scanSound.start();
                        scanSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (scanSound == null) mp.release();
                            }
                        });
                    }
                    hasScanBack(bitmap);
                }
            });
        }
    };

    /**
     * Every camera event is ignored, including errors and a denied camera permission.
     */
    private final CameraEventsListener cameraEventsListener = new CameraEventsListener() {
        @Override
        public void onAutofocusFailed() {
        }

        @Override
        public void onAutofocusStarted(Rect[] areas) {
        }

        @Override
        public void onAutofocusStopped(Rect[] areas) {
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
        public void onCameraPermissionDenied() {
        }
    };

    /**
     * Only SUCCESSFUL and PARTIAL end the scan. Any other type leaves the view as it is.
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {

        @Override
        public void onScanningDone(com.microblink.recognition.RecognitionSuccessType recognitionSuccessType) {
            if (recognitionSuccessType == com.microblink.recognition.RecognitionSuccessType.SUCCESSFUL || recognitionSuccessType == com.microblink.recognition.RecognitionSuccessType.PARTIAL) {
                recognizerView.pauseScanning();
                AppConfig.scannerTestProcessor.processFrame(XScannerV2TestActivity.this);
            }
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {
            // Logged under the XScannerV2Activity tag. The activity stays open and the test
            // scanner is not told.
            Log.e("XScannerV2Activity", "onUnrecoverableError: ", throwable);
        }
    };

    /**
     * an object which will receive callbacks from frame grabber recognizer
     */
    private final com.microblink.entities.recognizers.framegrabber.FrameCallback frameGrabberCallback = new com.microblink.entities.recognizers.framegrabber.FrameCallback() {
        // Parcelable stubs: it reports no special contents, and writeToParcel writes nothing.
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
        // Runs for each frame the frame grabber delivers and passes decodableImage.convertToBitmap() to the test
        // scanner's addDebugImage. The luminance and fromCreateMethod arguments are not used.
        @Override
        public void onFrameAvailable(Image decodableImage, boolean fromCreateMethod, double averageLuminance) {
            AppConfig.scannerTestProcessor.setDebugImage(decodableImage.convertToBitmap());
        }
    };

    /**
     * Read from AppConfig.scannerTestProcessor on every call rather than cached.
     */
    protected CardConfig getCardConfig() {
        return AppConfig.scannerTestProcessor.getConfig();
    }


    private class PointsDetectionListener implements com.microblink.metadata.detection.points.PointsDetectionCallback, com.microblink.metadata.detection.FailedDetectionCallback {
        @Override
        public void onDetectionFailed() {
        }

        /**
         * Routes each detection by type: MRTD_DETECTION goes to the viewfinder and OCR_RESULT to
         * the OCR overlay, while the other overlay is cleared. For example, an MRTD_DETECTION sets
         * the viewfinder's points and clears ocrOverlay.
         */
        @Override
        public void onPointsDetection(DisplayablePointsDetection displayablePointsDetection) {
            if (viewfinderOverlay != null) {
                if (displayablePointsDetection.getPointsType() == com.microblink.metadata.detection.points.PointsType.MRTD_DETECTION) {
                    viewfinderOverlay.setDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    viewfinderOverlay.clearDisplayedContent();
                }
            }
            if (ocrOverlay != null) {
                if (displayablePointsDetection.getPointsType() == com.microblink.metadata.detection.points.PointsType.OCR_RESULT) {
                    ocrOverlay.addDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    ocrOverlay.clearDisplayedContent();
                }
            }
        }
    }
}
