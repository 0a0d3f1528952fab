/*
 * Stand-in for the OCR library's camera scanning view: a real view that holds the screen's child
 * views (addChildView), takes the recognizer bundle, the scan listener and the activity's
 * lifecycle calls. There is no camera: a test or a try presents each frame as a ScannedDocument
 * (present), and while the view is resumed and scanning, every recognizer of the bundle reads it
 * as the engine would; when one has read its document (or one side of it) the listener hears
 * onScanningDone and scanning pauses until resumeScanning.
 */
package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.recognition.RecognitionSuccessType;

public class RecognizerRunnerView extends FrameLayout {

    private RecognizerBundle bundle = new RecognizerBundle();
    private ScanResultListener scanResultListener;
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

    public void create() {
        if (created) {
            throw new IllegalStateException("create() was already called");
        }
        created = true;
    }

    public void start() {
        requireCreated();
    }

    public void resume() {
        requireCreated();
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void stop() {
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
            for (Recognizer<?> recognizer : bundle.getRecognizers()) {
                Engine.clear(recognizer.getResult().getNativeResultContext());
            }
        }
    }

    public void reconfigureRecognizers(RecognizerBundle recognizerBundle) {
        bundle = recognizerBundle;
    }

    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    public void changeConfiguration(Configuration configuration) {
        dispatchConfigurationChanged(configuration);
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
        RecognitionSuccessType outcome = RecognitionSuccessType.UNSUCCESSFUL;
        try {
            for (Recognizer<?> recognizer : bundle.getRecognizers()) {
                recognizer.recognize(document);
                Recognizer.Result.State state = recognizer.getResult().j();
                if (state == Recognizer.Result.State.Valid) {
                    outcome = RecognitionSuccessType.SUCCESSFUL;
                } else if (state == Recognizer.Result.State.StageValid && outcome == RecognitionSuccessType.UNSUCCESSFUL) {
                    outcome = RecognitionSuccessType.PARTIAL;
                }
            }
        } catch (RuntimeException e) {
            if (scanResultListener != null) {
                scanResultListener.onUnrecoverableError(e);
            }
            return true;
        }
        if (outcome != RecognitionSuccessType.UNSUCCESSFUL) {
            scanningPaused = true;
            if (scanResultListener != null) {
                scanResultListener.onScanningDone(outcome);
            }
        }
        return true;
    }

    private void requireCreated() {
        if (!created) {
            throw new IllegalStateException("create() must be called first");
        }
    }
}
