/*
 * Handles a network error on the request that UploadHologramRetryTask resends through
 * postDetailToUrl, either retrying it or ending the flow. Each call logs the VolleyError error. While the
 * client-wide retryLimit is above zero, it spends one unit and schedules an
 * UploadHologramRetryTask, which reads this listener's request, config, url and callback. Once the
 * limit is zero it dismisses the loading, processing and upload progress dialogs,
 * then reports a 500 failure.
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
 * Handles errors during the UploadHologram network request.
 *
 * When a network error occurs:
 * 1. It checks if retry attempts remain.
 * 2. If yes, decrements the retry count and schedules `UploadHologramRetryTask`.
 * 3. If no retries remain, it closes the dialogs (loading, processing, upload progress) and invokes the final
 *    failure `callback`.
 */
class UploadHologramErrorListener implements Response.ErrorListener {
    final CardConfig config;

    final ScannerApiClient apiClient;
    final ApiCallback callback;
    final JSONObject request;
    /**
     * Kept for the retry task; a itself does not read it.
     */
    final String url;

    /**
     * Constructor to capture necessary context for potential retries or final failure callback.
     *
     * @param scannerApiClient The client instance.
     * @param jsonData The request payload.
     * @param cardConfig The card configuration.
     * @param urlPlaceholder The URL passed on to the retried request.
     * @param resultCallback The final callback.
     */
    UploadHologramErrorListener(ScannerApiClient scannerApiClient, JSONObject jsonData, CardConfig cardConfig, String urlPlaceholder, ApiCallback resultCallback) {
        this.apiClient = scannerApiClient;
        this.request = jsonData;
        this.config = cardConfig;
        this.url = urlPlaceholder;
        this.callback = resultCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) {
             BitmapUtils.writeErrorLog(error, apiClient.context);
        }
        // The description is reused in the warning log and after the pipe in the final 500
        // message.
        String errorDetail = BitmapUtils.describeError(error);

        Log.w("RequestData", "UploadHologram Error Response: "+errorDetail);

        // --- Retry Logic ---
        if (apiClient.retryLimit > 0) {
            apiClient.retryLimit--; // Decrement retry count
            // Schedule a retry using UploadHologramRetryTask
            new Handler(Looper.getMainLooper()).postDelayed(new UploadHologramRetryTask(this), apiClient.timeoutMs);
        } else {
            // Cleanup runs only when retries are exhausted and before onFailure, so a pending
            // retry keeps its processing and upload progress dialogs.
            LoadingDialog.dismiss();
            ProcessingDialog.stop();
            ImageCache.hideProgress();
            callback.onError(String.format("%s|%s", "500-Server Response is Fatal. Internal Server Error.", errorDetail));
        }
    }
}
