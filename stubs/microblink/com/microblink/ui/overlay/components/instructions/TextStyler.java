/*
 * Stand-in for the OCR library's text styler: gives a text view its look. AppearanceStyler gives
 * it a text appearance style.
 */
package com.microblink.ui.overlay.components.instructions;

import android.widget.TextView;

public interface TextStyler {

    void applyStyle(TextView textView);

    class AppearanceStyler implements TextStyler {

        private final int appearance;

        public AppearanceStyler(int appearance) {
            this.appearance = appearance;
        }

        @Override
        public void applyStyle(TextView textView) {
            textView.setTextAppearance(appearance);
        }
    }
}
