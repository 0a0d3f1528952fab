/*
 * Handles a failed liveness upload request by logging the error and then doing one of two things.
 * While the client's retryLimit is above zero, it schedules LivenessUploadRetry after timeoutMs,
 * which calls postLiveness with the payload and callback kept here. Once the retries are spent, it
 * closes the loading, processing and upload progress dialogs, and reports a 500 error.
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

class LivenessUploadErrorListener implements Response.ErrorListener {

    final ApiCallback callback;
    final JSONObject object;
    final ScannerApiClient client;

    LivenessUploadErrorListener(ScannerApiClient apiClient, JSONObject jsonObject, final ApiCallback resultCallback) {
        this.client = apiClient;
        object = jsonObject;
        callback = resultCallback;
    }

    // Error Listener
    @Override
    public void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) BitmapUtils.writeErrorLog(error, this.client.context);
        String errorStr = BitmapUtils.describeError(error);
        Log.w("RequestData", "UploadLiveness Error Response: " + errorStr);

        // retryLimit lives on the client and every listener in this package reads and decrements
        // it. With a limit of 2, two failures schedule resends and the third reports the error.
        if (this.client.retryLimit > 0) {
            this.client.retryLimit--;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new LivenessUploadRetry(this), this.client.timeoutMs);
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
