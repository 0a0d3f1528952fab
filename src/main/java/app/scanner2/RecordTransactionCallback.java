/*
 * Receives an access token and uses it to start billing for refId. It passes itself to
 * RecordResultCallback so that a recorded bill opens targetClass.
 */
package app.scanner2;

import android.app.Activity;

import api.ApiCallback;
import app.scanner.ScannerApiClient;
import dialog.LoadingDialog;

class RecordTransactionCallback extends ApiCallback {
    final ScannerProcessor processor;
    final Activity activity;
    final String refId;
    final Class targetClass;

    RecordTransactionCallback(ScannerProcessor processor, Activity activity, String refId, Class targetClass) {
        super();
        this.processor = processor;
        this.activity = activity;
        this.refId = refId;
        this.targetClass = targetClass;
    }

    @Override
    public void onTokenReceived(String token, String tokenType) {
        LoadingDialog.dismiss();
        LoadingDialog.show(this.activity);
        // Swaps the token request's dialog for one that covers the billing call.
        ScannerApiClient.create(this.activity).initBilling(this.refId, token, new RecordResultCallback(this));
    }

    @Override
    public void onFailure(String error) {
        LoadingDialog.dismiss();
        // Unlike the other callbacks, this one leaves the error text out of the message.
        this.processor.finishWithError(this.activity, "300-Unable to Require Access Token. Please try again later.");
    }
}
