/*
 * Stand-in for the OCR library's recognizer bundle: the recognizers a RecognizerRunnerView runs
 * on each frame, and how frame quality is estimated (a(b_3); automatic by default).
 */
package com.microblink.entities.recognizers;

public class RecognizerBundle {

    private final Recognizer<?>[] recognizers;
    private b_3 frameQualityEstimationMode = b_3.AUTOMATIC;

    public RecognizerBundle(Recognizer<?>... recognizers) {
        this.recognizers = recognizers;
    }

    /** setFrameQualityEstimationMode */
    public void a(b_3 mode) {
        frameQualityEstimationMode = mode;
    }

    public Recognizer<?>[] getRecognizers() {
        return recognizers.clone();
    }

    /** The frame quality estimation mode (FrameQualityEstimationMode). */
    public enum b_3 {
        AUTOMATIC,
        ALWAYS_ON,
        ALWAYS_OFF
    }
}
