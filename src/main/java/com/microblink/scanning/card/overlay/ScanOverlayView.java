/*
 * Builds the card-scan overlay by inflating a fixed layout into this RelativeLayout and keeping
 * its child views. The layout adapts to orientation within one layout pass: onSizeChanged first
 * measures the manual entry text and clears the top buttons' padding in landscape. onLayout then
 * uses that measured height and lines up the top buttons, and in portrait sets the side padding
 * views (wider for vertical cards).
 * setIsForVerticalCard switches the frame aspect ratio and the flag onLayout reads.
 */
package com.microblink.scanning.card.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.microblink.res.Colors;
import com.microblink.res.Dimens;
import com.microblink.res.Ids;
import com.microblink.resources.layout.LayoutIds;
import com.microblink.view.layout.AspectRatioFrameLayout;
import com.microblink.view.viewfinder.ScanLineViewfinder;

public class ScanOverlayView extends RelativeLayout {

    private final ScanLineViewfinder scanFrame;
    private final ImageView adImage;

    private final AspectRatioFrameLayout scanFrameContainer;
    private final TextView manualEntry;

    private final View paddingBottom;
    private final View paddingLeft;
    private final View paddingRight;
    private final int sidePaddingWidth;
    private boolean verticalCard = false;
    private boolean cardTypeChanged = false;

    private final FrameLayout topButtons;

    public ScanOverlayView(Context context) {
        this(context, null, 0);
    }

    public ScanOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflation must come first, because every findViewById below looks up views from this
        // layout; an id missing from it leaves that final field null.
        inflate(context, LayoutIds.cardScanOverlay, this);

        scanFrame = findViewById(Ids.scan_frame_layout);

        topButtons = findViewById(Ids.top_buttons_container);
        manualEntry = findViewById(Ids.manual_entry);
        adImage = findViewById(Ids.mbAdImg);

        paddingBottom = findViewById(Ids.scanFramePaddingBottom);
        paddingLeft = findViewById(Ids.scanFramePaddingLeft);
        paddingRight = findViewById(Ids.scanFramePaddingRight);
        sidePaddingWidth = paddingLeft.getLayoutParams().width;

        scanFrameContainer = findViewById(Ids.scan_frame_layout_container);

        int backgroundColor = ContextCompat.getColor(getContext(), Colors.mb_background_flip_card);
        FrameLayout flipCardView = (FrameLayout) findViewById(Ids.flipCardView);
        flipCardView.setBackgroundColor(backgroundColor);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // When the bounds and the card type are unchanged, the paddings from an earlier pass
        // still apply, so the work is skipped.
        if (!changed && !cardTypeChanged) {
            return;
        }
        cardTypeChanged = false;

        int orientation = getContext().getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // in landscape the top buttons lose their top padding and the bottom
            // padding view takes the height of the manual entry text
            topButtons.setPadding(topButtons.getPaddingLeft(), 0, topButtons.getPaddingRight(), topButtons.getPaddingBottom());

            ViewGroup.LayoutParams boLp = paddingBottom.getLayoutParams();
            // Relies on onSizeChanged having measured manualEntry, which the framework calls
            // before onLayout when the size changes.
            boLp.height = manualEntry.getMeasuredHeight();
            paddingBottom.setLayoutParams(boLp);
            // The children are laid out now, so the scan frame's top is current.
            topButtons.setY(scanFrame.getTop());

        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // vertical cards in portrait get side paddings of 15% of the width, other cards the
            // layout's own
            int padding = verticalCard ? (int) ((right - left) * 0.15f) : sidePaddingWidth;
            ViewGroup.LayoutParams lpl = paddingLeft.getLayoutParams();
            ViewGroup.LayoutParams lpr = paddingRight.getLayoutParams();
            lpl.width = padding;
            lpr.width = padding;

            paddingLeft.setLayoutParams(lpl);
            paddingRight.setLayoutParams(lpr);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Configuration config = getContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Measures at the view's exact width with unbounded height, so the measured height
            // covers the whole wrapped text that onLayout copies into the bottom padding view.
            manualEntry.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED));

            // Assumes topButtons has at least one child. onLayout lines the button row up with
            // the scan frame's top edge once the children are laid out.
            View topButtonsContent = topButtons.getChildAt(0);
            topButtonsContent.setPadding(topButtonsContent.getPaddingLeft(), 0, topButtonsContent.getPaddingRight(), topButtonsContent.getPaddingBottom());
        }
    }

    public void setIsForVerticalCard(boolean verticalCard) {
        this.verticalCard = verticalCard;
        TypedValue value = new TypedValue();
        if (verticalCard) {
            // getValue with resolveRefs true follows resource references down to the stored float
            // ratio.
            getContext().getResources().getValue(Dimens.mb_aspect_ratio_card_vertical, value, true);
            scanFrameContainer.setAspectRatio(value.getFloat());
        } else {
            getContext().getResources().getValue(Dimens.mb_aspect_ratio_card_id1, value, true);
            scanFrameContainer.setAspectRatio(value.getFloat());
        }
        // A new ratio changes measurement, so a layout pass is requested as well as a redraw,
        // and onLayout sets the side paddings for the card type even if its bounds stay.
        cardTypeChanged = true;
        scanFrameContainer.invalidate();
        requestLayout();
        invalidate();
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE, which is passed
     * straight to the ad image.
     */
    public void setMicroblinkAdVisibility(int adVisibility) {
        adImage.setVisibility(adVisibility);
    }
}
