/*
 * Stand-in for androidx.appcompat's AlertDialog (not served here): the platform's alert dialog.
 */
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }
}
