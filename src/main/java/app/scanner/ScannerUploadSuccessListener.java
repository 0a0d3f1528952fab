/*
 * Interprets the reply to the ID scan upload. The decrypted data yields a document image, version,
 * OCR fields, crop flags and a hologram score for onScanResult, unless the OCR data is missing or
 * flagged as tampered, in which case onError gets a coded message. Replies not marked successful,
 * or whose decrypted text is not JSON, fall through to a shared tail that logs them and either
 * schedules ScannerUploadRetry or reports the status. Each resend spends one unit of the client's
 * retryLimit.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;

import image.BitmapUtils;
import api.ApiCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ScannerUploadSuccessListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;
    final JSONObject object;
    final CardConfig config;
    final ScannerApiClient client;

    ScannerUploadSuccessListener(ScannerApiClient apiClient, final ApiCallback resultCallback, CardConfig cardConfig, JSONObject jsonObject) {
        this.client = apiClient;
        callback = resultCallback;
        config = cardConfig;
        object = jsonObject;
    }

    @Override
    public void onResponse(JSONObject response) {
        String errorStr = "";
        // Default code for the fall-through tail; the catch below replaces it with 502 when
        // parsing fails.
        String status = "501-Fail Response by Server. Refer to Debug Logs.";
        try {
            if (response.has("data")) {
                // The expired-token check runs before success is tested, so an expired token is
                // reported at once and never retried.
                if (this.client.isTokenExpired(response)) {
                    this.callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                    return;
                }
            }

            if (response.optBoolean("success", false) && response.has("data")) {
                // The data field is always decrypted here, with the local API key read from
                // AppConfig. A result that is not JSON throws JSONException and lands in the 502
                // path.
                JSONObject dataObject = new JSONObject(BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("scannerUploadSuccessListener: " + dataObject.toString(), this.client.context);

                String documentImage = dataObject.optString("document_image");
                int documentVersion = dataObject.optInt("document_version", 0);
                JSONObject mOCRData = dataObject.optJSONObject("ocr_result");
                if (mOCRData != null) {
                    // ocrWarn starts equal to the generic 501 text and acts as a marker: the test
                    // further down treats any other value as a tamper warning.
                    String ocrWarn = "501-Fail Response by Server. Refer to Debug Logs.";
                    // label_check Detection
                    if (config.isLabelCheckOCRDetection()) {
                        boolean labelCheck = true;
                        // A labelCheck may be sent as a boolean, a number or a String
                        if (mOCRData.has("labelCheck")) {
                            // A missing key leaves labelCheck true. Worked cases: true or "true"
                            // pass through optBoolean, and 1 or "1" pass through optInt, while
                            // false, 0 or other text fail and set the warning.
                            labelCheck = mOCRData.optBoolean("labelCheck", false) || mOCRData.optInt("labelCheck") == 1;
                        }
                        if (!labelCheck) {
                            ocrWarn = "418-Scanner report high probability of tampered MyKad being detected.";
                        }
                    }

                    String intWarn = mOCRData.optString("warn");
                    // Material Check
                    if (config.isCheckOCRMaterial()) {
                        // A JSON null in warn can come back from optString as the text null, so
                        // that text counts as no warning, just like an empty value.
                        if (!intWarn.isEmpty() && !intWarn.equalsIgnoreCase("null")) {
                            ocrWarn = "418-Scanner report high probability of tampered MyKad being detected.";
                        }
                    }

                    // Remove warn value in ocrResult
                    mOCRData.remove("warn");

                    if (!ocrWarn.equalsIgnoreCase("501-Fail Response by Server. Refer to Debug Logs.")) {
                        this.callback.onError(String.format("%s|%s|%s", ocrWarn, intWarn, mOCRData.toString()));
                        return;

                    } else {
                        HashMap<Integer, Boolean> unCrop = new HashMap<>();
                        // Keys 1 to 4 map to the uncrop flags; a missing flag reads as false.
                        unCrop.put(1, dataObject.optBoolean("uncrop_1"));
                        unCrop.put(2, dataObject.optBoolean("uncrop_2"));
                        unCrop.put(3, dataObject.optBoolean("uncrop_3"));
                        unCrop.put(4, dataObject.optBoolean("uncrop_4"));

                        JSONObject hologramData = dataObject.optJSONObject("hologram_result");
                        HologramScore score = new HologramScore();
                        // Without hologram checking or hologram data, the callback still gets a
                        // fresh HologramScore, never null. A missing percentage reads as NaN, and
                        // each pass flag is only filled while it is still false.
                        if (config.isCheckHologram() && hologramData != null) {
                            score.labelOverallPercent = hologramData.optDouble("overall_label_score_percentage");
                            if (hologramData.has("overall_label_score"))
                                score.labelOverallScore = hologramData.optInt("overall_label_score");
                            if (!score.labelOverallPass)
                                score.labelOverallPass = hologramData.optBoolean("overall_label_status");
                            if (!score.labelLongICPass)
                                score.labelLongICPass = hologramData.optBoolean("label_full_ic_number_pass");
                            if (!score.labelNamePass)
                                score.labelNamePass = hologramData.optBoolean("label_name_pass");
                            if (!score.labelGhostPass)
                                score.labelGhostPass = hologramData.optBoolean("label_ghost_pass");
                        }

                        this.callback.onScanResult(documentImage, documentVersion, mOCRData, unCrop, score);
                        return;

                    }

                } else {
                    errorStr = String.format("%s\nscannerUploadListener: %s", errorStr, response.toString());
                    Log.w("RequestData", errorStr);

                    this.callback.onError(String.format("%s|%s", "601-Scanner produces null OCR Results", errorStr));
                    return;
                }

            }

        } catch (JSONException e) {
            errorStr = String.format("%s\n%s", errorStr, BitmapUtils.describeException(e));
            status = "502-Decrypted Response from Server is not JSON format.";
        }

        // Normally Reach here for any Server Error
        if (ValvanoSDK.LOG_DETAILS) BitmapUtils.writeLog("scannerUploadSuccessListener: " + response.toString(), this.client.context);
        errorStr = String.format("%s\nscannerUploadSuccessListener: %s", errorStr, response.toString());
        Log.w("RequestData", errorStr);

        // With retryLimit 1, the first failure here schedules a resend after timeoutMs and the
        // next one reports the status with the logged reply.
        if (this.client.retryLimit > 0) {
            this.client.retryLimit--;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ScannerUploadRetry(this), this.client.timeoutMs);
        } else {
            this.callback.onError(String.format("%s|%s", status, errorStr));
        }
    }

}
