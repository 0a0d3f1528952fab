/*
 * Stand-in for the OCR library's frame tracking configuration of a card scan; the default.
 */
package com.microblink.scanning.card.flow.config;

public class TrackingConfig {

    private TrackingConfig() {
    }

    public static TrackingConfig createDefault() {
        return new TrackingConfig();
    }
}
