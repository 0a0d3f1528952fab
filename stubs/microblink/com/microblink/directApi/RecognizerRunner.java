/*
 * Stand-in for the OCR library's direct API (RecognizerRunner): one shared runner that reads
 * images the app hands it with a recognizer bundle. It is OFFLINE until initialize(context,
 * bundle, listener) readies it, WORKING while it reads an image and READY otherwise;
 * resetRecognitionState() makes its recognizers forget what they read and terminate() takes it
 * offline. An image is read as the engine stand-in reads the document it shows; the listener
 * always hears the outcome.
 */
package com.microblink.directApi;

import android.content.Context;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.image.Image;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.ScanResultListener;

public final class RecognizerRunner {

    private static final RecognizerRunner INSTANCE = new RecognizerRunner();

    private RecognizerBundle bundle;
    private State state = State.OFFLINE;

    private RecognizerRunner() {
    }

    public static RecognizerRunner getSingletonInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, RecognizerBundle recognizerBundle, DirectApiErrorListener errorListener) {
        if (state != State.OFFLINE) {
            errorListener.onRecognizerError(new IllegalStateException("The recognizer runner is already initialised"));
            return;
        }
        bundle = recognizerBundle;
        state = State.READY;
    }

    public State getCurrentState() {
        return state;
    }

    public void recognizeImage(Image image, boolean isVideoFrame, ScanResultListener listener) {
        if (state != State.READY) {
            listener.onUnrecoverableError(new IllegalStateException("The recognizer runner is " + state));
            return;
        }
        state = State.WORKING;
        ScannedDocument document = image.getDocument();
        RecognitionSuccessType outcome = document == null ? RecognitionSuccessType.UNSUCCESSFUL : Engine.read(bundle.getRecognizers(), document);
        state = State.READY;
        listener.onScanningDone(outcome);
    }

    public void resetRecognitionState() {
        if (bundle != null) {
            Engine.forget(bundle.getRecognizers());
        }
    }

    public void terminate() {
        state = State.OFFLINE;
    }

    /** The runner's state (State). */
    public enum State {
        READY,
        WORKING,
        OFFLINE
    }
}
