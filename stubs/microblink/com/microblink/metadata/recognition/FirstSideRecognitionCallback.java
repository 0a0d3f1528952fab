/*
 * Stand-in for the OCR library's first-side callback: a two-side recognizer has read the first
 * side of its document.
 */
package com.microblink.metadata.recognition;

public interface FirstSideRecognitionCallback {

    void onFirstSideRecognitionFinished();
}
