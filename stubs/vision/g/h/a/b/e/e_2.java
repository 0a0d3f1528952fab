/*
 * Stand-in for Play Services' availability check (GoogleApiAvailability; not served here): the
 * stand-in services are always there.
 */
package g.h.a.b.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    /** getInstance */
    public static e_2 a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0, available. */
    public int b(Context context) {
        return 0;
    }

    /** getErrorDialog */
    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
