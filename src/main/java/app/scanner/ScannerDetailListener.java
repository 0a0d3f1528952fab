/*
 * Builds a map of check statuses from a scanner detail response and hands it, with a reference id,
 * to onScanDetail. An expired token is reported at once. Otherwise, when success is true and data
 * is present, data is always decrypted with the stored valvano_local_api_key, without checking
 * EncryptionMode. Other responses and JSON parse errors log the raw response. They then either
 * schedule a ScannerDetailRetryTask from the client-wide retryLimit, which calls
 * postIdScannerDetail again, or report the final failure.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvano.reader.Model.Enum.MyKadType;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiCallback;
import image.BitmapUtils;

/**
 * Handles the response from the Scanner service in 'detail' mode.
 * Parses the response, extracts detailed check statuses (ID number format, swap, material, label)
 * and any reference ID, and delivers this information via the ApiCallback.
 */
class ScannerDetailListener implements Response.Listener<JSONObject> {

    /**
     * Its scan type decides whether the document check gets a MyKad type or NA.
     */
    final CardConfig config;

    final ScannerApiClient apiClient;
    final ApiCallback callback;
    final JSONObject request;

    ScannerDetailListener(ScannerApiClient scannerApiClient, ApiCallback resultCallback, CardConfig cardConfig, JSONObject jSONObject) {
        this.apiClient = scannerApiClient;
        this.callback = resultCallback;
        this.config = cardConfig;
        this.request = jSONObject;
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        String errorMessage = "501-Fail Response by Server. Refer to Debug Logs.";
        String errorDetails = "";
        JSONObject successData;
        try {
            if (jSONObject.has("data") && apiClient.isTokenExpired(jSONObject)) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            boolean successFlag = jSONObject.optBoolean("success", false);
            if (successFlag && jSONObject.has("data")) {

                successData = new JSONObject(BitmapUtils.decrypt(jSONObject.optString("data"), AppConfig.getInstance(apiClient.context).getString("valvano_local_api_key"), apiClient.context));
                if (ValvanoSDK.LOG_DETAILS) {
                    BitmapUtils.writeLog("scannerUploadDetailListener: " + successData.toString(), apiClient.context);
                }
            
                // A missing document_version gives 0, which is still passed to getMyKadType when
                // the scan type is 1.
                int docType = successData.optInt("document_version", 0);
                JSONObject checkStatusMap = new JSONObject();
            
                // This key is always present; the keys below are added only when the response
                // carries them, so an absent status is left out of the map rather than set to NA.
                checkStatusMap.put("OCRDocumentCheck", config.getScanType() == 1 ? MyKadType.getMyKadType(docType) : "NA");
            
                if (successData.has ("id_number_format")) {
                    // Each status is copied with optString, so a numeric or boolean value reaches
                    // the map in its string form.
                    checkStatusMap.put("OCRIDNumberFormat", successData.optString("id_number_format"));
                } 
            
                if (successData.has ("ocr_swap_status")) {
                    checkStatusMap.put("HologramOCRSwap", successData.optString("ocr_swap_status"));
                } 

                if (successData.has ("fr_swap_status")) {
                    checkStatusMap.put("HologramOCRFacialSwap", successData.optString("fr_swap_status"));
                } 

                if (successData.has ("material_check_status")) {
                    checkStatusMap.put("OCRMaterial", successData.optString("material_check_status"));
                } 

                if (successData.has ("label_check_status")) {
                    checkStatusMap.put("OCRLabelCheck", successData.optString("label_check_status"));
                } 

                JSONObject ocrResult = successData.optJSONObject("ocr_result");
                String refId = "";
                // refId stays empty when ocr_result is missing or not an object, and optString
                // also yields an empty string when ref_id is absent.
                if (ocrResult != null && ocrResult != null) {
                    refId = ocrResult.optString("ref_id");
                }

                // Returning after delivery keeps the retry block below from running.
                callback.onScanDetail(refId, checkStatusMap);
                return;
            }

        } catch (JSONException e) {
            errorDetails = String.format("%s\n%s", errorDetails, BitmapUtils.describeException(e));
            // The 502 text replaces the 501 default, and the exception description goes in front
            // of the logged response.
            errorMessage = "502-Decrypted Response from Server is not JSON format.";
        }

        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("scannerUploadDetailListener: " + jSONObject.toString(), apiClient.context);
        }
        String logMessage = String.format("%s\nscannerUploadDetailListener: %s", errorDetails, jSONObject.toString());
        Log.w("RequestData", logMessage);

        if (apiClient.retryLimit > 0) {
            apiClient.retryLimit--;
            new Handler(Looper.getMainLooper()).postDelayed(new ScannerDetailRetryTask(this), apiClient.timeoutMs);
        } else {
            callback.onError(String.format("%s|%s", errorMessage, logMessage));
        }
    }
}
