/*
 * Builds and drives the card scanning overlay. createOverlayView creates the views and wires the
 * instruction switcher, viewfinder, line animator, buttons and glare snackbar, so it must run
 * before the other callbacks, which use those fields. Recognition callbacks pass through
 * updateState, which posts state changes to the main looper. applyState then renders the current
 * ScanLineState as either instruction text or an error message. reset plays the flip card
 * animation and moves to back-side scanning, and pause goes back to the front side.
 */
package com.microblink.ui.overlay.scan.scanline;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.microblink.R;
import com.microblink.animation.viewfinder.ScanLineAnimator;
import com.microblink.animation.viewfinder.ViewfinderAnimator;
import com.microblink.entities.recognizers.blinkcard.ProcessingStatus;
import com.microblink.recognition.Right;
import com.microblink.recognition.RightsManager;
import com.microblink.ui.overlay.components.FlipCardAnimation;
import com.microblink.ui.overlay.components.TorchController;
import com.microblink.ui.overlay.components.instructions.InstructionsSwitcher;
import com.microblink.ui.overlay.components.instructions.TextStyler;
import com.microblink.ui.overlay.components.snackbar.WarningSnackbar;
import com.microblink.scanning.card.overlay.OverlayController;
import com.microblink.scanning.card.overlay.ScanOverlayView;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.viewfinder.ScanLineViewfinder;

public class ScanLineOverlayController implements OverlayController {
    /** Scan line viewfinder. */
    private ScanLineViewfinder viewfinder;

    private WarningSnackbar snackbar;
    private ViewfinderAnimator lineAnimator;
    private InstructionsSwitcher instructionsSwitcher;
    private FlipCardAnimation flipCardAnimation;
    private TextView manualEntryButton;
    private ImageView torchButton;

    /**
     * Null until createOverlayView runs; it is package-private because InstructionStyler reads the
     * glare text appearance from it.
     */
    ScanLineOverlayStyle style;

    /**
     * State changes and most view updates are posted here, so callbacks arriving on other threads
     * reach the views only through the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Whether the glare warning snackbar may be shown. */
    private final boolean hasTorch;

    /** Boolean value indicating whether default buttons should be visible in the Activity. */
    private final boolean showDefaultButtons;

    /** Whether the front side instructions are shown. */
    private boolean frontSide = true;

    /** Context that is used for retrieving system resources and such  */
    private Context context;

    private InstructionTexts texts;

    /** ID of the attribute that will be used for reading styling attributes. */
    private final int styleAttr;

    /**
     * Both values are remembered so the runnable posted in createOverlayView can reattach the
     * listener and show the button on a newly created overlay.
     */
    private boolean manualEntryEnabled = false;

    private View.OnClickListener manualEntryListener = null;

    /**
     * Time in milliseconds of the last applied state or of the last repeat of the current state;
     * it enforces each state's minDuration.
     */
    private long lastStateChange = 0;

    private ScanLineState state = ScanLineState.SCANNING;

    /** Instantiates new scan line OverlayController.
     * @param showDefaultButtons  <code>true</code> if there should be default buttons shown in activity
     * @param hasTorch <code>true</code> if the glare warning may be shown
     * @param texts set of strings used in the OverlayController
     * @param styleAttr style attributes for Overlay styling
     */
    public ScanLineOverlayController(boolean showDefaultButtons, boolean hasTorch, InstructionTexts texts, int styleAttr) {
        this.showDefaultButtons = showDefaultButtons;
        this.hasTorch = hasTorch;
        this.texts = texts;
        this.styleAttr = styleAttr;
    }

    /**
     * A repeat of the current state only refreshes the timestamp, which keeps that state alive
     * longer. A new state is applied on the main looper unless the current state's minDuration has
     * not passed; `now` is taken at call time. Example: if the current minDuration were 1000 ms
     * and the last change happened at t=0, a new state sent at t=400 is dropped, not queued. One
     * sent at t=1200 is applied. FLIP_ANIMATION always gets through.
     */
    private void updateState(final ScanLineState newState) {
        final long now = System.currentTimeMillis();

        if (newState == state) {
            lastStateChange = now;
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // keep the current state for at least its minimum duration, except when flipping
                if (now - lastStateChange < state.minDuration && newState != ScanLineState.FLIP_ANIMATION) {
                    return;
                }
                state = newState;
                lastStateChange = now;
                applyState(ScanLineOverlayController.this);
            }
        });
    }

    /**
     * During the flip animation the flip text wins; after reset, frontSide is false, so the back
     * side shows a tab string instead of a message.
     */
    private String currentInstruction() {
        if (state == ScanLineState.FLIP_ANIMATION) {
            return texts.flipCardInstructions;
        }

        if (frontSide) {
            return texts.frontSideInstructions;
        } else {
            return "\t";
        }
    }

    /**
     * Static but always called with this controller. It needs instructionsSwitcher and viewfinder,
     * which exist only after createOverlayView. A message state shows its messageId and switches
     * the viewfinder to its error look; every other state shows the instruction text with the
     * scanning look.
     */
    static void applyState(ScanLineOverlayController c) {
        if (c.state.showsMessage) {
            c.instructionsSwitcher.showMessage(c.state.messageId);
            c.viewfinder.showError();
        } else {
            c.instructionsSwitcher.showText(c.currentInstruction());
            c.viewfinder.showScanning();
        }
    }

    @Override
    public ViewGroup createOverlayView(final Activity activity, ViewGroup background) {
        this.context = activity;

        // Falls back to the builder's resource defaults when the constructor got null texts.
        if (texts == null) {
            this.texts = new InstructionTexts.Builder(activity).build();
        }

        style = new ScanLineOverlayStyle(activity, styleAttr);

        ScanOverlayView overlay_v = new ScanOverlayView(context);
        instructionsSwitcher = new InstructionsSwitcher((TextSwitcher) overlay_v.findViewById(R.id.scanInstructionsTv), new TextStyler.AppearanceStyler(style.instructionsTextAppearance), R.anim.mb_blinkcard_instructions_right_out, R.anim.mb_blinkcard_instructions_left_in);
        instructionsSwitcher.setAnimateOut(true);
        instructionsSwitcher.setAnimateIn(true);

        flipCardAnimation = new FlipCardAnimation(overlay_v.findViewById(R.id.flipCardView));
        viewfinder = (ScanLineViewfinder) overlay_v.findViewById(R.id.scan_frame_layout);

        // The production ad stays visible unless there is a valid license and that license grants
        // the right to remove it.
        if (!RightsManager.hasValidLicense() || !RightsManager.hasRight(Right.ALLOW_REMOVE_PRODUCTION_OVERLAY)) {
            overlay_v.setMicroblinkAdVisibility(View.VISIBLE);
        }
        lineAnimator = new ScanLineAnimator(viewfinder);

        View buttonContainer = overlay_v.findViewById(R.id.top_buttons_container);
        // The top buttons only fit system windows when they are shown.
        buttonContainer.setFitsSystemWindows(showDefaultButtons);

        ImageView exitButton = (ImageView)overlay_v.findViewById(R.id.defaultBackButton);
        if (!showDefaultButtons) {
            exitButton.setVisibility(View.GONE);
        } else {
            exitButton.setImageDrawable(style.exitScanDrawable);
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        torchButton = (ImageView) overlay_v.findViewById(R.id.defaultTorchButton);
        if (!showDefaultButtons) {
            torchButton.setVisibility(View.GONE);
            // Nulled once hidden, so createController later passes null to TorchController.setup
            // in that case.
            torchButton = null;
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }

        View toolbar = overlay_v.findViewById(R.id.toolbarSpace);
        // The toolbar spacer may be missing from the layout, hence the null check; it takes the
        // place of the default buttons when they are hidden.
        if (toolbar != null) {
            toolbar.setVisibility(showDefaultButtons ? View.GONE : View.VISIBLE);
        }

        manualEntryButton = (TextView) overlay_v.findViewById(R.id.manual_entry);
        manualEntryButton.setText(texts.manualEntryMessage);

        ViewSwitcher snackbarView = (ViewSwitcher) overlay_v.findViewById(R.id.snackbarViewSwitcher);
        // InstructionStyler reads style, which is assigned earlier in this method, so that order
        // must hold.
        snackbar = new WarningSnackbar(snackbarView, texts.glareMessage, style.glareWarningBackgroundDrawable, new InstructionStyler(this));

        // Deferred until after this method returns. It restores a manual entry listener set for an
        // earlier overlay and renders the initial state.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (manualEntryEnabled) {
                    manualEntryButton.setOnClickListener(manualEntryListener);
                    showManualEntry();
                }
                applyState(ScanLineOverlayController.this);
            }
        });

        return overlay_v;
    }

    @Override
    public TorchController createController(RecognizerRunnerView rrv) {
        TorchController controller = new TorchController();

        // Depends on style and torchButton, so it must be called after createOverlayView.
        controller.setup(torchButton, rrv, style.torchOffDrawable, style.torchOnDrawable);

        return controller;
    }

    @Override
    public void reset() {
        // Switches to the back side and enters FLIP_ANIMATION, which bypasses minDuration.
        // updateState posts again, so the flip state lands on a later loop pass. After the delay
        // returned by flipCardAnimation.start(), SCANNING is requested; it still has to pass
        // FLIP_ANIMATION's minDuration or it is dropped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frontSide = false;
                updateState(ScanLineState.FLIP_ANIMATION);
                long delay = flipCardAnimation.start();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateState(ScanLineState.SCANNING);
                    }
                }, delay);
            }
        });
    }

    @Override
    public void setManualEntryListener(final View.OnClickListener listener) {
        // Touches the views directly instead of posting, so it needs createOverlayView to have
        // run. An already visible button keeps its earlier listener.
        if (manualEntryButton.getVisibility() == View.VISIBLE) {
            // manual entry button is already shown
            return;
        }
        manualEntryEnabled = true;
        showManualEntry();

        // ignore clicks while the snackbar is shown
        View.OnClickListener newListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!snackbar.isShowing()) {
                    listener.onClick(v);
                }
            }
        };

        manualEntryButton.setOnClickListener(newListener);
        manualEntryListener = newListener;
    }

    @Override
    public void setCardListener(ProcessingStatus cardStatus) {
        // Every other processing status is ignored here.
        if (cardStatus == ProcessingStatus.FieldIdentificationFailed) {
            updateState(ScanLineState.ERROR_CARD_NOT_FULLY_VISIBLE);
        }
    }

    @Override
    public void setDetectionStatus(final DetectionStatus scanResult) {
        // The current state is passed in so ScanLineState can decide the next state relative to
        // it.
        updateState(ScanLineState.fromDetectionStatus(state, scanResult));
    }

    @Override
    public void setTorchVisible(boolean visibility) {
        // The glare snackbar appears only when both the argument and hasTorch are true; otherwise
        // it is hidden.
        if (visibility && hasTorch) {
            snackbar.show();
        } else {
            snackbar.hide();
        }
    }

    /** Shows manual entry button from bottom of the screen by animating it. */
    public void showManualEntry() {
        // The button starts offset by the bottom margin dimension and animates to 0 over 500 ms
        // with an overshoot.
        int manualEntryMargin = (int)context.getResources().getDimension(R.dimen.mb_margin_bottom_manual_entry_btn);
        manualEntryButton.setTranslationY(manualEntryMargin);
        manualEntryButton
                .animate()
                .setInterpolator(new OvershootInterpolator())
                .translationY(0)
                .setDuration(500);
        manualEntryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Front-side text is shown right away instead of waiting for the posted SCANNING
                // change, which may be dropped by minDuration.
                frontSide = true;
                instructionsSwitcher.showText(currentInstruction());
                lineAnimator.restartAnimation();
                updateState(ScanLineState.SCANNING);
            }
        });
    }

    @Override
    public void resume() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked because this can run before createOverlayView has created the animator.
                if (lineAnimator != null) {
                    lineAnimator.restartAnimation();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Clearing the flag stops a recreated overlay from showing the button again;
        // manualEntryListener itself is kept.
        manualEntryButton.setVisibility(View.GONE);
        manualEntryEnabled = false;
    }

    @Override
    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (lineAnimator != null) {
                    lineAnimator.startAnimation();
                }
            }
        });
    }

}
