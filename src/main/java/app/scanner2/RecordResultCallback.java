/*
 * Ends the billing chain: a recorded bill opens the stored target activity through the processor,
 * and a failure finishes with a 407 error that includes the error text.
 */
package app.scanner2;

import api.ApiCallback;
import dialog.LoadingDialog;

class RecordResultCallback extends ApiCallback {
    final RecordTransactionCallback outer;

    RecordResultCallback(RecordTransactionCallback outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onFailure(String error) {
        LoadingDialog.dismiss();
        outer.processor.finishWithError(outer.activity, String.format("407-Unable to record %s Transaction. Please try again later.", "Scanner") + "\n" + error);
    }

    @Override
    public void onBillingRecorded(String result) {
        LoadingDialog.dismiss();
        outer.processor.startScanner(outer.activity, outer.targetClass);
    }
}
