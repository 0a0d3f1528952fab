/*
 * The SDK's "please wait" dialog while a request runs: one at a time, shown over an activity and
 * dismissed from anywhere; the app's own dialog (ValvanoSDK.SDKLoadingDialog) when it gave one.
 * build and close make and end the plain non-cancelable spinner dialog that the SDK's other busy
 * dialogs use too.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.valvano.reader.ValvanoSDK;

public class LoadingDialog {

    private static Dialog dialog;

    public static void show(Activity activity) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ValvanoSDK.SDKLoadingDialog != null) {
            ValvanoSDK.SDKLoadingDialog.showDialog(activity);
            return;
        }
        dialog = build(activity);
        dialog.show();
    }

    public static void dismiss() {
        if (ValvanoSDK.SDKLoadingDialog != null) {
            ValvanoSDK.SDKLoadingDialog.dismissDialog();
        }
        close(dialog);
        dialog = null;
    }

    /** Dismisses a dialog that may be null or already gone with its window. */
    public static void close(Dialog busy) {
        if (busy != null) {
            try {
                busy.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Dialog build(Activity activity) {
        Dialog busy = new Dialog(activity);
        busy.setCancelable(false);
        busy.setContentView(new ProgressBar(activity));
        if (busy.getWindow() != null) {
            busy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return busy;
    }
}
