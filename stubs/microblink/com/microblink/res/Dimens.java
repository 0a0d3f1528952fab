/*
 * Stand-in for the OCR library's dimension constants: its dimensions in this build's R.
 */
package com.microblink.res;

import com.microblink.R;

public final class Dimens {

    public static final int mb_aspect_ratio_card_vertical = R.dimen.mb_aspect_ratio_card_vertical;
    public static final int mb_aspect_ratio_card_id1 = R.dimen.mb_aspect_ratio_card_id1;

    private Dimens() {
    }
}
