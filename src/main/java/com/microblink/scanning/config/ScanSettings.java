/*
 * Holds the settings for one scanning session, built through the nested builder. The builder
 * starts with defaults for the camera config, overlay config, viewfinder style, mode, frame
 * tracking and callbacks. Callers can override most of them with chained setters, and build()
 * passes the current field references into a new ScanSettings. The result has no setters and only
 * package-private getters, so only code in this package reads it.
 */
package com.microblink.scanning.config;

import com.microblink.display.style.OverlayStyle;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.image.ImageSource;
import com.microblink.scanning.card.flow.callback.CallbackSet;
import com.microblink.scanning.card.flow.config.CameraConfig;
import com.microblink.scanning.card.flow.config.OverlayConfig;
import com.microblink.scanning.card.flow.config.TrackingConfig;
import com.microblink.scanning.card.flow.mode.ScanMode;
import com.microblink.view.viewfinder.style.ViewfinderStyle;

public class ScanSettings {

    /**
     * Mutable builder: each setter stores its argument as given, with no null or range check, and
     * returns this for chaining. build() can be called more than once, and each call takes the
     * values current at that moment, so later setter calls don't change settings already built.
     * The object references themselves are shared between builds.
     */
    public static class ScanSettingsBuilder {
        private CameraConfig cameraConfig;
        private ViewfinderStyle viewfinderStyle;
        private int timeout;
        private boolean fullscreen;
        private Runnable callback;
        private ImageSource imageSource;
        private int layoutId;
        private ScanMode mode;
        private RecognizerBundle recognizer;
        private OverlayStyle overlay;
        private OverlayConfig overlayConfig;
        /**
         * No setter assigns this field, so every built ScanSettings carries CallbackSet.DEFAULT
         * from the constructor.
         */
        private CallbackSet callbackSet;
        private TrackingConfig frameTracker;

        /**
         * Only recognizer is required here, and it is stored without a check. Fields not set here
         * keep Java defaults until a setter runs: timeout and layoutId are 0, fullscreen is false,
         * and callback, imageSource and overlay are null.
         */
        public ScanSettingsBuilder(RecognizerBundle recognizer) {
            this.cameraConfig = new CameraConfig.Builder().build();
            this.overlayConfig = new OverlayConfig(null, false);
            this.viewfinderStyle = ViewfinderStyle.DEFAULT_CORNERS_FROM_BARCODE_SCAN_ACTIVITY;
            this.mode = ScanMode.DEFAULT;
            this.frameTracker = TrackingConfig.createDefault();
            this.callbackSet = CallbackSet.DEFAULT;
            this.recognizer = recognizer;
        }

        public ScanSettingsBuilder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public ScanSettingsBuilder setMode(ScanMode mode) {
            this.mode = mode;
            return this;
        }

        public ScanSettingsBuilder setFrameTracker(TrackingConfig mode) {
            this.frameTracker = mode;
            return this;
        }

        public ScanSettingsBuilder setCameraConfig(CameraConfig cameraConfig) {
            this.cameraConfig = cameraConfig;
            return this;
        }

        public ScanSettingsBuilder setOverlayConfig(OverlayConfig overlayConfig) {
            this.overlayConfig = overlayConfig;
            return this;
        }

        public ScanSettingsBuilder setOverlay(OverlayStyle overlay) {
            this.overlay = overlay;
            return this;
        }

        public ScanSettingsBuilder setImageSource(ImageSource imageSource) {
            this.imageSource = imageSource;
            return this;
        }

        public ScanSettingsBuilder setViewfinderStyle(ViewfinderStyle viewfinderStyleId) {
            this.viewfinderStyle = viewfinderStyleId;
            return this;
        }

        public ScanSettingsBuilder setCallback(Runnable callback) {
            this.callback = callback;
            return this;
        }

        public ScanSettingsBuilder setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        /**
         * The argument order here must match the private constructor's parameter order, which
         * differs from the field order above. Swapping two same-typed arguments, such as the ints
         * timeout and layoutId, would still compile but would mix the values up.
         */
        public ScanSettings build() {
            return new ScanSettings(recognizer, cameraConfig, overlayConfig, callback, timeout,
                    fullscreen, layoutId, imageSource, overlay, viewfinderStyle, mode,
                    frameTracker, callbackSet);
        }

        public ScanSettingsBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }
    }

    private RecognizerBundle recognizer;
    private CameraConfig cameraConfig;
    private OverlayConfig overlayConfig;
    private Runnable callback;
    private int timeout;
    private boolean fullscreen;
    private ImageSource imageSource;
    private int layoutId;
    private ViewfinderStyle viewfinderStyle;
    private ScanMode mode;
    private OverlayStyle overlay;
    private TrackingConfig frameTracker;
    private CallbackSet callbackSet;

    /**
     * Reached only through ScanSettingsBuilder.build(). The fields have no setters, so values stay
     * as built.
     */
    private ScanSettings(RecognizerBundle recognizer, CameraConfig cameraConfig, OverlayConfig overlayConfig, Runnable callback,
                         int timeout, boolean fullscreen,
                         int layoutId, ImageSource imageSource, OverlayStyle overlay, ViewfinderStyle viewfinderStyle,
                         ScanMode mode, TrackingConfig frameTracker,
                         CallbackSet callbackSet) {
        this.recognizer = recognizer;
        this.cameraConfig = cameraConfig;
        this.overlayConfig = overlayConfig;
        this.callback = callback;
        this.timeout = timeout;
        this.fullscreen = fullscreen;
        this.layoutId = layoutId;
        this.imageSource = imageSource;
        this.overlay = overlay;
        this.viewfinderStyle = viewfinderStyle;
        this.mode = mode;
        this.frameTracker = frameTracker;
        this.callbackSet = callbackSet;
    }

    /**
     * Getters return the stored references directly. A null here means the builder value was never
     * set, or was set to null.
     */
    ScanMode getMode() {
        return mode;
    }

    CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    int getTimeout() {
        return timeout;
    }

    OverlayStyle getOverlay() {
        return overlay;
    }

    TrackingConfig getFrameTracker() {
        return frameTracker;
    }

    boolean isFullscreen() {
        return fullscreen;
    }

    RecognizerBundle getRecognizer() {
        return recognizer;
    }

    Runnable getCallback() {
        return callback;
    }

    ImageSource getImageSource() {
        return imageSource;
    }

    ViewfinderStyle getViewfinderStyle() {
        return viewfinderStyle;
    }

    int getLayoutId() {
        return layoutId;
    }

    OverlayConfig getOverlayConfig() {
        return overlayConfig;
    }

    CallbackSet getCallbackSet() {
        return callbackSet;
    }
}
