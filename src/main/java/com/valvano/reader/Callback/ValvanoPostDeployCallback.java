/*
 * Receives the similarity scores and pass flags of name, document number and front-back number after a post-deployment.
 */
package com.valvano.reader.Callback;

public interface ValvanoPostDeployCallback {
    void completePostDeployment(double nameScore, boolean namePass, double documentNumberScore, boolean documentNumberPass, double frontBackNumberScore, boolean frontBackNumberPass, String errorMessage);
}
