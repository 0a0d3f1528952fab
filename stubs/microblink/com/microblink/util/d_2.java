/*
 * Stand-in for the OCR library's device support check (RecognizerCompatibility): the recognizers
 * run where the device has a camera, and a camera is fit for scanning where it can autofocus, as
 * the device's package manager reports them.
 */
package com.microblink.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class d_2 {

    private d_2() {
    }

    /** getRecognizerCompatibilityStatus */
    public static e_2 a(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ? e_2.RECOGNIZER_SUPPORTED : e_2.NO_CAMERA;
    }

    /** cameraHasAutofocus */
    public static boolean a(com.microblink.hardware.camera.d_2 cameraType, Context context) {
        PackageManager packages = context.getPackageManager();
        return cameraType == com.microblink.hardware.camera.d_2.CAMERA_FRONTFACE
                ? packages.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && packages.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
                : packages.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
}
