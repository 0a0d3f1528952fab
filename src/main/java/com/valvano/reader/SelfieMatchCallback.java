/*
 * Handles the server's face comparison result. It first hands the selfie bitmap and its file id to
 * faceMatchMetaResult. In multi-step mode it then saves the result through
 * SelfieMatchCommitCallback; otherwise it finishes at once.
 */
package com.valvano.reader;

import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;

import api.ApiCallback;

class SelfieMatchCallback extends ApiCallback {
    final SelfieUploadCallback owner;
    final String fileId;

    SelfieMatchCallback(SelfieUploadCallback owner, String fileId) {
        this.owner = owner;
        this.fileId = fileId;
    }

    @Override
    public void onSuccess(boolean isMatch, double percentage, String threshold) {
        // Sent before the match result, and also when the later commit fails.
        owner.callback.faceMatchMetaResult(owner.bitmap, fileId);

        if (AppConfig.multiStepEnabled) {
            // Store into the DB
            ScannerApiClient.create(owner.activity).saveFaceDefault(isMatch, percentage, new SelfieMatchCommitCallback(this,isMatch, percentage));

        } else {
            // Finishing clears the face match id so the next match takes the id passed in, and
            // resets the in-memory counter.
            AppConfig.faceMatchId = "";
            ValvanoSDK.scanAttempts = 0;
            owner.callback.faceMatchResult(isMatch, percentage, "");
        }
    }

    @Override
    public void onError(String message) {
        // On comparison failure no meta result is sent; the caller gets 313 with false and 0.
        owner.callback.faceMatchResult(false, 0, "313-Unable to process Selfie Image for Face Match.\n" + message);
    }

}
