/*
 * Converts a hologram detail response into a status map and an optional HologramScore for
 * onHologramDetail. The data field is decrypted whenever EncryptionConfig.encryptionEnabled is set, whatever
 * the mode. The resulting text selects one of three outcomes: a skip marker, a JSON object with
 * statuses and label scores, or the text false, which is reported as an expired hologram session.
 * Success false, missing data or any exception logs the raw response. It then either schedules a
 * HologramDetailRetryTask from the client-wide retryLimit or reports the final failure.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

import api.ApiCallback;
import image.BitmapUtils;

/**
 * Handles the response from the Hologram service in 'detail' mode.
 * Parses the response (either string or JSON) and delivers the parsed status map and
 * optional HologramScore object via the ApiCallback.
 */
class HologramDetailListener implements Response.Listener<JSONObject> {
    final ScannerApiClient apiClient;
    final ApiCallback callback;
    final JSONObject request;
    final CardConfig config;

    HologramDetailListener(ScannerApiClient scannerApiClient, ApiCallback resultCallback, JSONObject jSONObject, CardConfig cardConfig) {
        this.apiClient = scannerApiClient;
        this.callback = resultCallback;
        this.request = jSONObject;
        this.config = cardConfig;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        String errorMessage = "501-Fail Response by Server. Refer to Debug Logs.";
        String errorDetails = "";
        try {
            if (jsonObject.has("data") && apiClient.isTokenExpired(jsonObject)) {
                callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            boolean successFlag = jsonObject.optBoolean("success", false);
            if (successFlag && jsonObject.has("data")) {

                String dataString = jsonObject.optString("data");
                // With encryption off, optString turns an object-valued data into its JSON text,
                // so the parse in the valid branch still works.
                if (EncryptionConfig.encryptionEnabled) {
                    dataString = BitmapUtils.decrypt(dataString, AppConfig.getInstance(apiClient.context).getString("valvano_local_api_key"), apiClient.context);
                    if (ValvanoSDK.LOG_DETAILS) {
                        BitmapUtils.writeLog("uploadHologramDetailListener: " + dataString, apiClient.context);
                    }
                }

                // Quotes are removed only for the skip test, so both skip and "skip" match, while
                // the false test and the JSON parse use the text unchanged.
                String cleanedDataString = dataString.replaceAll("\"", "");
                boolean isDataValid = !dataString.equalsIgnoreCase("false");

                JSONObject checkStatusMap = new JSONObject();
                // A skip answer fills every status with fixed values and sends no score.
                if (cleanedDataString.equalsIgnoreCase("skip")) {
                    checkStatusMap.put("HologramDocumentVersion", "false");
                    checkStatusMap.put("HologramSwap", "NA");
                    checkStatusMap.put("HologramFacialSwap", "NA");
                    checkStatusMap.put("HologramMaterial", "NA");
                    checkStatusMap.put("HologramLabelCheck", "NA");

                    callback.onHologramDetail(checkStatusMap, null);

                } else if (isDataValid) {
                    // Text that is neither skip nor false must parse as a JSON object; anything
                    // else throws and goes to the retry block.
                    JSONObject successData =  new JSONObject(dataString);
                    // Unlike the skip branch, statuses missing from the response are left out of
                    // the map instead of being set to NA.
                    checkStatusMap.put("HologramDocumentVersion", "true");
                    
                    if (successData.has("ocr_swap_status")) {
                        checkStatusMap.put("HologramSwap", successData.optString("ocr_swap_status"));
                    }

                    if (successData.has("fr_swap_status")) {
                        checkStatusMap.put("HologramFacialSwap", successData.optString("fr_swap_status"));
                    }

                    if (successData.has("material_check_status")) {
                        checkStatusMap.put("HologramMaterial", successData.optString("material_check_status"));
                    }

                    if (successData.has("label_check_status")) {
                        checkStatusMap.put("HologramLabelCheck", successData.optString("label_check_status"));
                    }

                    HologramScore hologramScore = null;
                    // optInt returns the fallback 1 when label_result holds an object, so an
                    // object value enters this branch.
                    if (successData.has("label_result") && successData.optInt("label_result",1) == 1) {
                        JSONObject hologramResult = successData.optJSONObject("label_result");

                        // hologramScore comes from Gson on the label_result text ("null" when it
                        // is no object, which gives no score); the lines below adjust it only
                        // when that call returns an object.
                        Gson gson = new Gson();
                        String hologramResultString = String.valueOf(hologramResult);
                        hologramScore = gson.fromJson(hologramResultString, HologramScore.class);

                        if (hologramScore != null) {
                            // optDouble gives NaN when the percentage is missing, replacing
                            // whatever the parse set.
                            hologramScore.labelOverallPercent = hologramResult.optDouble("overall_label_score_percentage");
            
                            // The parsed score is replaced only when overall_label_score is
                            // present.
                            hologramScore.labelOverallScore = hologramResult.has("overall_label_score") ? hologramResult.optInt("overall_label_score") : hologramScore.labelOverallScore;
                            // A flag already true from the parse stays true; a false flag takes
                            // the JSON value, and a missing key gives false.
                            hologramScore.labelOverallPass = hologramScore.labelOverallPass? hologramScore.labelOverallPass : hologramResult.optBoolean("overall_label_status");
                            hologramScore.labelLongICPass = hologramScore.labelLongICPass ? hologramScore.labelLongICPass : hologramResult.optBoolean("label_full_ic_number_pass");
                            hologramScore.labelNamePass = hologramScore.labelNamePass ? hologramScore.labelNamePass : hologramResult.optBoolean("label_name_pass");
                            hologramScore.labelGhostPass = hologramScore.labelGhostPass ? hologramScore.labelGhostPass : hologramResult.optBoolean("label_ghost_pass");
                        }
                    }

                    callback.onHologramDetail(checkStatusMap, hologramScore);
                } else {
                    // This failure returns without using a retry.
                    callback.onError("408-Hologram Server Session Expired.");
                }
            
                return;
            }

        } catch (Exception e) {
            // Any exception, including a failed parse of the data text, lands here with the 502
            // text.
            errorDetails = String.format("%s\n%s", errorDetails, BitmapUtils.describeException(e));
            errorMessage = "502-Decrypted Response from Server is not JSON format.";
        }

        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("uploadHologramDetailListener: " + jsonObject.toString(), apiClient.context);
        }
        String logMessage = String.format("%s\nuploadHologramDetailListener: %s", errorDetails, jsonObject.toString());
        Log.w("RequestData", logMessage);

        // Uses the same shared retryLimit and the same timeoutMs delay on the main looper as the
        // other listeners.
        if (apiClient.retryLimit > 0) {
            apiClient.retryLimit--;
            new Handler(Looper.getMainLooper()).postDelayed(new HologramDetailRetryTask(this), apiClient.timeoutMs);
        } else {
            callback.onError(String.format("%s|%s", errorMessage, logMessage));
        }
    }
}
