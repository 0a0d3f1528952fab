/*
 * Stand-in for the OCR library's orientation-allowed listener of a RecognizerRunnerView.
 */
package com.microblink.view;

import com.microblink.hardware.orientation.Orientation;

public interface OrientationAllowedListener {

    boolean isOrientationAllowed(Orientation orientation);
}
