/*
 * Handles the reply to the OCR transaction that AccessTokenCallback started, reaching the
 * processor and activity through that outer callback. A recorded transaction calls
 * completeTransaction. A failure is logged and reported with code 407, through
 * scanCompleteDeployment in deployment mode or finishWithError otherwise.
 */
package app.scanner2;

import android.util.Log;

import api.ApiCallback;
import app.scanner.AppConfig;
import dialog.LoadingDialog;

class CompleteTransactionCallback extends ApiCallback {
    /**
     * Held only to read its processor and activity.
     */
    final AccessTokenCallback outer;

    CompleteTransactionCallback(AccessTokenCallback outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onTransactionRecorded(String result) {
        LoadingDialog.dismiss();
        outer.processor.completeTransaction(outer.activity);
    }

    @Override
    public void onFailure(String error) {
        LoadingDialog.dismiss();
        Log.w("ScannerProcessor", "completePreTransaction: " + error);
        if (AppConfig.deploymentMode) {
            outer.processor.scannerCallback.scanCompleteDeployment(
                    false,
                    String.format("407-Unable to record %s Transaction. Please try again later.", "Complete Scanner") + "\n" + error
            );
        } else {
            outer.processor.finishWithError(
                    outer.activity,
                    String.format("407-Unable to record %s Transaction. Please try again later.", "Complete Scanner") + "\n" + error
            );
        }
    }
}
