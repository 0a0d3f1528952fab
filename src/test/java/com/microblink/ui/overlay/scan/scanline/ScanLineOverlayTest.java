/*
 * Exercises the card scan overlay under Robolectric. Each overlay test builds the view from a
 * ScanLineOverlayController on a set-up activity, drains the main looper so posted view work runs,
 * then reads view state. Instruction text is read from the TextSwitcher's current view, so
 * assertions see what is shown rather than what is queued. The remaining tests cover the
 * vertical-card frame padding, a Parcel round trip of InstructionTexts, and which recognizers
 * CardEditConfig accepts.
 */
package com.microblink.ui.overlay.scan.scanline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.microblink.R;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkcard.BlinkCardRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.microblink.scanning.card.overlay.CardEditConfig;
import com.microblink.scanning.card.overlay.ScanOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanLineOverlayTest {

    /**
     * A TextSwitcher swaps between two TextViews, so the visible instruction is whichever child is
     * current, not a fixed one.
     */
    private static String instruction(ViewGroup overlay) {
        TextSwitcher switcher = overlay.findViewById(R.id.scanInstructionsTv);
        return ((TextView) switcher.getCurrentView()).getText().toString();
    }

    @Test
    public void theOverlayShowsItsViewsAndTurnsToTheBackOnReset() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanLineOverlayController controller = new ScanLineOverlayController(true, true, null, 0);
        ViewGroup overlay = controller.createOverlayView(activity, (ViewGroup) activity.getWindow().getDecorView());
        // Runs what the overlay posted to the main looper during creation; the text and visibility
        // checks below see the views only after that work has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.mb_instructions_scan_front_side), instruction(overlay));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.mbAdImg).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.defaultTorchButton).getVisibility());
        assertEquals(activity.getString(R.string.mb_manual_entry), ((TextView) overlay.findViewById(R.id.manual_entry)).getText().toString());

        // Reset switches the instruction to the flip message, which is visible only once the
        // looper is drained.
        controller.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.mb_instructions_flip_card), instruction(overlay));
        // The sleep lets real time pass while idleFor advances the looper clock by a second and
        // runs the delayed work, so the last check holds whichever clock the delay is timed on; by
        // then the flip message has been replaced by a tab string.
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("\t", instruction(overlay));
    }

    @Test
    public void aVerticalCardWidensTheFramesSidesAndAnIdCardGivesThemBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanOverlayView overlay = (ScanOverlayView) new ScanLineOverlayController(true, true, null, 0)
                .createOverlayView(activity, (ViewGroup) activity.getWindow().getDecorView());
        // Setting the overlay as the content view and draining the looper gives it a measured
        // width, which the 15% rule below depends on.
        activity.setContentView(overlay);
        shadowOf(Looper.getMainLooper()).idle();
        View side = overlay.findViewById(R.id.scanFramePaddingLeft);
        // Kept from the layout before any change, so the test can check it is restored exactly.
        int layoutWidth = side.getLayoutParams().width;

        overlay.setIsForVerticalCard(true);
        shadowOf(Looper.getMainLooper()).idle();
        // A vertical card sets the side to 15% of the overlay width, truncated to int; an overlay
        // 480 pixels wide gives (int)(480 * 0.15f) = 72.
        assertEquals((int) (overlay.getWidth() * 0.15f), side.getLayoutParams().width);
        overlay.setIsForVerticalCard(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back must restore the original layout width rather than leave the widened one.
        assertEquals(layoutWidth, side.getLayoutParams().width);
    }

    @Test
    public void instructionTextsSurviveAParcel() {
        // The builder only needs a context for resources, so an activity that was built but never
        // set up is enough.
        InstructionTexts texts = new InstructionTexts.Builder(Robolectric.buildActivity(Activity.class).get()).build();
        Parcel parcel = Parcel.obtain();
        texts.writeToParcel(parcel, 0);
        // After writing, the parcel's position sits at the end; without rewinding to 0 the read
        // would find no data.
        parcel.setDataPosition(0);
        InstructionTexts copy = InstructionTexts.CREATOR.createFromParcel(parcel);
        assertEquals(texts.frontSideInstructions, copy.frontSideInstructions);
        assertEquals(texts.flipCardInstructions, copy.flipCardInstructions);
        assertEquals(texts.glareMessage, copy.glareMessage);
        assertEquals(texts.manualEntryMessage, copy.manualEntryMessage);
    }

    @Test
    public void theEditScreenNeedsACardRecognizer() {
        // A bundle holding only a non-card recognizer is refused in edit mode with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () ->
                new CardEditConfig.CardEditConfigBuilder(new RecognizerBundle(new BlinkIdRecognizer())).setEditMode(true).build());
        // A card recognizer wrapped in SuccessFrameGrabberRecognizer is accepted, so the check
        // looks through the wrapper, and the scan-mode flag set on the builder comes back from the
        // built config.
        CardEditConfig config = new CardEditConfig.CardEditConfigBuilder(
                new RecognizerBundle(new SuccessFrameGrabberRecognizer<>(new BlinkCardRecognizer()))).setScanMode(true).build();
        assertTrue(config.isScanMode());
    }
}
