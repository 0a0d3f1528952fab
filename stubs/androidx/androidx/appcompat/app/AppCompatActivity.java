/*
 * Stand-in for androidx.appcompat's AppCompatActivity (not served here): the code's screens use
 * only what the platform's Activity has.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
