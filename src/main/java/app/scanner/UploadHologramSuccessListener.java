/*
 * Turns the reply to a hologram detail upload into a hologram result or a coded error. The data,
 * decrypted when EncryptionConfig asks for it, is either a bare word or JSON. skip marks the check
 * as skipped, false reports an expired hologram session, and JSON is checked against the card
 * config for swap, material and label codes before a score is built with Gson. Any exception from
 * decryption, parsing or score building falls to a tail that logs the reply and retries through
 * UploadHologramRetry while the client's retryLimit lasts.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;

import org.json.JSONObject;

import image.BitmapUtils;
import api.ApiCallback;

class UploadHologramSuccessListener implements Response.Listener<JSONObject> {

    final ApiCallback callback;
    final JSONObject object;
    final ScannerApiClient client;
    final String url;
    final CardConfig config;

    UploadHologramSuccessListener(ScannerApiClient apiClient, final ApiCallback resultCallback, CardConfig cardConfig, JSONObject jsonObject, String newUrl) {
        this.client = apiClient;
        callback = resultCallback;
        config = cardConfig;
        object = jsonObject;
        url = newUrl;
    }

    @Override
    public void onResponse(JSONObject response) {
        String errorStr = "";
        String status = "501-Fail Response by Server. Refer to Debug Logs.";
        try {
            // An expired token is reported as 504 before anything else and is never retried.
            if (response.has("data")) {
                if (this.client.isTokenExpired(response)) {
                    this.callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                    return;
                }
            }

            if (response.optBoolean("success", false) && response.has("data")) {
                String rawResponse = response.optString("data");
                if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                    rawResponse = BitmapUtils.decrypt(rawResponse, AppConfig.getInstance(client.context).getString("valvano_local_api_key"), client.context);
                    if (ValvanoSDK.LOG_DETAILS)
                        BitmapUtils.writeLog("uploadHologramSuccessListener: " + rawResponse, client.context);
                }

                // Quote marks are stripped only for the skip test, so data that reads skip wrapped
                // in quote marks still matches.
                String cleanResponse = rawResponse.replaceAll("\"", "");
                // isTrueResponse is false only when the text is exactly false, in any letter case;
                // anything else goes on to the JSON branch.
                boolean isTrueResponse = !rawResponse.equalsIgnoreCase("false");

                if (cleanResponse.equalsIgnoreCase("skip")) {
                    this.callback.onHologramResult("", null, true);
                    return;

                } else if (!isTrueResponse) {
                    this.callback.onError("408-Hologram Server Session Expired.");
                    return;

                } else if (response.has("data")) {
                    JSONObject mHoloData = new JSONObject(rawResponse);
                    // A missing status reads as -1, which matches none of the codes below and
                    // leads to the score branches.
                    int statusCode = mHoloData.optInt("status", -1);
                    // 108, 110: different card, 111: tampered material, 112: labelled card
                    if ((config.isCheckHoloSwap() || config.isCheckHoloFRSwap()) && (statusCode == 108 || statusCode == 110)) {
                        this.callback.onError("406-Hologram Server have detected possible different MyKad submitted for this Session.");
                        return;

                    } else if (config.isCheckHoloMaterial() && statusCode == 111) {
                        this.callback.onError("418-Scanner report high probability of tampered MyKad being detected.");
                        return;

                    } else if (config.isLabelCheckHoloDetection() && statusCode == 112) {
                        this.callback.onError("420-Scanner report high probability of labelled MyKad being detected.");
                        return;

                    } else if (mHoloData.has("label_result") && mHoloData.optInt("label_result", 1) == 1) {
                        // Label Found
                        JSONObject labelScoreData = mHoloData.optJSONObject("label_result");
                        // Gson fills the score from the label fields first (none when label_result
                        // is no object). The lines after only add the percentage, the score when
                        // present, and any pass flag Gson left false.
                        HologramScore mScore = new Gson().fromJson(String.valueOf(labelScoreData), HologramScore.class);
                        if (mScore != null) {
                            mScore.labelOverallPercent = labelScoreData.optDouble("overall_label_score_percentage");
                            if (labelScoreData.has("overall_label_score"))
                                mScore.labelOverallScore = labelScoreData.optInt("overall_label_score");
                            if (!mScore.labelOverallPass)
                                mScore.labelOverallPass = labelScoreData.optBoolean("overall_label_status");
                            if (!mScore.labelLongICPass)
                                mScore.labelLongICPass = labelScoreData.optBoolean("label_full_ic_number_pass");
                            if (!mScore.labelNamePass)
                                mScore.labelNamePass = labelScoreData.optBoolean("label_name_pass");
                            if (!mScore.labelGhostPass)
                                mScore.labelGhostPass = labelScoreData.optBoolean("label_ghost_pass");
                        }
                        this.callback.onHologramResult("", mScore, false);
                        return;

                    } else {
                        String refId = mHoloData.optString("ref_id");
                        HologramScore newScoreObj = null;
                        // Without distance_score_normalised, the callback gets the ref_id with a
                        // null score.
                        if (mHoloData.has("distance_score_normalised"))
                            newScoreObj = new Gson().fromJson(mHoloData.toString(), HologramScore.class);
                        this.callback.onHologramResult(refId, newScoreObj, false);
                        return;
                    }

                } else {
                    errorStr = String.format("%s\nuploadHologramSuccessListener: %s", errorStr, response.toString());
                    Log.w("RequestData", errorStr);

                    // Retry Again
                    if (this.client.retryLimit > 0) {
                        this.client.retryLimit--;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new UploadHologramRetry(this), this.client.timeoutMs);

                    } else {
                        this.callback.onError(String.format("%s|%s", "409-Hologram Server Produce Unknown Error. ", errorStr));
                    }
                    return;
                }
            }

        } catch (Exception e) {
            errorStr = String.format("%s\n%s", errorStr, BitmapUtils.describeException(e));
            status = "502-Decrypted Response from Server is not JSON format.";
        }

        // Normally Reach here for any Server Error
        if (ValvanoSDK.LOG_DETAILS) BitmapUtils.writeLog("uploadHologramSuccessListener: " + response.toString(), client.context);
        errorStr = String.format("%s\nuploadHologramSuccessListener: %s", errorStr, response.toString());
        Log.w("RequestData", errorStr);

        // Each pass here spends one unit of the client's retryLimit. At zero, the status and
        // logged reply go to onError.
        if (this.client.retryLimit > 0) {
            this.client.retryLimit--;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadHologramRetry(this), this.client.timeoutMs);
        } else {
            this.callback.onError(String.format("%s|%s", status, errorStr));
        }
    }

}
