/*
 * Receives the landmark information read after a ghost-image (liveness) commit.
 */
package com.valvano.reader.Callback;

import org.json.JSONObject;

public interface ValvanoGhostCallback {
    void scanLandmarkInformation(JSONObject landmark, String errorMessage);
}
