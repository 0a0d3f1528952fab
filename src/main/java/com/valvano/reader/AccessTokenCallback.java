/*
 * Handles the access-token response that initSDK requests. On success it stores the API key, token
 * and expiry, then requests the license with a LicenseCallback that carries the token. It keeps
 * the original initSDK arguments so LicenseCallback can call initSDK again with the same key,
 * secret, flag and callback. A token error ends initialisation with code 300 and is not retried.
 */
package com.valvano.reader;

import android.app.Activity;
import android.util.Log;

import com.valvano.reader.Callback.ValvanoSDKCallback;

import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;

import api.ApiCallback;

class AccessTokenCallback extends ApiCallback {
    final Activity activity;
    final String key;
    final ValvanoSDKCallback callback;
    /**
     * The secret exactly as given to initSDK, possibly empty; initSDK resolves it against the
     * configured domain each time it runs.
     */
    final String domain;
    final boolean flag;

    AccessTokenCallback(Activity activity, String key, ValvanoSDKCallback callback, String domain, boolean flag) {
        this.activity = activity;
        this.key = key;
        this.callback = callback;
        this.domain = domain;
        this.flag = flag;
    }

    @Override
    public void onSuccess(String token, String expiry) {
        Log.w("ValvanoSDK", "completeGetTokenSuccess");
        // The image uploads and face commits read the API key from storage under this name.
        AppConfig.getInstance(activity).put("valvano_local_api_key", key);
        AppConfig.getInstance(activity).put("valvano_local_token", token);
        AppConfig.getInstance(activity).put("valvano_local_expiry", expiry);

        ScannerApiClient.create(activity).getApiAccess(new LicenseCallback(this,token));
    }

    @Override
    public void onError(String message) {
        callback.InitSDKStatus(false, "300-Unable to Require Access Token. Please try again later.\n" + message);
    }

}
