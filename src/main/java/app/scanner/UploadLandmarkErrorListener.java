/*
 * Handles an error on the landmark upload request by logging its description. While the shared
 * retryLimit on the client is above zero, it schedules UploadLandmarkErrorRetry after timeoutMs to
 * post the same payload to the same URL. On the last failure it dismisses the loading dialog,
 * closes the processing and upload progress dialogs and reports a 500 error.
 */
package app.scanner;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvano.reader.ValvanoSDK;

import org.json.JSONObject;

import image.BitmapUtils;
import api.ApiCallback;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;

class UploadLandmarkErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final JSONObject object;
    final ScannerApiClient client;
    final String url;

    UploadLandmarkErrorListener(ScannerApiClient apiClient, JSONObject jsonObject, String newUrl, final ApiCallback resultCallback) {
        this.client = apiClient;
        object = jsonObject;
        url = newUrl;
        callback = resultCallback;
    }

    // Error Listener
    @Override
    public void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) BitmapUtils.writeErrorLog(error, this.client.context);
        String errorStr = BitmapUtils.describeError(error);
        Log.w("RequestData", "UploadLandmark Error Response: " + errorStr);

        // The counter is decremented before scheduling, so a limit of 3 allows three resends and
        // the fourth error is final.
        if (this.client.retryLimit > 0) {
            this.client.retryLimit--;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadLandmarkErrorRetry(this), this.client.timeoutMs);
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
