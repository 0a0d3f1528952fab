/*
 * Retries or ends a request after a network error; the retry goes through CreateImageRetryTask to
 * postSaveDataToUrl with the stored request, url and callback. Each error is logged. When the
 * shared retryLimit has no retries left, the loading, processing and upload progress dialogs are closed
 * before a 500 failure is reported.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valvano.reader.ValvanoSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ProcessingDialog;

import org.json.JSONObject;

import api.ApiCallback;
import image.BitmapUtils;
import dialog.LoadingDialog;
import util.ImageCache;

class CreateImageErrorListener implements Response.ErrorListener {
    final ScannerApiClient apiClient;
    final ApiCallback callback;
    final JSONObject request;
    /**
     * Only the retry task reads it.
     */
    final String url;

    CreateImageErrorListener(ScannerApiClient scannerApiClient, JSONObject jsonData, String urlPath, ApiCallback resultCallback) {
        this.apiClient = scannerApiClient;
        this.request = jsonData;
        this.url = urlPath;
        this.callback = resultCallback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorDetails;
        if (ValvanoSDK.LOG_DETAILS) {
             BitmapUtils.writeErrorLog(error, apiClient.context);
        }
        errorDetails = BitmapUtils.describeError(error);

        Log.w("RequestData", "CreateImage Error Response: "+errorDetails);

        if (apiClient.retryLimit > 0) {
            apiClient.retryLimit--;
            new Handler(Looper.getMainLooper()).postDelayed(new CreateImageRetryTask(this), apiClient.timeoutMs);
            // Returning here keeps the cleanup below from running while a retry is pending.
            return;
        } 
        LoadingDialog.dismiss();
        ProcessingDialog.stop();
        ImageCache.hideProgress();
        // No retries left - Final Failure Path
        callback.onError(String.format("%s|%s", "500-Server Response is Fatal. Internal Server Error.", errorDetails));
    }
}
