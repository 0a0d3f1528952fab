/*
 * Reads the reply to an image creation request and hands an image reference to onImageCreated. The
 * reply layout depends on EncryptionConfig. With apiVersion 2 the data may be encrypted and only
 * an image_reference_id is passed, with an empty URL, while other versions give a ref_id and a
 * URL. Unsuccessful or unparseable replies are logged and retried through CreateImageRetry until
 * the client's retryLimit runs out.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.valvano.reader.ValvanoSDK;

import image.BitmapUtils;
import api.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

class CreateImageSuccessListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;
    final JSONObject object;
    final ScannerApiClient client;
    final String url;

    CreateImageSuccessListener(ScannerApiClient apiClient, final ApiCallback resultCallback, JSONObject jsonObject, String newUrl) {
        this.client = apiClient;
        callback = resultCallback;
        object = jsonObject;
        url = newUrl;
    }

    @Override
    public void onResponse(JSONObject response) {
        String errorStr = "";
        String status = "501-Fail Response by Server. Refer to Debug Logs.";
        try {
            if (response.has("data")) {
                // An expired token ends the call with a 504 error and no retry.
                if (this.client.isTokenExpired(response)) {
                    callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                    return;
                }
            }

            if (response.optBoolean("success", false) && response.has("data")) {
                if (EncryptionConfig.apiVersion == 2) {
                    JSONObject dataObject;
                    if (EncryptionConfig.encryptionEnabled) {
                        // Only the encrypted form is decrypted, using the local API key from
                        // AppConfig; otherwise data is taken as a plain JSON object, and any other
                        // value throws into the 502 status and the retry tail.
                        dataObject = new JSONObject(BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                        if (ValvanoSDK.LOG_DETAILS)
                            BitmapUtils.writeLog("createImageSuccessListener: " + dataObject.toString(), client.context);
                    }
                    else dataObject = response.getJSONObject("data");
                    this.callback.onImageCreated(dataObject.optString("image_reference_id"), "");
                    return;

                } else {
                    // getJSONObject throws if data is not an object, which moves the flow to the
                    // 502 status and the retry tail.
                    JSONObject dataObject = response.getJSONObject("data");
                    this.callback.onImageCreated(dataObject.optString("ref_id"), dataObject.optString("url"));
                    return;

                }
            }

        } catch (JSONException e) {
            errorStr = String.format("%s\n%s", errorStr, BitmapUtils.describeException(e));
            status = "502-Decrypted Response from Server is not JSON format.";
        }

        // Normally Reach here for any Server Error
        if (ValvanoSDK.LOG_DETAILS) BitmapUtils.writeLog("createImageSuccessListener: " + response.toString(), client.context);
        errorStr = String.format("%s\ncreateImageSuccessListener: %s", errorStr, response.toString());
        Log.w("RequestData", errorStr);

        // Each pass through this tail uses one unit of the shared retryLimit. When it reaches
        // zero, the status and logged reply go to onError.
        if (this.client.retryLimit > 0) {
            this.client.retryLimit--;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new CreateImageRetry(this), this.client.timeoutMs);
        } else {
            callback.onError(String.format("%s|%s", status, errorStr));
        }
    }

}
