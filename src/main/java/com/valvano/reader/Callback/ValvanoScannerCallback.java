/*
 * Receives what an ID-card scan produces: the card fields, the images and their references, the landmark and similarity checks, and the end of a deployment.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;

public interface ValvanoScannerCallback {
    void scanResults(XCardResult cardResult, String resultId, String onBoardingId, String errorMessage);

    void hologramScanResults(XCardResult cardResult, String resultId, String onBoardingId, String errorMessage);

    void scanMetaResults(JSONObject images);

    void scanMetaResults(Bitmap face, String refFace, Bitmap front, String refFront, Bitmap back, String refBack, String errorMessage);

    void scanImageResults(JSONObject images);

    void scanLandmarkInformation(JSONObject landmark);

    void scanSimilarityResults(boolean nameSimilar, boolean documentNumberSimilar, boolean frontBackNumberSimilar);

    void scanCompleteDeployment(boolean status, String errorMessage);
}
