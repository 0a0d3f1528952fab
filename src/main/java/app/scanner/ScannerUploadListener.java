/*
 * Turns a scanner upload response into a scan result or a failure for the ApiCallback. The
 * method a first reports an expired token. When success is true and data is present, it decrypts
 * data with the stored valvano_local_api_key and runs the label and material checks that the
 * CardConfig enables. It then passes the image, version, OCR JSON, uncrop flags and HologramScore
 * to onScanResult. A false success flag, missing data or unparsable JSON falls through to the
 * retry block, which spends one unit of apiClient.retryLimit and posts a RetryRunnable on the main
 * looper after apiClient.timeoutMs. Every failure text has the form code-text|detail.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiCallback;
import image.BitmapUtils;

/**
 * Handles the response of the scanner upload request.
 * Decrypts the response, applies the label and material checks, and delivers the document image,
 * OCR result, uncrop flags and hologram score to the ApiCallback. Failed responses are retried
 * while retries remain.
 */
class ScannerUploadListener implements Response.Listener<JSONObject> {
    /**
     * Its label, material and hologram flags decide which checks a applies and whether hologram
     * scores are read.
     */
    final CardConfig config;
    final ScannerApiClient apiClient;
    final ApiCallback callback;
    final JSONObject request;

    ScannerUploadListener(ScannerApiClient apiClient, ApiCallback resultCallback, CardConfig cardConfig, JSONObject jSONObject) {
        this.apiClient = apiClient;
        this.callback = resultCallback;
        this.config = cardConfig;
        this.request = jSONObject;
    }

    @Override
    public void onResponse(JSONObject jSONObject) {
        // Default failure text, used when success is false or data is absent; the catch block
        // replaces it with the 502 text.
        String status = "501-Fail Response by Server. Refer to Debug Logs.";
        // Stays empty on the plain failure path; the null-OCR branch and the catch block fill it
        // with detail that goes in front of the logged response.
        String emptyErrorMessage = "";
        JSONObject successData;
        boolean successFlag = false;
        try {
            // Handle token expiration if applicable
            if (jSONObject.has("data") && apiClient.isTokenExpired(jSONObject)) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                // Returning here skips the retry block, so an expired token costs no retry and is
                // reported straight away; the check runs only when a data key exists.
                return;
            }

            // Check for successful response
            successFlag = jSONObject.optBoolean("success", false);
            // Both conditions are needed; with success false or no data the try block ends and
            // control reaches the retry block with the 501 text.
            if (successFlag && jSONObject.has("data")) {

                // Decrypt the data
                successData = new JSONObject(BitmapUtils.decrypt(jSONObject.optString("data"),
                        AppConfig.getInstance(apiClient.context).getString("valvano_local_api_key"), apiClient.context));
                if (ValvanoSDK.LOG_DETAILS) {
                    BitmapUtils.writeLog("scannerUploadSuccessListener: " + successData.toString(), apiClient.context);
                }

                // --- Extract document image and type ---
                String docImage = successData.optString("document_image");
                // A missing or non-numeric document_version gives 0.
                int docType = successData.optInt("document_version", 0);
                Log.d("RequestData", "Document type: "+docType);

                JSONObject ocrResult = successData.optJSONObject("ocr_result");
                // A missing or non-object ocr_result takes the 601 branch below, which reports at
                // once without a retry.
                if (ocrResult != null) {
                    // --- Determine pass/fail status based on checks ---
                    boolean passCheck = true;
                    boolean labelCheckPassed = true; // Assume pass if check is off
                    String failMessage = "501-Fail Response by Server. Refer to Debug Logs.";

                    // Label Check
                    if (config.isLabelCheckOCRDetection() && ocrResult.has("labelCheck")) {
                         // A string value for labelCheck is ignored
                         if (ocrResult.opt("labelCheck") instanceof String) {
                         } else {
                              // A true boolean or the number 1 passes; false, 0 or a missing value
                              // fails and selects the 418 message.
                              labelCheckPassed = ocrResult.optBoolean("labelCheck", false) || ocrResult.optInt("labelCheck") == 1;
                         }
                         if (!labelCheckPassed) {
                             failMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                             passCheck = false;
                         }
                    }

                    // Tamper/Material Check
                    String warn = ocrResult.optString("warn"); // Get warning message
                    if (config.isCheckOCRMaterial()) {
                        // optString gives an empty string for a missing warn, and the text null in
                        // any case is also treated as no warning; any other text fails the scan
                        // with 418.
                        if (!warn.isEmpty() && !warn.equalsIgnoreCase("null")) {
                             failMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                             passCheck = false;
                        }
                    }
                    // Clean up warn message from result before sending back
                    ocrResult.remove("warn");

                    // --- Process based on pass/fail status ---
                    if (passCheck) {
                        // --- Success Path ---
                        // Prepare uncrop flags
                        HashMap<Integer, Boolean> uncropFlags = new HashMap<>();
                        // Keys run from 1 to AppConfig.multiFrameCount and are read from uncrop_1,
                        // uncrop_2 and so on; with uncropCount 2 the map holds keys 1 and 2, and a
                        // missing key maps to false.
                        for (int i = 0; i < AppConfig.multiFrameCount; i++) {
                            int imgIndex = i + 1;
                            uncropFlags.put(imgIndex, successData.optBoolean("uncrop_" + imgIndex));
                        }

                        // Parse hologram scores if available
                        JSONObject labelResultJson = successData.optJSONObject("hologram_result");
                        // A new HologramScore is always sent, so its defaults reach the callback
                        // when the hologram check is off or hologram_result is absent.
                        HologramScore hologramScore = new HologramScore();
                        if (config.isCheckHologram() && labelResultJson != null) {
                            // optDouble yields NaN when overall_label_score_percentage is missing.
                            hologramScore.labelOverallPercent = labelResultJson.optDouble("overall_label_score_percentage");
                            // The score keeps its default unless overall_label_score is present.
                            hologramScore.labelOverallScore = labelResultJson.has("overall_label_score") ? labelResultJson.optInt("overall_label_score") : hologramScore.labelOverallScore;
                            // Each pass flag that is already true stays true; otherwise it takes
                            // the JSON value, and a missing key gives false.
                            hologramScore.labelOverallPass = hologramScore.labelOverallPass ? hologramScore.labelOverallPass : labelResultJson.optBoolean("overall_label_status");
                            hologramScore.labelLongICPass = hologramScore.labelLongICPass ? hologramScore.labelLongICPass : labelResultJson.optBoolean("label_full_ic_number_pass");
                            hologramScore.labelNamePass = hologramScore.labelNamePass ? hologramScore.labelNamePass : labelResultJson.optBoolean("label_name_pass");
                            hologramScore.labelGhostPass = hologramScore.labelGhostPass ? hologramScore.labelGhostPass : labelResultJson.optBoolean("label_ghost_pass");
                        }

                        // Call the success callback
                        callback.onScanResult(docImage, docType, ocrResult, uncropFlags, hologramScore);
                    } else {
                    // --- OCR Failure Path ---
                    // Combine failure type with warn message (if any) for the callback
                        callback.onError(failMessage + "|" + warn + "|" + ocrResult.toString());
                    }
                } else {
                     // --- OCR Null Path ---
                     emptyErrorMessage = String.format("%s\nscannerUploadListener: %s", "", jSONObject.toString());
                     // The warning carries the whole raw response, since the empty first format
                     // argument leaves only a newline in front of it.
                     Log.w("RequestData", emptyErrorMessage);
                     // This failure is reported without using a retry.
                     callback.onError(String.format("%s|%s", "601-Scanner produces null OCR Results", emptyErrorMessage));
                }
                return; // Exit after handling success or OCR null case
            }

        } catch (JSONException e) {
            // --- Exception Path ---
            // Append exception details to the error message
            status = "502-Decrypted Response from Server is not JSON format.";
            // Appends the exception description to any detail gathered so far; the 502 text
            // replaces the 501 default for the final report.
            emptyErrorMessage = String.format("%s\n%s", emptyErrorMessage, BitmapUtils.describeException(e));
        }

        // --- Fail Response Path (if exception occurred or success=false) ---
        if (ValvanoSDK.LOG_DETAILS) {
            // Logs the response exactly as received, while the success log above writes the
            // decrypted payload.
            BitmapUtils.writeLog("scannerUploadSuccessListener: " + jSONObject.toString(), apiClient.context);
        }
        // Detail and raw response are joined once and reused both for the warning log and as the
        // text after the pipe in the final failure.
        String failResponseMessage = String.format("%s\nscannerUploadSuccessListener: %s", emptyErrorMessage, jSONObject.toString());
        Log.w("RequestData", failResponseMessage);

        // --- Retry Logic ---
        if (apiClient.retryLimit > 0) {
            // retryLimit lives on the shared ScannerApiClient, so every listener that retries
            // draws from the same counter; with retryLimit 2, two failures are retried and the
            // third is reported.
            apiClient.retryLimit--;
            // The retry runs on the main thread after apiClient.timeoutMs milliseconds.
            new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this), apiClient.timeoutMs);
        } else {
            // --- Final Failure Callback ---
            this.callback.onError(String.format("%s|%s", status, failResponseMessage));
        }
    }
}
