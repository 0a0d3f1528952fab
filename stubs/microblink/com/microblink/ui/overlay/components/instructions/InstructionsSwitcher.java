/*
 * Stand-in for the OCR library's instruction line: a text switcher that shows one instruction at
 * a time in styled text views, animating the old one out and the new one in when set to.
 */
package com.microblink.ui.overlay.components.instructions;

import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class InstructionsSwitcher {

    private final TextSwitcher switcher;
    private final int animationOut;
    private final int animationIn;

    public InstructionsSwitcher(TextSwitcher switcher, final TextStyler styler, int animationOut, int animationIn) {
        this.switcher = switcher;
        this.animationOut = animationOut;
        this.animationIn = animationIn;
        switcher.setFactory(() -> {
            TextView text = new TextView(switcher.getContext());
            styler.applyStyle(text);
            return text;
        });
    }

    public void setAnimateOut(boolean animate) {
        switcher.setOutAnimation(animate ? AnimationUtils.loadAnimation(switcher.getContext(), animationOut) : null);
    }

    public void setAnimateIn(boolean animate) {
        switcher.setInAnimation(animate ? AnimationUtils.loadAnimation(switcher.getContext(), animationIn) : null);
    }

    public void showMessage(int messageId) {
        showText(switcher.getContext().getString(messageId));
    }

    /**
     * Shows the text in the view not showing, then switches to it, unless the text is the one
     * already showing. (TextSwitcher.setText does the same, but under Robolectric it writes into
     * the same child every time.)
     */
    public void showText(String text) {
        TextView current = (TextView) switcher.getCurrentView();
        if (current == null || !text.contentEquals(current.getText())) {
            ((TextView) switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0)).setText(text);
            switcher.showNext();
        }
    }
}
