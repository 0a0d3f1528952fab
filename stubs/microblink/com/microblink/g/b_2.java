/*
 * Stand-in for the OCR library's metadata callbacks of a RecognizerRunnerView: where detected
 * points and the first side of a two-side document are reported.
 */
package com.microblink.g;

public class b_2 {

    private com.microblink.metadata.detection.points.a_2 pointsDetectionCallback;
    private com.microblink.g.g.a_2 firstSideRecognitionCallback;

    /** setPointsDetectionCallback */
    public void a(com.microblink.metadata.detection.points.a_2 callback) {
        pointsDetectionCallback = callback;
    }

    /** setFirstSideRecognitionCallback */
    public void a(com.microblink.g.g.a_2 callback) {
        firstSideRecognitionCallback = callback;
    }

    public com.microblink.metadata.detection.points.a_2 getPointsDetectionCallback() {
        return pointsDetectionCallback;
    }

    public com.microblink.g.g.a_2 getFirstSideRecognitionCallback() {
        return firstSideRecognitionCallback;
    }
}
