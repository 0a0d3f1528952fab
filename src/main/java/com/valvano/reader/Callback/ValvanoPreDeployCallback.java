/*
 * Receives the reference and onboarding ids that a pre-deployment created.
 */
package com.valvano.reader.Callback;

public interface ValvanoPreDeployCallback {
    void completePreDeployment(String referenceId, String onBoardingId, String errorMessage);
}
