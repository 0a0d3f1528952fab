/*
 * Stand-in for the OCR library's scan listener of a RecognizerRunnerView.
 */
package com.microblink.view.recognition;

import com.microblink.recognition.RecognitionSuccessType;

public interface ScanResultListener {

    void onScanningDone(RecognitionSuccessType successType);

    void onUnrecoverableError(Throwable throwable);
}
