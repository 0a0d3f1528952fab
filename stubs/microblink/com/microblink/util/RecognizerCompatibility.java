/*
 * Stand-in for the OCR library's device support check (RecognizerCompatibility): the recognizers
 * run where the device has a camera, and a camera is fit for scanning where it can autofocus, as
 * the device's package manager reports them.
 */
package com.microblink.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class RecognizerCompatibility {

    private RecognizerCompatibility() {
    }

    public static RecognizerCompatibilityStatus getRecognizerCompatibilityStatus(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ? RecognizerCompatibilityStatus.RECOGNIZER_SUPPORTED : RecognizerCompatibilityStatus.NO_CAMERA;
    }

    public static boolean cameraHasAutofocus(com.microblink.hardware.camera.CameraType cameraType, Context context) {
        PackageManager packages = context.getPackageManager();
        return cameraType == com.microblink.hardware.camera.CameraType.CAMERA_FRONTFACE
                ? packages.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && packages.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
                : packages.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
}
