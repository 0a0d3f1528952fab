/*
 * Receives the access token that ScannerProcessor requested and uses it to record an OCR
 * transaction for the front-ID and face references in the processor's resultJson.
 * CompleteTransactionCallback handles the reply. A failure goes to scanCompleteDeployment in
 * deployment mode and to finishWithError otherwise.
 */
package app.scanner2;

import android.app.Activity;

import api.ApiCallback;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import dialog.LoadingDialog;

class AccessTokenCallback extends ApiCallback {
    final ScannerProcessor processor;
    final Activity activity;
    final String transactionRef;

    AccessTokenCallback(ScannerProcessor processor, Activity activity, String transactionRef) {
        super();
        this.processor = processor;
        this.activity = activity;
        this.transactionRef = transactionRef;
    }

    @Override
    public void onTokenReceived(String token, String tokenType) {
        // Dismisses the token request's dialog and shows a fresh one for the transaction call.
        LoadingDialog.dismiss();
        LoadingDialog.show(this.activity);
        ScannerApiClient.create(this.activity)
                .completeTransaction(
                        this.processor.resultJson.optString("refFrontID"),
                        this.processor.resultJson.optString("refFace"),
                        this.transactionRef,
                        token,
                        new CompleteTransactionCallback(this)
                );
    }

    @Override
    public void onFailure(String error) {
        LoadingDialog.dismiss();
        if (AppConfig.deploymentMode) {
            this.processor.scannerCallback.scanCompleteDeployment(
                    false,
                    "300-Unable to Require Access Token. Please try again later.\n" + error
            );
        } else {
            this.processor.finishWithError(this.activity, "300-Unable to Require Access Token. Please try again later.\n" + error);
        }
    }
}
