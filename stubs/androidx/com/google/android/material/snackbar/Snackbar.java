/*
 * Stand-in for material's Snackbar (not served here): a message with one action, shown in a
 * plain dialog over the screen of the view it is made for.
 */
package com.google.android.material.snackbar;

import android.app.AlertDialog;
import android.view.View;

public final class Snackbar {

    private final AlertDialog.Builder dialog;

    private Snackbar(View view, int message) {
        dialog = new AlertDialog.Builder(view.getContext()).setMessage(message);
    }

    public static Snackbar make(View view, int message, int duration) {
        return new Snackbar(view, message);
    }

    public Snackbar setAction(int text, View.OnClickListener listener) {
        dialog.setPositiveButton(text, (shown, which) -> listener.onClick(null));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
