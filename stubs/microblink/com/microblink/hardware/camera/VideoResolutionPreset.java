/*
 * Stand-in for the OCR library's camera video resolution choice.
 */
package com.microblink.hardware.camera;

public enum VideoResolutionPreset {
    VIDEO_RESOLUTION_DEFAULT,
    VIDEO_RESOLUTION_480p,
    VIDEO_RESOLUTION_720p,
    VIDEO_RESOLUTION_1080p,
    VIDEO_RESOLUTION_MAX_AVAILABLE
}
