/*
 * Stand-in for the OCR library's direct-API error listener.
 */
package com.microblink.directApi;

public interface DirectApiErrorListener {

    void onRecognizerError(Throwable throwable);
}
