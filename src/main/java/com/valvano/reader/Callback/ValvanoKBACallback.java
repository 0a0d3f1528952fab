/*
 * Receives the ID-verification and KBA (knowledge-based authentication) results of an onboarding.
 */
package com.valvano.reader.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ValvanoKBACallback {
    void IDVerificationStatus(int status, JSONObject result, String errorMessage);

    void KBARequestStatus(JSONArray questions, String errorMessage);

    void KBAVerificationStatus(int totalCorrect, boolean pass, String errorMessage);
}
