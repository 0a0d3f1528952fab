/*
 * Stand-in for the OCR library's camera aspect mode: fit the preview inside the view, or fill it.
 */
package com.microblink.j;

public enum c_2 {
    ASPECT_FIT,
    ASPECT_FILL
}
