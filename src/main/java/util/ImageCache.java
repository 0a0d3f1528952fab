/*
 * The progress dialog shown while scan images upload: a bar and a percentage, moved on by
 * setProgress(0 to 100), and hidden from anywhere; one at a time.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dialog.LoadingDialog;

public class ImageCache {

    /**
     * These three fields hold the one open dialog and its views. showProgress fills them and
     * hideProgress nulls them, so a non-null bar means a dialog is showing.
     */
    private static Dialog dialog;
    private static ProgressBar bar;
    private static TextView percent;

    public static void showProgress(Activity activity) {
        // Any earlier dialog is closed first, which keeps at most one on screen.
        hideProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        percent = new TextView(activity);
        layout.addView(bar);
        layout.addView(percent);
        dialog = new Dialog(activity);
        // The user cannot cancel it, so only hideProgress takes it away.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        dialog.show();
        setProgress(0);
    }

    /**
     * Values are not clamped: the bar's maximum is 100, and the text shows the number as passed,
     * so 42 gives "42%". Before showProgress or after hideProgress the call does nothing.
     */
    public static void setProgress(int progress) {
        if (bar != null) {
            bar.setProgress(progress);
            percent.setText(progress + "%");
        }
    }

    public static void hideProgress() {
        LoadingDialog.close(dialog);
        dialog = null;
        bar = null;
        percent = null;
    }
}
