/*
 * Keeps one process-wide list of activities, with the newest at the end. Callers push activities
 * onto it, look them up or finish them by class. Every caller shares the single static stack,
 * whether through getInstance or Companion.getInstance.
 */
package com.example.flutter_auth.capture;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {

    public static final Companion Companion = new Companion();
    private static final ActivityStack INSTANCE = new ActivityStack();
    private static final Stack<Activity> activityStack = new Stack<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Activity getTopActivity() {
        // Returns the last pushed activity; on an empty stack the index is -1 and get throws.
        return activityStack.get(activityStack.size() - 1);
    }

    public Activity findActivity(Class<?> cls) {
        // 从栈顶的Activity开始查找
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // Matches only the exact runtime class, so subclasses of cls are skipped, and the most
            // recently pushed match wins.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void pushActivity(Activity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // 从栈顶的Activity开始查找
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                Activity topActivity = activityStack.get(i);
                // Compares instances, so of two activities of one class the one passed in is
                // removed and finished.
                if (topActivity == activity) {
                    activityStack.remove(i);
                    topActivity.finish();
                    return;
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final ActivityStack getInstance() {
            return ActivityStack.getInstance();
        }
    }
}
