/*
 * Reports the liveness flag and score held by its owning FaceMatchUploadCallback once the server
 * save succeeds, clearing the face match id and counter first. A failed save is reported as 315
 * with false and 0.
 */
package com.valvano.reader;

import app.scanner.AppConfig;

import api.ApiCallback;

class FaceMatchCommitCallback extends ApiCallback {
    final FaceMatchUploadCallback owner;

    FaceMatchCommitCallback(FaceMatchUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        AppConfig.faceMatchId = "";
        ValvanoSDK.scanAttempts = 0;
        owner.callback.faceMatchResult(owner.livenessPassed, owner.score, "");
    }

    @Override
    public void onError(String message) {
        owner.callback.faceMatchResult(false, 0, "315-Unable to commit Face Match Result to Server.\n" + message);
    }

}
