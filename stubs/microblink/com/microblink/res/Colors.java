/*
 * Stand-in for the OCR library's colour constants: its colours in this build's R.
 */
package com.microblink.res;

import com.microblink.R;

public final class Colors {

    public static final int mb_background_flip_card = R.color.mb_background_flip_card;

    private Colors() {
    }
}
