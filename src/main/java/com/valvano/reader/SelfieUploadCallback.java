/*
 * Continues a face match once the selfie upload succeeds: it asks the server to compare the
 * reference id from the caller with the new file id and hands the result to SelfieMatchCallback.
 * An upload failure is reported as 306 with a false match and a 0 score, and any part of the error
 * after '|' goes to the debug callback.
 */
package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Callback.ValvanoFaceCallback;

import app.scanner.ScannerApiClient;

import api.ApiCallback;

class SelfieUploadCallback extends ApiCallback {

    final Activity activity;
    final String refId;
    /**
     * The processFaceMatch2 flag, passed to faceMatch unchanged.
     */
    final boolean secondPass;
    final ValvanoFaceCallback callback;
    /**
     * Kept so SelfieMatchCallback can return the selfie through faceMatchMetaResult.
     */
    final Bitmap bitmap;

    SelfieUploadCallback(Activity activity, String refId, boolean secondPass, ValvanoFaceCallback callback, Bitmap bitmap) {
        this.activity = activity;
        this.refId = refId;
        this.secondPass = secondPass;
        this.callback = callback;
        this.bitmap = bitmap;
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
    public void onImageUploaded(String refId, String message) {
        // The refId parameter shadows the field. this.refId is the reference image, refId is the
        // new selfie file, and they are passed in that order with secondPass and a fixed 0.
        ScannerApiClient.create(activity).faceMatch(this.refId, refId, secondPass, 0,new SelfieMatchCallback(this, refId));
    }
}
