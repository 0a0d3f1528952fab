/*
 * Stand-in for the OCR library's direct API (RecognizerRunner): one shared runner that reads
 * images the app hands it with a recognizer bundle. It is OFFLINE until a(context, bundle,
 * listener) readies it, WORKING while it reads an image and READY otherwise; b() makes its
 * recognizers forget what they read and c() takes it offline. An image is read as the engine
 * stand-in reads the document it shows; the listener always hears the outcome.
 */
package com.microblink.b;

import android.content.Context;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.image.Image;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.ScanResultListener;

public final class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private RecognizerBundle bundle;
    private c_2 state = c_2.OFFLINE;

    private b_2() {
    }

    /** getSingletonInstance */
    public static b_2 d() {
        return INSTANCE;
    }

    /** initialize */
    public void a(Context context, RecognizerBundle recognizerBundle, a_2 errorListener) {
        if (state != c_2.OFFLINE) {
            errorListener.onRecognizerError(new IllegalStateException("The recognizer runner is already initialised"));
            return;
        }
        bundle = recognizerBundle;
        state = c_2.READY;
    }

    /** getCurrentState */
    public c_2 a() {
        return state;
    }

    /** recognizeImage */
    public void a(Image image, boolean isVideoFrame, ScanResultListener listener) {
        if (state != c_2.READY) {
            listener.onUnrecoverableError(new IllegalStateException("The recognizer runner is " + state));
            return;
        }
        state = c_2.WORKING;
        ScannedDocument document = image.getDocument();
        RecognitionSuccessType outcome = document == null ? RecognitionSuccessType.UNSUCCESSFUL : Engine.read(bundle.getRecognizers(), document);
        state = c_2.READY;
        listener.onScanningDone(outcome);
    }

    /** resetRecognitionState */
    public void b() {
        if (bundle != null) {
            Engine.forget(bundle.getRecognizers());
        }
    }

    /** terminate */
    public void c() {
        state = c_2.OFFLINE;
    }

    /** The runner's state (State). */
    public enum c_2 {
        READY,
        WORKING,
        OFFLINE
    }
}
