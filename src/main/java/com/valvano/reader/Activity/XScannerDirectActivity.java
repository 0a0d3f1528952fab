/*
 * Feeds camera preview frames from an XCameraDirectPreview straight into a recognizer obtained
 * from RecognizerRunner.getSingletonInstance(). A frame goes to the recognizer only while the recognizer reports READY. A result
 * that is not UNSUCCESSFUL triggers AppConfig.scannerProcessor.processResult once, and the scanAllowed gate
 * then stays closed until the scanner calls onResumeScanning. Scan events arrive through
 * scanStateListener and are moved to the UI thread for the abstract hooks. A reconfiguration
 * closes the gate, rebuilds the bundle from AppConfig.scannerProcessor.getRecognizer() and initialises
 * the recognizer again with it.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.microblink.image.Image;
import com.microblink.image.ImageBuilder;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.Camera.XCameraDirectPreview;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import app.scanner.AppConfig;
import ui.ScanOverlay;

public abstract class XScannerDirectActivity extends Activity {
    /**
     * Rebuilt by onReconfigureRecognizer, and the recognizer is then initialised again with the
     * new instance.
     */
    private com.microblink.entities.recognizers.RecognizerBundle recognizerBundle;
    private com.microblink.directApi.RecognizerRunner recognizer;
    private MediaPlayer scanSound = null;
    /**
     * Gate for result handling. The first accepted result and onReconfigureRecognizer clear it,
     * and only onResumeScanning sets it again.
     */
    private boolean scanAllowed = true;

    private final ScanOverlay scanStateListener = new ScanOverlay() {
        private void playScanSound() {
            if (scanSound != null) {
                scanSound.start();
                scanSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releases the finished player only if the field is null at that point;
                        // otherwise the player is kept for reuse.
                        if (scanSound == null) mp.release();
                    }
                });
            }
        }

        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onProgress(final double progress) {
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
            Log.w("XScannerDirectActivity", "resumeDocumentScanning: Resume");
            // Resuming only reopens the gate. The preview callback never checks scanAllowed, so
            // recognition keeps running while the gate is closed and only processResult is held
            // back.
            scanAllowed = true;
        }

        @Override
        public void onHologramScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playScanSound();
                    hasScanHologram();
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
        public void onReconfigureRecognizer() {
            // The gate closes at once on the calling thread, so results that arrive before the
            // UI-thread rebuild finishes are ignored.
            scanAllowed = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerProcessor.getRecognizer());

                    recognizerBundle.setFrameQualityEstimationMode(com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC);

                    // With a recognizer present, terminate() and resetRecognitionState() run on it
                    // before initialize gets the new bundle and the same error listener, followed by
                    // restartPreview(); with none, only the bundle is replaced.
                    if (recognizer != null) {
                        recognizer.terminate();
                        recognizer.resetRecognitionState();
                        recognizer.initialize(XScannerDirectActivity.this, recognizerBundle, recognizerErrorListener);
                        cameraPreview.restartPreview();
                        Log.w("XScannerDirectActivity", "reconfigureRecognizerConfig: Reconfigured");
                    }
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
        public void onStartOcrScan() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startScanOcr();
                }
            });
        }

        // Separate from onReconfigureRecognizer: this only calls the subclass hook
        // reconfigureRecognizer and rebuilds nothing itself.
        @Override
        public void onReconfigurationRequested() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reconfigureRecognizer();
                }
            });
        }

        @Override
        public void onScanningComplete() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playScanSound();
                    showScanningComplete();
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
        public void onFramesScanned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasScannedFrames();
                }
            });
        }
    };

    private final com.microblink.directApi.DirectApiErrorListener recognizerErrorListener = new com.microblink.directApi.DirectApiErrorListener() {
        @Override
        public void onRecognizerError(Throwable t) {
            // Any recognizer error ends the activity after it is logged.
            Log.e("XScannerDirectActivity", "Direct API onRecognizerError: ", t);
            finish();
        }
    };

    private XCameraDirectPreview cameraPreview;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // This switch only logs the current state and does not change what happens to the
            // frame.
            switch (recognizer.getCurrentState()) {
                case READY:
                    Log.w("XScannerDirectActivity", "onPreviewFrame: READY");
                    break;
                case WORKING:
                    Log.w("XScannerDirectActivity", "onPreviewFrame: WORKING");
                    break;
                case OFFLINE:
                    Log.w("XScannerDirectActivity", "onPreviewFrame: OFFLINE");
                    break;
            }

            Camera.Size sizeOfPreviewFrame = cameraPreview.getBestSize();

            // only hand the frame to the recognizer when it is ready, otherwise reuse the buffer
            if (recognizer.getCurrentState() == com.microblink.directApi.RecognizerRunner.State.READY &&
                    cameraPreview != null) {
                // The frame is wrapped using the preview size from getBestSize() and portrait
                // orientation, and its buffer is not handed back on this path.
                Image image = ImageBuilder.buildImageFromCamera1NV21Frame(data, sizeOfPreviewFrame.width,
                        sizeOfPreviewFrame.height, com.microblink.hardware.orientation.Orientation.ORIENTATION_PORTRAIT, null);
                recognizer.recognizeImage(image, false, recognizerResultListener);
            } else {
                // addCallbackBuffer gives the buffer back for the camera to reuse, so a frame that
                // arrives while the recognizer is WORKING or OFFLINE is dropped.
                camera.addCallbackBuffer(data);
            }
        }
    };

    private final ScanResultListener recognizerResultListener = new ScanResultListener() {

        @Override
        public void onScanningDone(com.microblink.recognition.RecognitionSuccessType state) {
            // Every state except UNSUCCESSFUL counts as a result, so PARTIAL as well as SUCCESSFUL
            // reaches processResult.
            if (state != com.microblink.recognition.RecognitionSuccessType.UNSUCCESSFUL) {
                if(scanAllowed) {
                    // Closing the gate before processResult means a result from the next frame is
                    // ignored until onResumeScanning reopens it.
                    scanAllowed = false;

                    AppConfig.scannerProcessor.processNextStep(XScannerDirectActivity.this);
                }

            } else {
                // A failed recognition asks the preview for the next frame and leaves the gate as it was.
                cameraPreview.requestNextFrame();
            }
        }

        @Override
        public void onUnrecoverableError(Throwable throwable) {

        }
    };

    /**
     * Called on the UI thread, after the scan sound, when the scanner reports onScanningComplete.
     */
    protected abstract void showScanningComplete();

    protected abstract void scanningProgress(double progressRatio);

    protected abstract void hasScanBack(Bitmap dewarpedBitmapRaw);

    protected abstract void hasScanHologram();

    protected abstract void hasScanFront(Bitmap dewarpedBitmapRaw);

    protected abstract void startScanBack();

    /**
     * Invoked on the UI thread for onReconfigurationRequested; the bundle rebuild in
     * onReconfigureRecognizer never calls it.
     */
    protected abstract void reconfigureRecognizer();

    protected abstract void startScanFrames();

    protected abstract void startScanHologram();

    protected abstract void startScanFront();

    protected abstract void startScanOcr();

    protected abstract void hasScannedFrames();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xscanner_direct);
        cameraPreview = findViewById(R.id.scanner_surface_view);
        scanSound = MediaPlayer.create(this, ValvanoSDK.ScanningSound);

        // The bundle is built and the recognizer is obtained and initialised before the preview
        // callback is attached, so recognizer is never null when the callback calls
        // recognizer.getCurrentState().
        recognizerBundle = new com.microblink.entities.recognizers.RecognizerBundle(AppConfig.scannerProcessor.getRecognizer());

        recognizerBundle.setFrameQualityEstimationMode(com.microblink.entities.recognizers.RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC);
        recognizer = com.microblink.directApi.RecognizerRunner.getSingletonInstance();
        recognizer.initialize(this, recognizerBundle, recognizerErrorListener);
        cameraPreview.setPreviewCallback(previewCallback);
        cameraPreview.openCamera(0);
        // The state listener is registered last, after the recognizer it may reconfigure exists.
        AppConfig.scannerProcessor.setOverlay(this.scanStateListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If startPreview() returns false, the activity logs and finishes instead of staying
        // open.
        if (!cameraPreview.startPreview()) {
            Log.w("XScannerDirectActivity", "onResume: Unable to Start Camera");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.stopPreview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // AppConfig.scannerProcessor.updateOverlay() runs on every start, before onResume checks the camera.
        AppConfig.scannerProcessor.updateOverlay();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // recognizer.terminate() is guarded by a null check, and releaseCamera() runs after it.
        if (recognizer != null) {
            recognizer.terminate();
        }

        cameraPreview.releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An idle player is released with the screen; one still playing is released by
        // playScanSound's completion listener once the field is cleared.
        if (scanSound != null) {
            if (!scanSound.isPlaying()) scanSound.release();
            scanSound = null;
        }
    }
}
