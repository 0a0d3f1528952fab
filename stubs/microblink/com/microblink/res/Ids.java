/*
 * Stand-in for the OCR library's view id constants: the ids of its resources in this build's R.
 */
package com.microblink.res;

import com.microblink.R;

public final class Ids {

    public static final int scan_frame_layout = R.id.scan_frame_layout;
    public static final int top_buttons_container = R.id.top_buttons_container;
    public static final int manual_entry = R.id.manual_entry;
    public static final int mbAdImg = R.id.mbAdImg;
    public static final int scanFramePaddingBottom = R.id.scanFramePaddingBottom;
    public static final int scanFramePaddingLeft = R.id.scanFramePaddingLeft;
    public static final int scanFramePaddingRight = R.id.scanFramePaddingRight;
    public static final int scan_frame_layout_container = R.id.scan_frame_layout_container;
    public static final int flipCardView = R.id.flipCardView;

    private Ids() {
    }
}
