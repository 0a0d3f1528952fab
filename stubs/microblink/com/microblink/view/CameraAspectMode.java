/*
 * Stand-in for the OCR library's camera aspect mode: fit the preview inside the view, or fill it.
 */
package com.microblink.view;

public enum CameraAspectMode {
    ASPECT_FIT,
    ASPECT_FILL
}
