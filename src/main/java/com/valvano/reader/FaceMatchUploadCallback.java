/*
 * Finishes commitFaceMatch after the selfie upload. In multi-step mode it sends the best-frame
 * reference, the uploaded image reference and the liveness values to saveFace through
 * FaceMatchCommitCallback; otherwise it reports at once. The reported result is the liveness flag
 * and score it was built with, not a server comparison. Upload errors become 306, with any detail
 * after '|' sent to the debug callback.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoFaceCallback;

import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;

import api.ApiCallback;

class FaceMatchUploadCallback extends ApiCallback {
    final Activity activity;
    /**
     * Holds the bestFrame value from commitFaceMatch, sent to saveFace ahead of the uploaded image
     * reference.
     */
    final String refId;
    final boolean livenessPassed;
    final double score;
    final ValvanoFaceCallback callback;

    FaceMatchUploadCallback(Activity activity, String refId, boolean livenessPassed, double score, ValvanoFaceCallback callback) {
        this.activity = activity;
        this.refId = refId;
        this.livenessPassed = livenessPassed;
        this.score = score;
        this.callback = callback;
    }

    @Override
    public void onError(String message) {
        String[] messageArr = message.split("\\|");
        if (ValvanoSDK.debugCallback != null)
            if (messageArr.length > 1)
                ValvanoSDK.debugCallback.debugInformation(null, messageArr[1]);
        callback.faceMatchResult(false, 0, String.format("306-Unable to upload %s Image to server for processing.", "Selfie") + "\n" + messageArr[0]);
    }

    @Override
    public void onImageUploaded(String imageRef, String message) {
        if (AppConfig.multiStepEnabled) {
            ScannerApiClient.create(activity).saveFace(refId, imageRef, livenessPassed, score, new FaceMatchCommitCallback(this));
        } else {
            // Clearing the face match id lets the next commit or match start from the id passed
            // in, and the in-memory counter restarts at 0.
            AppConfig.faceMatchId = "";
            ValvanoSDK.scanAttempts = 0;
            callback.faceMatchResult(livenessPassed, score, "");
        }
    }

}
