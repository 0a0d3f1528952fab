/*
 * Handles a network error on the request that ScannerUploadRetryTask resends through
 * postIdScannerDetail. It logs the VolleyError error. It then either spends one unit of the client-wide
 * retryLimit and schedules a ScannerUploadRetryTask after timeoutMs, or, with no retries left,
 * dismisses the loading, processing and upload progress dialogs and reports a 500
 * failure that carries the error description.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ProcessingDialog;

import org.json.JSONObject;

import api.ApiCallback;
import image.BitmapUtils;
import dialog.LoadingDialog;
import util.ImageCache;

/**
 * Handles errors during the ScannerUpload network request.
 *
 * When a network error occurs:
 * 1. It checks if retry attempts remain.
 * 2. If yes, decrements the retry count and schedules `ScannerUploadRetryTask`.
 * 3. If no retries remain, it closes the dialogs (loading, processing, upload progress) and invokes the final
 *    failure `ApiCallback`.
 */
class ScannerDetailErrorListener implements Response.ErrorListener {

    /**
     * Not read in onErrorResponse; it is held so ScannerUploadRetryTask can pass it back to postIdScannerDetail.
     */
    final CardConfig cardConfig;

    final ScannerApiClient apiClient;
    final ApiCallback resultCallback;
    final JSONObject request;

    /**
     * Constructor to capture necessary context for potential retries or final failure callback.
     *
     * @param scannerApiClient The client instance.
     * @param jsonData The request payload (needed for retry).
     * @param cardConfig The card configuration (needed for retry).
     * @param resultCallback The final callback for failure.
     */
    ScannerDetailErrorListener(ScannerApiClient scannerApiClient, JSONObject jsonData, CardConfig cardConfig, ApiCallback resultCallback) {
        this.apiClient = scannerApiClient;
        this.request = jsonData;
        this.cardConfig = cardConfig;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeErrorLog(error, apiClient.context);
        }
        // The description appears in the warning log and after the pipe of the final message, as
        // in 500 text|description.
        String errorDetail = BitmapUtils.describeError(error);

        Log.w("RequestData", "ScannerUpload Error Response: "+errorDetail);

        if (apiClient.retryLimit > 0) {
            apiClient.retryLimit--; // Decrement retry count
            // Schedule a retry using ScannerUploadRetryTask
            new Handler(Looper.getMainLooper()).postDelayed(new ScannerUploadRetryTask(this), apiClient.timeoutMs);
        } else {
            // No retries left - Final Failure Path
            LoadingDialog.dismiss();
            // Cleanup happens only when retries are exhausted, so a retried request keeps its
            // processing and upload progress dialogs.
            ProcessingDialog.stop();
            ImageCache.hideProgress();
            resultCallback.onError(String.format("%s|%s", "500-Server Response is Fatal. Internal Server Error.", errorDetail));
        }
    }
}
