/*
 * Contract for a card-scan overlay. An implementation builds its view inside the activity's decor
 * view and takes the manual entry listener, the card's status and the detection status. It is told whether a torch is
 * present, receives show, pause, resume, reset and destroy calls, and creates a ScanController for
 * a given RecognizerRunnerView.
 */
package com.microblink.scanning.card.overlay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.microblink.entities.recognizers.blinkcard.ProcessingStatus;
import com.microblink.scanning.card.flow.ScanController;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognizerRunnerView;

public interface OverlayController {

    void setManualEntryListener(View.OnClickListener listener);

    void setCardListener(ProcessingStatus cardStatus);

    void setDetectionStatus(DetectionStatus scanResult);

    ViewGroup createOverlayView(Activity activity, ViewGroup decorView);

    void setTorchVisible(boolean torchPresent);

    void reset();

    void show();

    void pause();

    void resume();

    void destroy();

    ScanController createController(RecognizerRunnerView recognizerView);
}
