/*
 * Stand-in for the OCR library's animation shown while a card is read.
 */
package com.microblink.display.style;

public enum AnimationStyle {
    NONE,
    ANIMATED_DOTS
}
