/*
 * Holds the options for the card edit or scan screen, built through a nested builder whose build()
 * passes the current values to a private constructor. The constructor enforces one rule: when edit
 * mode or scan mode is on, the recognizer bundle must contain a BlinkCardRecognizer, either
 * directly or wrapped in a SuccessFrameGrabberRecognizer, or construction fails. Most getters are
 * package-private for code in this package, while isEditMode and isScanMode are public.
 */
package com.microblink.scanning.card.overlay;

import com.microblink.display.style.AnimationStyle;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkcard.BlinkCardRecognizer;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.microblink.image.ImageOptions;
import com.microblink.image.ImageSource;
import com.microblink.scanning.card.flow.config.CameraConfig;

public class CardEditConfig {

    public static class CardEditConfigBuilder {
        /**
         * Fields without an access modifier are visible to the whole package, so code in this
         * package can set them directly and skip the setters. editMode and scanMode are private.
         */
        RecognizerBundle recognizer;
        CameraConfig cameraConfig;
        int timeout;
        boolean mirrored;
        ImageSource imageSource;
        ImageOptions imageOptions;
        int frameStyle;
        AnimationStyle animation;

        private boolean editMode;
        private boolean scanMode;

        /**
         * Sets the defaults: a default camera config, mirroring off, ANIMATED_DOTS animation and
         * both modes off. timeout and frameStyle start at 0, and imageSource and imageOptions at
         * null, until set.
         */
        public CardEditConfigBuilder(RecognizerBundle recognizer) {
            this.recognizer = recognizer;
            this.cameraConfig = new CameraConfig.Builder().build();
            mirrored = false;
            this.animation = AnimationStyle.ANIMATED_DOTS;
            this.editMode = false;
            this.scanMode = false;
        }

        public CardEditConfigBuilder setFrameStyle(int frameStyle) {
            this.frameStyle = frameStyle;
            return this;
        }

        public CardEditConfigBuilder setCameraConfig(CameraConfig config) {
            this.cameraConfig = config;
            return this;
        }

        public CardEditConfigBuilder setAnimation(AnimationStyle animation) {
            this.animation = animation;
            return this;
        }

        public CardEditConfigBuilder setImageOptions(ImageOptions imageOptions) {
            this.imageOptions = imageOptions;
            return this;
        }

        public CardEditConfigBuilder setImageSource(ImageSource imageSource) {
            this.imageSource = imageSource;
            return this;
        }

        public CardEditConfigBuilder setMirrored(boolean mirrored) {
            this.mirrored = mirrored;
            return this;
        }

        public CardEditConfigBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public CardEditConfigBuilder setScanMode(boolean scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public CardEditConfigBuilder setEditMode(boolean editMode) {
            this.editMode = editMode;
            return this;
        }

        /**
         * Can throw IllegalArgumentException from the constructor's recognizer check. The setters
         * validate nothing, so errors surface only here.
         */
        public CardEditConfig build() {
            return new CardEditConfig(timeout, cameraConfig, recognizer, imageSource, imageOptions, mirrored, frameStyle, animation, editMode, scanMode);
        }
    }

    private final CameraConfig cameraConfig;
    private final RecognizerBundle recognizer;
    private final int timeout;
    private final boolean mirrored;
    private final ImageSource imageSource;
    private final ImageOptions imageOptions;
    private final int frameStyle;
    private final AnimationStyle animation;
    private final boolean editMode;
    private final boolean scanMode;

    private CardEditConfig(int timeout,
                           CameraConfig cameraConfig,
                           RecognizerBundle recognizer,
                           ImageSource imageSource,
                           ImageOptions imageOptions,
                           boolean mirrored,
                           int frameStyle,
                           AnimationStyle animation,
                           boolean editMode,
                           boolean scanMode) {
        this.cameraConfig = cameraConfig;
        this.recognizer = recognizer;
        this.imageSource = imageSource;
        this.imageOptions = imageOptions;
        this.mirrored = mirrored;
        this.frameStyle = frameStyle;
        this.timeout = timeout;
        this.animation = animation;
        this.editMode = editMode;
        this.scanMode = scanMode;

        // check if BlinkCardRecognizer is set
        if (editMode || scanMode) {
            BlinkCardRecognizer blinkCardRecognizer = null;
            // Every entry is visited, and a later match overwrites an earlier one; only whether
            // any match was found matters. Wrappers are opened one level only, so a
            // SuccessFrameGrabberRecognizer wrapping another wrapper around a BlinkCardRecognizer
            // does not count.
            for (Recognizer<?> r : recognizer.getRecognizers()) {
                if (r instanceof BlinkCardRecognizer) {
                    blinkCardRecognizer = (BlinkCardRecognizer) r;
                }
                if (r instanceof SuccessFrameGrabberRecognizer) {
                    Recognizer<?> aRecognizer = ((SuccessFrameGrabberRecognizer) r).getWrappedRecognizer();
                    if (aRecognizer instanceof BlinkCardRecognizer) {
                        blinkCardRecognizer = (BlinkCardRecognizer) aRecognizer;
                    }
                }
            }
            // Example: scanMode true with a bundle holding no card recognizer leaves the variable
            // null and throws. A bundle holding one SuccessFrameGrabberRecognizer around a
            // BlinkCardRecognizer passes.
            if (blinkCardRecognizer == null) {
                throw new IllegalArgumentException("Edit screen can only be used with BlinkCardRecognizer");
            }
        }
    }

    boolean isMirrored() {
        return mirrored;
    }

    CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    AnimationStyle getAnimation() {
        return animation;
    }

    ImageOptions getImageOptions() {
        return imageOptions;
    }

    public boolean isEditMode() {
        return editMode;
    }

    RecognizerBundle getRecognizer() {
        return recognizer;
    }

    ImageSource getImageSource() {
        return imageSource;
    }

    int getTimeout() {
        return timeout;
    }

    int getFrameStyle() {
        return frameStyle;
    }

    public boolean isScanMode() {
        return scanMode;
    }
}
