/*
 * Stand-in for androidx.core's ContextCompat (not served here): the context helpers the code
 * calls, on the platform's own methods.
 */
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {

    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
