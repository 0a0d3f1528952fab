/*
 * Stand-in for the OCR library's camera configuration of a card scan, made by its Builder with
 * the defaults.
 */
package com.microblink.scanning.card.flow.config;

public class CameraConfig {

    private CameraConfig() {
    }

    public static class Builder {

        public CameraConfig build() {
            return new CameraConfig();
        }
    }
}
