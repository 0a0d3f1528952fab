/*
 * Runs a camera scanning screen for card documents, with the stage flow driven by the shared
 * AppConfig.scannerV2Processor object. onCreate builds a recognizer bundle from the scanner's recognizers
 * plus a frame grabber, configures the RecognizerRunnerView, and registers result, camera,
 * metadata and stage listeners. The scanner reports each stage through the ProgressIndicator
 * field, which forwards it to the UI thread and calls an abstract hook that a subclass implements
 * to update its screen. A successful or partial result, or a finished first side, hands control
 * back through finishScan. The two overlays stay null until the subclass calls addChildView, and
 * the points listener skips them until then.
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
import image.BitmapUtils;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;

public abstract class XScannerV2Activity extends Activity {
    private RecognizerRunnerView recognizerView;
    private FrameGrabberRecognizer frameGrabber;
    /**
     * Replaced wholesale by onReconfigure, so it always refers to the bundle most recently handed
     * to the view.
     */
    private com.microblink.entities.recognizers.RecognizerBundle recognizerBundle;
    /**
     * onPause releases this beep player and sets it to null, and onResume creates a new one. Every
     * playback site checks for null first.
     */
    private MediaPlayer scanSound = null;
    /**
     * Created only in addChildView, like ocrOverlay below. Until then both are null and
     * PointsDetectionListener leaves them alone.
     */
    private com.microblink.view.viewfinder.points.PointSetView viewfinderOverlay;
    private com.microblink.view.ocrResult.OcrResultDotsView ocrOverlay;
    private int scanStateCounter = 0;
    /**
     * Mode applied to bundles rebuilt by onReconfigure. onCreate passes the same AUTOMATIC value
     * directly.
     */
    private static final com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode recognitionMode = com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    /**
     * Delay in milliseconds before onResumeScanning resumes the view. With the default of 1500, a
     * resume request takes effect about 1.5 seconds later. Subclasses may override it.
     */
    protected long getStateDelay() {
        return 1500L;
    }

    /**
     * The stage hooks below are called only from scanEventListener, always through runOnUiThread,
     * so implementations may update views directly.
     */
    protected abstract void startScanFront();

    protected abstract void startScanBack();

    protected abstract void startScanHologram();

    protected abstract void startScanFrames();

    /**
     * Receives the value from ProgressIndicator.onProgress unchanged. Its range is whatever the
     * scanner reports.
     */
    protected abstract void scanningProgress(double progress);

    /**
     * Receives the bitmap from onFrontScanned as is. Unlike the back side, no beep plays before
     * it.
     */
    protected abstract void hasScanFront(Bitmap data);

    protected abstract void hasScanBack(Bitmap data);

    protected abstract void hasScanHologram();

    protected abstract void hasScannedFrames();

    public XScannerV2Activity() {
    }

    /**
     * Order matters here. The content view must be inflated before findViewById, and the bundle,
     * listeners and view settings are all applied before create(). The scanner's stage listener is
     * attached last, once the view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_xscanner);
        this.recognizerView = findViewById(R.id.scanner_recognizer_view);
        // frameGrabberCallback is a field initializer, so it is already assigned when onCreate
        // runs.
        this.frameGrabber = new FrameGrabberRecognizer(this.frameGrabberCallback);
        // onPause releases this player, and the next onResume builds a new one for the same sound.
        this.scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
        AppConfig.scannerV2Processor.appendDebugLog("Initial Recognizer Configuration Setup");
        // The frame grabber joins the scanner's recognizers in the same bundle, which is how
        // camera frames reach frameGrabberCallback.onFrameAvailable.
        recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerV2Processor.getRecognizer(), frameGrabber);
        recognizerBundle.setFrameQualityEstimationMode(com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC);
        AppConfig.scannerV2Processor.appendDebugLog(String.format("Initial Recognizer configured %s", recognizerBundle.getRecognizers().length));
        this.recognizerView.setRecognizerBundle(recognizerBundle);
        this.recognizerView.setScanResultListener(this.scanResultListener);
        this.recognizerView.setCameraEventsListener(this.cameraEventsListener);
        // A card config flagged as high-res selects the highest available video resolution.
        // Otherwise the default preset is used.
        this.recognizerView.setVideoResolutionPreset(
                AppConfig.scannerV2Processor.getConfig().isHighRes() ?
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
        // Metadata callbacks are registered here, before create(), like the rest of the view
        // setup.
        this.setupMetadataCallbacks();
        this.recognizerView.create();
        // From here on the scanner may call scanEventListener, and every hook it reaches is passed
        // to the UI thread.
        AppConfig.scannerV2Processor.setProgressListener(scanEventListener);
    }

    /**
     * Builds one metadata callback holder with two listeners: point detections feed the overlays,
     * and first-side completion ends the scan.
     */
    private void setupMetadataCallbacks() {
        final com.microblink.metadata.MetadataCallbacks metadataCallbacks = new com.microblink.metadata.MetadataCallbacks();

        // the cast picks the points-detection overload, the listener implements two callback types
        metadataCallbacks.setPointsDetectionCallback(new PointsDetectionListener());
        metadataCallbacks.setFirstSideRecognitionCallback(new com.microblink.metadata.recognition.FirstSideRecognitionCallback() {
            @Override
            public void onFirstSideRecognitionFinished() {
                AppConfig.scannerV2Processor.appendDebugLog("recognizerRunnerViewController Returned First Side Scanning");
                // Calls pauseScanning() before finishScan, the same order onScanningDone uses on success.
                recognizerView.pauseScanning();
                AppConfig.scannerV2Processor.processNextStep(XScannerV2Activity.this);
            }
        });


        this.recognizerView.setMetadataCallbacks(metadataCallbacks);
    }

    /**
     * Lets a subclass skip the hologram stage. recognizerView.pauseScanning() is called before the scanner is
     * told to bypass it.
     */
    protected void bypassHologramScan() {
        AppConfig.scannerV2Processor.appendDebugLog("Recognizer was paused for Bypassing Hologram Checks");
         this.recognizerView.pauseScanning();
        AppConfig.scannerV2Processor.resetScan();
    }

    /**
     * Lets a subclass skip the OCR checks. After pauseScanning(), this activity is passed to the scanner's
     * deployScanner.
     */
    protected void bypassOCRChecksCompleteDeployScanner() {
        AppConfig.scannerV2Processor.appendDebugLog("Recognizer was paused for Bypassing OCR Checks");
        this.recognizerView.pauseScanning();
        AppConfig.scannerV2Processor.finishScan(this);
    }

    /**
     * Must run after onCreate, because it uses recognizerView. It adds the subclass's view, then
     * builds and adds the viewfinder and OCR overlays, which makes them available to
     * PointsDetectionListener. Calling it again adds the child view again and replaces both
     * overlay fields.
     */
    protected void addChildView(View childView) {
        this.recognizerView.addChildView(childView, false);
        this.viewfinderOverlay = new com.microblink.view.viewfinder.points.PointSetView(this, null,
                this.recognizerView.getHostScreenOrientation(), 7,
                getResources().getColor(R.color.mb_mrz_point_color));
        this.recognizerView.addChildView(this.viewfinderOverlay, false);

        this.ocrOverlay = new com.microblink.view.ocrResult.OcrResultDotsView(this,
                this.recognizerView.getHostScreenOrientation(),
                this.recognizerView.getInitialOrientation()
        );
        // The OCR overlay is registered with the view itself, and its own View is added
        // separately.
        this.recognizerView.addOrientationChangeListener(this.ocrOverlay);
        this.recognizerView.addChildView(this.ocrOverlay.getView(), false);
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed after the superclass call and is never recreated, because create()
        // runs only in onCreate.
        super.onDestroy();
        this.recognizerView.destroy();
    }

    /**
     * Dismisses the loading dialog, closes the upload progress and processing dialogs, then pauses the view.
     * The player is released and set to null so no beep can start while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LoadingDialog.dismiss();
        ImageCache.hideProgress();
        ProcessingDialog.stop();
        this.recognizerView.pause();
        if (scanSound != null) {
            scanSound.release();
            scanSound = null;
        }
    }

    /**
     * A new player is needed on a resume after onPause released the previous one; the first resume
     * keeps the one onCreate built. MediaPlayer.create returns null on failure, which the null
     * checks at the playback sites tolerate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.recognizerView.resume();
        if (scanSound == null) scanSound =  MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    /**
     * The scanner is started before the view, on every start, including a return from the
     * background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppConfig.scannerV2Processor.updateProgress();
        this.recognizerView.start();
    }

    /**
     * Repeats onPause's cleanup, then stops the view. onStart later restarts both the scanner and
     * the view.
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
     * Bridges the scanner to the subclass. Each stage callback posts its hook with runOnUiThread,
     * which runs at once when already on the UI thread and otherwise queues the hook there.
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

        // The beep plays only when a player exists, that is, between onResume and onPause. The
        // completion listener does nothing.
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
                            }
                        });
                    }
                    hasScanHologram();
                }
            });
        }

        // Resumes the view after getStateDelay(). With the default, a call at time t resumes at
        // about t + 1500 ms. resetState is passed to resumeScanning unchanged.
        @Override
        public void onResumeScanning(final boolean resetState) {
            // The handler is bound to the main looper whatever thread calls this, so the inner
            // runOnUiThread runs its body immediately.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.scannerV2Processor.appendDebugLog(String.format("Recognizer Resume Scanning with Reset State %s", resetState ? "True" : "False"));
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

        // Rebuilds the bundle from the scanner's current recognizers, reusing the same
        // frameGrabber so debug frames keep flowing, and hands the new bundle to the running view.
        @Override
        public void onReconfigure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppConfig.scannerV2Processor.appendDebugLog("Reconfiguring Recognizer");
                    recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerV2Processor.getRecognizer(), frameGrabber);
                    recognizerBundle.setFrameQualityEstimationMode(recognitionMode);
                    AppConfig.scannerV2Processor.appendDebugLog(String.format("Reconfigured Recognizers %s", recognizerBundle.getRecognizers().length));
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

        // Plays the beep, when a player exists, before calling hasScanBack.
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
                            }
                        });
                    }
                    hasScanBack(bitmap);
                }
            });
        }

    };

    /**
     * Every camera event is ignored, including onError and onCameraPermissionDenied, so camera
     * failures get no reaction from this class.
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
     * Only SUCCESSFUL and PARTIAL end the scan. Any other success type is only logged, and the
     * view is left as it is.
     */
    private final ScanResultListener scanResultListener = new ScanResultListener() {

        @Override
        public void onScanningDone(com.microblink.recognition.RecognitionSuccessType recognitionSuccessType) {
            AppConfig.scannerV2Processor.appendDebugLog(String.format("onScanningDone returned with SuccessType %s", recognitionSuccessType));
            if (recognitionSuccessType == com.microblink.recognition.RecognitionSuccessType.SUCCESSFUL || recognitionSuccessType == com.microblink.recognition.RecognitionSuccessType.PARTIAL) {
                recognizerView.pauseScanning();
                AppConfig.scannerV2Processor.processNextStep(XScannerV2Activity.this);
            }
        }

        // The error is only logged. The activity stays open and nothing is passed to the scanner.
        @Override
        public void onUnrecoverableError(Throwable throwable) {
            AppConfig.scannerV2Processor.appendDebugLog(String.format("onUnrecoverableError returned with Error %s", BitmapUtils.describeException(throwable)));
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

        // Runs for each frame the frame grabber delivers, logging it and passing
        // decodableImage.convertToBitmap() to addDebugImage. The luminance and fromCreateMethod arguments are
        // not used.
        @Override
        public void onFrameAvailable(Image decodableImage, boolean fromCreateMethod, double averageLuminance) {
            AppConfig.scannerV2Processor.appendDebugLog("Debug Image Added");
            AppConfig.scannerV2Processor.setBitmap(decodableImage.convertToBitmap());
        }
    };

    /**
     * Read from AppConfig.scannerV2Processor on every call rather than cached, so it reflects the scanner's
     * current config.
     */
    protected CardConfig getCardConfig() {
        return AppConfig.scannerV2Processor.getConfig();
    }

    /**
     * Implements both callback interfaces, but setupMetadataCallbacks registers it only through
     * the points-detection cast.
     */
    private class PointsDetectionListener implements com.microblink.metadata.detection.points.PointsDetectionCallback, com.microblink.metadata.detection.FailedDetectionCallback {
        @Override
        public void onDetectionFailed() {
        }

        /**
         * Each detection reaches at most one overlay: MRTD_DETECTION goes to the viewfinder and
         * OCR_RESULT to the OCR overlay, while the other overlay is cleared instead. For example, an
         * OCR_RESULT detection clears viewfinderOverlay and adds the detection to ocrOverlay.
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
