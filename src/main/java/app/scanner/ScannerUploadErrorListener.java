/*
 * Handles a transport or server error on the ID scan upload by logging it. While the client's
 * retryLimit is above zero, it schedules ScannerUploadErrorRetry after timeoutMs to resend the
 * same payload and card config. Once the retries are spent, it dismisses the loading dialog,
 * closes the processing and upload progress dialogs, and reports a 500 error with the error description.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;

import org.json.JSONObject;

import image.BitmapUtils;
import api.ApiCallback;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;

class ScannerUploadErrorListener implements Response.ErrorListener {

    final CardConfig config;
    final ApiCallback callback;
    final JSONObject object;
    final ScannerApiClient client;

    ScannerUploadErrorListener(ScannerApiClient apiClient, JSONObject jsonObject, CardConfig cardConfig, final ApiCallback resultCallback) {
        this.client = apiClient;
        object = jsonObject;
        config = cardConfig;
        callback = resultCallback;
    }

    // Error Listener
    @Override
    public void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) BitmapUtils.writeErrorLog(error, this.client.context);
        String errorStr = BitmapUtils.describeError(error);
        Log.w("RequestData", "ScannerUpload Error Response: " + errorStr);

        if (this.client.retryLimit > 0) {
            this.client.retryLimit--;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ScannerUploadErrorRetry(this), this.client.timeoutMs);
        } else {
            // Need to Cleanup
            LoadingDialog.dismiss();
            ProcessingDialog.stop();
            ImageCache.hideProgress();

            String status = "500-Server Response is Fatal. Internal Server Error.";
            this.callback.onError(String.format("%s|%s", status, errorStr));
        }
    }

}
