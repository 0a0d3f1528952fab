/*
 * Stand-in for the OCR library's metadata callbacks of a RecognizerRunnerView: where detected
 * points and the first side of a two-side document are reported.
 */
package com.microblink.metadata;

public class MetadataCallbacks {

    private com.microblink.metadata.detection.points.PointsDetectionCallback pointsDetectionCallback;
    private com.microblink.metadata.recognition.FirstSideRecognitionCallback firstSideRecognitionCallback;

    public void setPointsDetectionCallback(com.microblink.metadata.detection.points.PointsDetectionCallback callback) {
        pointsDetectionCallback = callback;
    }

    public void setFirstSideRecognitionCallback(com.microblink.metadata.recognition.FirstSideRecognitionCallback callback) {
        firstSideRecognitionCallback = callback;
    }

    public com.microblink.metadata.detection.points.PointsDetectionCallback getPointsDetectionCallback() {
        return pointsDetectionCallback;
    }

    public com.microblink.metadata.recognition.FirstSideRecognitionCallback getFirstSideRecognitionCallback() {
        return firstSideRecognitionCallback;
    }
}
