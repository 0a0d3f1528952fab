/*
 * Stand-in for the OCR library's OCR result dots view: shows the places of OCR-read characters
 * over the camera preview; addDisplayablePointsDetection(detection) adds a set, clearDisplayedContent() clears them. getView() is the view to add
 * to the RecognizerRunnerView, which tells it of orientation changes.
 */
package com.microblink.view.ocrResult;

import android.content.Context;
import android.view.View;

import com.microblink.metadata.detection.points.DisplayablePointsDetection;

public class OcrResultDotsView {

    private final com.microblink.view.viewfinder.points.PointSetView dots;

    public OcrResultDotsView(Context context, int hostOrientation, com.microblink.hardware.orientation.Orientation initialOrientation) {
        dots = new com.microblink.view.viewfinder.points.PointSetView(context, null, hostOrientation, 4, 0xFF00FF00);
    }

    public View getView() {
        return dots;
    }

    public void clearDisplayedContent() {
        dots.clearDisplayedContent();
    }

    public void addDisplayablePointsDetection(DisplayablePointsDetection detection) {
        dots.setDisplayablePointsDetection(detection);
    }

    /** Called by the RecognizerRunnerView when the screen turns: the dots shown no longer fit. */
    public void onOrientationChange(com.microblink.hardware.orientation.Orientation newOrientation) {
        clearDisplayedContent();
    }
}
