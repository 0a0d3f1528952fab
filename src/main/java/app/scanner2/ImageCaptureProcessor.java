/*
 * Uploads one captured bitmap through ScannerApiClient.createImage and reports the outcome to a
 * ValvanoImageCaptureCallback. The host must call setProgressView before a response arrives,
 * because both response handlers dismiss the view without a null check.
 */
package app.scanner2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.valvano.reader.Callback.ValvanoImageCaptureCallback;
import com.valvano.reader.Model.ValvanoImage;

import api.ApiCallback;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import dialog.LoadingDialog;
import image.BitmapUtils;
import ui.CaptureProgressView;

/**
 * Handles image capture flow: submits captured images to the API
 * and delivers results via callback.
 */
public class ImageCaptureProcessor {

    private ValvanoImageCaptureCallback captureCallback;
    private CaptureProgressView progressView;

    public ImageCaptureProcessor(ValvanoImageCaptureCallback callback) {
        this.captureCallback = callback;
    }

    /**
     * Opens the given activity.
     */
    public void openActivity(Activity activity, Class targetClass) {
        Intent intent = new Intent(activity, targetClass);
        activity.startActivity(intent);
    }

    /**
     * Submits a captured image to the API and reports the outcome to the capture callback.
     */
    public void submitImage(Bitmap bitmap, Activity selfWeak) {
        // The loading dialog stays up until either response handler dismisses it.
        LoadingDialog.show(selfWeak);

        ValvanoImage imageData = new ValvanoImage();
        // The payload fields come from AppConfig: the API key from instance settings, the encoding
        // quality, and the current onboarding ID.
        imageData.APIKey = AppConfig.getInstance(selfWeak).getString("valvano_local_api_key");
        imageData.fileType = 13;
        imageData.fileString = BitmapUtils.encodeBitmap(bitmap, AppConfig.imageQuality);
        imageData.onBoardingID = AppConfig.onBoardingId;

        ScannerApiClient.create(selfWeak).createImage(imageData, new ApiCallback() {
            @Override
            public void onFailure(String error) {
                LoadingDialog.dismiss();
                progressView.dismiss();
                // On failure the reference ID is empty and the error is filled in; on success it
                // is the other way round. The callback can tell the outcomes apart by which string
                // is empty, and it gets the bitmap back in both cases.
                captureCallback.captureResult(AppConfig.onBoardingId, bitmap, "", error);
            }

            @Override
            public void onImageCreated(String referenceID, String json) {
                LoadingDialog.dismiss();
                progressView.dismiss();
                captureCallback.captureResult(AppConfig.onBoardingId, bitmap, referenceID, "");
            }
        });
    }

    public void setProgressView(CaptureProgressView progressView) {
        this.progressView = progressView;
    }
}
