/*
 * Turns a liveness response into an identical flag, a match percentage and a best frame for
 * onLivenessResult. An expired token is reported at once. Otherwise a response with success true
 * and data is read, decrypting data only when EncryptionConfig.apiVersion is 2 and EncryptionConfig.encryptionEnabled
 * is set, and reading it as a plain object in all other cases. Any other response, or JSON that
 * fails to parse, logs the raw response. It then either schedules a LivenessUploadRetryTask from
 * the client-wide retryLimit or reports the final failure.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvano.reader.ValvanoSDK;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiCallback;
import image.BitmapUtils;

/**
 * Handles the response of the liveness upload request.
 * Parses whether the face is identical, the match percentage and the best frame,
 * and delivers them via the ApiCallback.
 */
class LivenessUploadListener implements Response.Listener<JSONObject> {
    final ScannerApiClient apiClient;
    final ApiCallback callback;
    final JSONObject request;

    LivenessUploadListener(ScannerApiClient scannerApiClient, ApiCallback resultCallback, JSONObject jSONObject) {
        this.apiClient = scannerApiClient;
        this.callback = resultCallback;
        this.request = jSONObject;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        String errorMessage = "501-Fail Response by Server. Refer to Debug Logs.";
        String errorDetails = "";
        JSONObject successData;
        try {
            if (jsonObject.has("data") && apiClient.isTokenExpired(jsonObject)) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            boolean successFlag = jsonObject.optBoolean("success", false);
            if (successFlag && jsonObject.has("data")) {
                // With encryption off, getJSONObject throws when data is not an object, and that
                // leads to the 502 path.
                if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                    String decryptedString = BitmapUtils.decrypt(jsonObject.optString("data"), AppConfig.getInstance(apiClient.context).getString("valvano_local_api_key"), apiClient.context);
                    successData = new JSONObject(decryptedString);
                } else {
                    successData = jsonObject.getJSONObject("data");
                }

                // A value of 1 or the text true in any case counts as identical; a JSON boolean
                // true also matches because optString renders it as true, while 0, false or a
                // missing key give false.
                boolean isIdentical = successData.optInt("is_identical", 0) == 1 || successData.optString("is_identical").equalsIgnoreCase("true");
                // A missing percentage gives 0, and a missing best_frame gives an empty string.
                double percentage = successData.optDouble("percentage", 0);
                String frame = successData.optString("best_frame");

                callback.onLivenessResult(isIdentical, percentage, frame);
                return;
            }

        } catch (JSONException e) {
            errorDetails = String.format("%s\n%s", errorDetails, BitmapUtils.describeException(e));
            errorMessage = "502-Decrypted Response from Server is not JSON format.";
        }

        // --- Error Handling / Retry Logic ---
        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("uploadLivenessSuccessListener: " + jsonObject.toString(), apiClient.context);
        }
        String logMessage = String.format("%s\nuploadLivenessSuccessListener: %s", errorDetails, jsonObject.toString());
        Log.w("RequestData", logMessage);

        // Uses the same retryLimit on the client as the other listeners; the retry waits timeoutMs
        // on the main thread.
        if (apiClient.retryLimit > 0) {
            apiClient.retryLimit--;
            new Handler(Looper.getMainLooper()).postDelayed(new LivenessUploadRetryTask(this), apiClient.timeoutMs);
        } else {
            callback.onError(String.format("%s|%s", errorMessage, logMessage));
        }
    }
}
