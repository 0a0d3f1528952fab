/*
 * Reports a face match result once the server has saved it, using the match flag and score taken
 * from SelfieMatchCallback. Success clears the face match id and the counter before the callback.
 * Failure reports 315 with false and 0 and leaves both unchanged.
 */
package com.valvano.reader;

import app.scanner.AppConfig;

import api.ApiCallback;

class SelfieMatchCommitCallback extends ApiCallback {
    final SelfieMatchCallback owner;
    final boolean matched;
    final double score;

    SelfieMatchCommitCallback(SelfieMatchCallback owner, boolean matched, double score) {
        this.owner = owner;
        this.matched = matched;
        this.score = score;
    }

    @Override
    public void onSuccess() {
        AppConfig.faceMatchId = "";
        ValvanoSDK.scanAttempts = 0;
        owner.owner.callback.faceMatchResult(matched, score, "");
    }

    @Override
    public void onError(String message) {
        owner.owner.callback.faceMatchResult(false, 0, "315-Unable to commit Face Match Result to Server.\n" + message);
    }

}
