/*
 * Stand-in for the OCR library's licence entry point. Setting the licence key is a licence check
 * and the stand-in has no licence to grant: a(key, context) always refuses with
 * InvalidLicenceKeyException. a(boolean) is the trial-licence warning switch.
 */
package com.microblink;

import android.content.Context;

import com.microblink.recognition.InvalidLicenceKeyException;

public final class MicroblinkSDK {

    private static boolean showTrialLicenseWarning = true;

    private MicroblinkSDK() {
    }

    /** setShowTrialLicenseWarning */
    public static void a(boolean show) {
        showTrialLicenseWarning = show;
    }

    /** setLicenseKey: always refused. */
    public static void a(String licenseKey, Context context) {
        throw new InvalidLicenceKeyException("The licence key is not valid for this application.");
    }
}
