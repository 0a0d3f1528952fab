/*
 * Processes the license response that finishes initSDK. A successful response replaces
 * ValvanoSDK.license and copies the frame limit, billing domain, hologram flag and landmark flag
 * into AppConfig and storage. When scanner access is granted, it next sets up MicroblinkSDK with
 * the license key and checks device support, and only then reports success. When scanner access is
 * missing, or the request fails, it calls initSDK again while retries remain. Once the retries run
 * out it reports failure and restores the retry count.
 */
package com.valvano.reader;

import android.util.Log;

import com.microblink.MicroblinkSDK;
import com.microblink.util.RecognizerCompatibility;
import com.microblink.util.RecognizerCompatibilityStatus;
import com.valvano.reader.Model.XendityLicense;

import app.scanner.AppConfig;

import image.BitmapUtils;

import api.ApiCallback;

class LicenseCallback extends ApiCallback {

    final AccessTokenCallback owner;
    final String token;


    LicenseCallback(AccessTokenCallback owner, String token) {
        this.owner = owner;
        this.token = token;
    }

    @Override
    public void onSuccess(final XendityLicense mLicense) {
        // The license is replaced even when scanner access is missing, so its other flags are in
        // effect while retries run.
        ValvanoSDK.license = mLicense;
        AppConfig.multiFrameCount = ValvanoSDK.license.MaxMultiFrames;
        AppConfig.getInstance(owner.activity).put("valvano_local_billing_domain", ValvanoSDK.license.BillingDomain);
        AppConfig.getInstance(owner.activity).put("valvano_hologram_status", ValvanoSDK.license.HologramStatus);
        AppConfig.getInstance(owner.activity).put("valvano_landmark_status", ValvanoSDK.license.LandmarkStatus);
        if (ValvanoSDK.LOG_DETAILS)
            BitmapUtils.writeLog("completeGetSubscriptionSuccess => " + ValvanoSDK.license.toString(), owner.activity);

        if (ValvanoSDK.license.ScannerStatus) {
            MicroblinkSDK.a(false);

            try {
                // Any exception here ends init with 402 and skips the device checks.
                MicroblinkSDK.a(ValvanoSDK.license.MBLicenseKey, owner.activity);
            } catch (Exception e) {
                owner.callback.InitSDKStatus(false, "402-API Key License Expired. Please contact Examplecorp Admin.");
                return;
            }

            RecognizerCompatibilityStatus support = RecognizerCompatibility.getRecognizerCompatibilityStatus(owner.activity);
            // Only RECOGNIZER_SUPPORTED can lead to success. NO_CAMERA reports 303, and any other
            // value is logged by name and reported as 304.
            switch (support) {
                case RECOGNIZER_SUPPORTED:
                    // camera is supported, but we do additional check

                    if (RecognizerCompatibility.cameraHasAutofocus(com.microblink.hardware.camera.CameraType.CAMERA_BACKFACE, owner.activity)) {
                        if (ValvanoSDK.whiteLabelCallback != null)
                            ValvanoSDK.whiteLabelCallback.ServiceOrderSequences(token,ValvanoSDK.license.ServiceOrders);

                        owner.callback.InitSDKStatus(true, "");
                    } else {
                        owner.callback.InitSDKStatus(false, "302-Camera Hardware has not Auto Focus Supported.");
                    }
                    break;

                case NO_CAMERA:
                    owner.callback.InitSDKStatus(false, "303-No Access to Camera is detected.");
                    break;

                default:
                    Log.w("ValvanoSDK", "completeGetSubscriptionSuccess: " + support.name());
                    owner.callback.InitSDKStatus(false, "304-Unknown Error in initialising SDK.");
                    break;
            }
        } else {
            // Retry example: with initRetriesLeft at 1, the count drops to 0 and initSDK runs
            // again; if that run also fails, the count goes back to 3 and the 401 is reported.
            if (ValvanoSDK.initRetriesLeft > 0) {
                ValvanoSDK.initRetriesLeft--;
                ValvanoSDK.initSDK(owner.key, owner.domain, owner.activity, owner.flag, owner.callback);
            } else {
                // Restoring 3 gives the host's next initSDK call its own retries; a successful
                // init leaves the count as it was.
                ValvanoSDK.initRetriesLeft = 3;
                owner.callback.InitSDKStatus(false, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Scanner Features"));
            }
        }
    }

    @Override
    public void onError(String message) {
        // Request errors use the same retry budget as a response without scanner access, but end
        // with code 301 and the error text.
        if (ValvanoSDK.initRetriesLeft > 0) {
            ValvanoSDK.initRetriesLeft--;
            ValvanoSDK.initSDK(owner.key, owner.domain, owner.activity, owner.flag, owner.callback);
        } else {
            ValvanoSDK.initRetriesLeft = 3;
            owner.callback.InitSDKStatus(false, "301-Unable to initialise SDK License based on the inputted License.\n" + message);
        }
    }

}
