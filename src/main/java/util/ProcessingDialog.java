/*
 * The busy dialog shown while the SDK works on captured images between scan steps: started over an
 * activity and stopped from anywhere, one at a time, independently of LoadingDialog.
 */
package util;

import android.app.Activity;
import android.app.Dialog;

import dialog.LoadingDialog;

public class ProcessingDialog {

    private static Dialog dialog;

    public static void start(Activity activity) {
        stop();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = LoadingDialog.build(activity);
        dialog.show();
    }

    public static void stop() {
        LoadingDialog.close(dialog);
        dialog = null;
    }
}
