/*
 * Stand-in for the OCR library's orientation-allowed listener of a RecognizerRunnerView.
 */
package com.microblink.j;

import com.microblink.hardware.d.a_2;

public interface i_2 {

    boolean isOrientationAllowed(a_2 orientation);
}
