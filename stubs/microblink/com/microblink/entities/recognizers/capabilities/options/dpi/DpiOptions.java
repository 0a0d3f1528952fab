/*
 * Stand-in for the OCR library's DPI option check: an image DPI the recognizers accept lies
 * between 100 and 400.
 */
package com.microblink.entities.recognizers.capabilities.options.dpi;

public interface DpiOptions {

    int MIN_DPI = 100;
    int MAX_DPI = 400;

    static void validateDpi(int dpi) {
        if (dpi < MIN_DPI || dpi > MAX_DPI) {
            throw new IllegalArgumentException("DPI must be between " + MIN_DPI + " and " + MAX_DPI + ", was " + dpi);
        }
    }
}
