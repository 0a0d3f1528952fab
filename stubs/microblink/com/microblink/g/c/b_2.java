/*
 * Stand-in for the OCR library's failed-detection callback.
 */
package com.microblink.g.c;

public interface b_2 {

    void onDetectionFailed();
}
