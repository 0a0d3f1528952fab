/*
 * Stand-in for the OCR library's recognizer bundle: the recognizers a RecognizerRunnerView runs
 * on each frame, and how frame quality is estimated (setFrameQualityEstimationMode; automatic by default).
 */
package com.microblink.entities.recognizers;

public class RecognizerBundle {

    private final Recognizer<?>[] recognizers;
    private FrameQualityEstimationMode frameQualityEstimationMode = FrameQualityEstimationMode.AUTOMATIC;

    public RecognizerBundle(Recognizer<?>... recognizers) {
        this.recognizers = recognizers;
    }

    public void setFrameQualityEstimationMode(FrameQualityEstimationMode mode) {
        frameQualityEstimationMode = mode;
    }

    public Recognizer<?>[] getRecognizers() {
        return recognizers.clone();
    }

    /** The frame quality estimation mode. */
    public enum FrameQualityEstimationMode {
        AUTOMATIC,
        ALWAYS_ON,
        ALWAYS_OFF
    }
}
