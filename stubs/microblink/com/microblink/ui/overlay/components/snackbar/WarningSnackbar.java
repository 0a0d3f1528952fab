/*
 * Stand-in for the OCR library's warning bar: a view switcher that shows a warning text on its
 * background in place of nothing, and back.
 */
package com.microblink.ui.overlay.components.snackbar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.microblink.ui.overlay.components.instructions.TextStyler;

public class WarningSnackbar {

    private final ViewSwitcher switcher;
    private boolean showing;

    public WarningSnackbar(ViewSwitcher switcher, String warning, Drawable background, TextStyler styler) {
        this.switcher = switcher;
        View warningView = switcher.getChildAt(1);
        if (warningView instanceof TextView) {
            TextView text = (TextView) warningView;
            styler.applyStyle(text);
            text.setText(warning);
            text.setBackground(background);
        }
    }

    public void show() {
        switcher.setDisplayedChild(1);
        showing = true;
    }

    public void hide() {
        switcher.setDisplayedChild(0);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
