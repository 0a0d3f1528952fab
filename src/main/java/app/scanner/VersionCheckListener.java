/*
 * Reads the document type from a version check response and passes it to onDocumentType. An
 * expired token is reported at once. When success is true and data is present, data is decrypted
 * only if EncryptionConfig.apiVersion is 2 and enabled is set, and read as a plain object otherwise. Any
 * other outcome, including an unknown type, logs the raw response. It then either schedules a
 * VersionCheckRetryTask after timeoutMs from the client-wide retryLimit or reports the final
 * failure.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvano.reader.ValvanoSDK;

import com.android.volley.Response;

import org.json.JSONObject;

import api.ApiCallback;
import image.BitmapUtils;

/**
 * Handles the response of the Version Check request.
 * Parses the response to get the document type and notifies via the callback.
 */
class VersionCheckListener implements Response.Listener<JSONObject> {
    final ScannerApiClient apiClient;
    final ApiCallback callback;
    final JSONObject request;
    final String url;

    VersionCheckListener(ScannerApiClient scannerApiClient, ApiCallback resultCallback, JSONObject jsonObject, String apiCallURL) {
        this.apiClient = scannerApiClient;
        this.callback = resultCallback;
        this.request = jsonObject;
        this.url = apiCallURL;
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        JSONObject successData;
        String failResponseType = "501-Fail Response by Server. Refer to Debug Logs.";
        String errorDetails = "";
        try {
            if (jSONObject.has("data") && apiClient.isTokenExpired(jSONObject)) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            boolean successFlag = jSONObject.optBoolean("success", false);
            if (successFlag && jSONObject.has("data")) {
                if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                    String decryptedString = BitmapUtils.decrypt(jSONObject.optString("data"), AppConfig.getInstance(apiClient.context).getString("valvano_local_api_key"), apiClient.context);
                    successData = new JSONObject(decryptedString);
                    if (ValvanoSDK.LOG_DETAILS) {
                        // Logs the decrypted payload; the raw response is logged again below only
                        // on the failure path.
                        BitmapUtils.writeLog("uploadVersionCheckSuccessListener: " + successData.toString(), apiClient.context);
                    }
                } else {
                    successData = jSONObject.getJSONObject("data");
                }

                int docType = successData.optInt("doc_type", 0);
                // A missing or zero doc_type is treated as unknown; any other value, such as 2, is
                // delivered and ends the call.
                if (docType != 0) {
                     callback.onDocumentType(docType);
                     return;
                } else {
                     // The exception is caught below, so an unknown type is retried like a parse
                     // error and, once retries run out, is reported with the 502 code.
                     throw new Exception("411-MyKad Type shown as unknown. Refer to Logs for further details.");
                }
            }

        } catch (Exception e) {
            // The catch takes any Exception, so the unknown-type error thrown above lands here as
            // well.
            errorDetails = String.format("%s\n%s", errorDetails, BitmapUtils.describeException(e));
            failResponseType = "502-Decrypted Response from Server is not JSON format.";
        }

        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("uploadVersionCheckSuccessListener: " + jSONObject.toString(), apiClient.context);
        }
        String logMessage = String.format("%s\nuploadVersionCheckSuccessListener: %s", errorDetails, jSONObject.toString());
        Log.w("RequestData", logMessage);

        if (apiClient.retryLimit > 0) {
            apiClient.retryLimit--;
            new Handler(Looper.getMainLooper()).postDelayed(new VersionCheckRetryTask(this), apiClient.timeoutMs);
        } else {
            callback.onError(String.format("%s|%s", failResponseType, logMessage));
        }
    }
}
