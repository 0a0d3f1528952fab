/*
 * Reads the reply to a landmark upload and passes a landmark score object to onLandmarkResult.
 * Data is decrypted only when EncryptionConfig has apiVersion 2 and encryption on; otherwise it is
 * read as a plain JSON object. Failed or unreadable replies are logged and resent through
 * UploadLandmarkSuccessRetry until the client's retryLimit is spent.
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

class UploadLandmarkSuccessListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;
    final JSONObject object;
    final ScannerApiClient client;
    final String url;

    UploadLandmarkSuccessListener(ScannerApiClient apiClient, final ApiCallback resultCallback, JSONObject jsonObject, String newUrl) {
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
                // An expired token is reported at once as a 504 error and is not retried.
                if (this.client.isTokenExpired(response)) {
                    this.callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                    return;
                }
            }

            if (response.optBoolean("success", false) && response.has("data")) {
                JSONObject dataObject;
                if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                    dataObject = new JSONObject(BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                    if (ValvanoSDK.LOG_DETAILS)
                        BitmapUtils.writeLog("uploadLandmarkSuccessListener: " + dataObject.toString(), client.context);

                } else {
                    // If data is not a JSON object this throws, and the flow drops to the 502
                    // status in the tail.
                    dataObject = response.getJSONObject("data");
                }

                JSONObject landmarkScore = null;
                // total_landmark wins when both keys exist. With neither key, or with a value that
                // is not an object, the callback receives null rather than an error.
                if (dataObject.has("total_landmark"))
                    landmarkScore = dataObject.optJSONObject("total_landmark");
                else if (dataObject.has("overall_Score"))
                    landmarkScore = dataObject.optJSONObject("overall_Score");
                this.callback.onLandmarkResult(landmarkScore);
                return;
            }

        } catch (JSONException e) {
            errorStr = String.format("%s\n%s", errorStr, BitmapUtils.describeException(e));
            status = "502-Decrypted Response from Server is not JSON format.";
        }

        // Normally Reach here for any Server Error
        if (ValvanoSDK.LOG_DETAILS) BitmapUtils.writeLog("uploadLandmarkSuccessListener: " + response.toString(), client.context);
        errorStr = String.format("%s\nuploadLandmarkSuccessListener: %s", errorStr, response.toString());
        Log.w("RequestData", errorStr);

        // Example: with retryLimit 0, a reply with success false goes straight to onError with the
        // 501 status; with 1, it is resent once after timeoutMs.
        if (this.client.retryLimit > 0) {
            this.client.retryLimit--;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadLandmarkSuccessRetry(this), this.client.timeoutMs);
        } else {
            this.callback.onError(String.format("%s|%s", status, errorStr));
        }
    }

}
