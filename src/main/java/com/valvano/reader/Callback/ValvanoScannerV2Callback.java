/*
 * Receives what the V3 and hologram V2 scans produce, each part as a JSON object.
 */
package com.valvano.reader.Callback;

import org.json.JSONObject;

public interface ValvanoScannerV2Callback {
    void scanResults(JSONObject result, String errorMessage);

    void hologramScanResults(JSONObject result, String errorMessage);

    void scanIndicatorResults(JSONObject indicators);

    void scanMetaResults(JSONObject images);

    void scanImageResults(JSONObject images);

    void scanLandmarkInformation(JSONObject landmark);

    void scanSimilarityResults(JSONObject similarity);

    void scanCompleteDeployment(boolean status, String errorMessage);
}
