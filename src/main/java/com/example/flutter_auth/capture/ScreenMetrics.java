/*
 * Reads the heights of the system bars from the platform's dimensions, so that a full-screen
 * layout can pad its top and bottom by them. A height the platform does not define is 0.
 */
package com.example.flutter_auth.capture;

import android.content.Context;
import android.content.res.Resources;

public final class ScreenMetrics {

    private ScreenMetrics() {
    }

    public static int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    public static int getBottomBarHeight(Context context) {
        return dimension(context, "navigation_bar_height");
    }

    private static int dimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
