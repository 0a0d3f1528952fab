/*
 * Stand-in for the OCR library's direct-API error listener.
 */
package com.microblink.b;

public interface a_2 {

    void onRecognizerError(Throwable throwable);
}
