/*
 * What a staged scan (hologram, frames, front, back) tells its screen as it goes. The processor
 * calls the first name of each event; a screen overrides the name it knows it by, and the default
 * of the first name passes the event on to it.
 */
package ui;

import android.graphics.Bitmap;

/**
 * Every default method declared here ends in an empty handler: onClose, onProgress,
 * onResumeScanning, onHologramScanned, onFramesScanned, onReconfigureRecognizer, onFrontScanned,
 * onBackScanned or one of the four onStart…Scan methods. A screen that overrides only these
 * handlers therefore hears every alias, as long as it leaves the middle links in place.
 */
public interface ProgressIndicator extends HologramMoments {

    /**
     * hide and close pass through onFinish, so a screen that overrides onFinish also catches them;
     * dismiss skips onFinish and goes straight to onClose.
     */
    default void hide() {
        onFinish();
    }

    default void close() {
        onFinish();
    }

    default void onFinish() {
        onClose();
    }

    default void dismiss() {
        onClose();
    }

    default void onClose() {
    }

    default void setProgress(double progress) {
        onProgress(progress);
    }

    default void onProgress(double progress) {
    }

    /**
     * setFinished, resumeScanning and setScanning all pass resetState unchanged to
     * onResumeScanning.
     */
    default void setFinished(boolean resetState) {
        onResumeScanning(resetState);
    }

    default void resumeScanning(boolean resetState) {
        onResumeScanning(resetState);
    }

    default void setScanning(boolean resetState) {
        onResumeScanning(resetState);
    }

    default void onResumeScanning(boolean resetState) {
    }

    default void showHologramDone() {
        onHologramScanned();
    }

    default void finishHologramStep() {
        onHologramScanned();
    }

    default void onHologramComplete() {
        onHologramScanned();
    }

    default void markComplete() {
        onHologramScanned();
    }

    default void onHologramScanned() {
    }

    default void showMultiFrameDone() {
        onFramesScanned();
    }

    default void finishMultiFrameStep() {
        onFramesScanned();
    }

    default void onMultiFrameComplete() {
        onFramesScanned();
    }

    default void onFramesScanned() {
    }

    default void reset() {
        onReconfigure();
    }

    default void resetStep() {
        onReconfigure();
    }

    default void resetStatus() {
        onReconfigure();
    }

    /**
     * onReconfigure is a middle link: a screen that overrides it catches reset, resetStep and
     * resetStatus, and onReconfigureRecognizer then runs only if the override calls on.
     */
    default void onReconfigure() {
        onReconfigureRecognizer();
    }

    default void onReconfigureRecognizer() {
    }

    default void showPreview(Bitmap front) {
        onFrontScanned(front);
    }

    default void showFrontImage(Bitmap front) {
        onFrontScanned(front);
    }

    default void onFrontScanned(Bitmap front) {
    }

    default void showBackPreview(Bitmap back) {
        onBackScanned(back);
    }

    default void showBackImage(Bitmap back) {
        onBackScanned(back);
    }

    default void onBackScanned(Bitmap back) {
    }

    default void showHologramStep() {
        onStartScanHologram();
    }

    default void stop() {
        onStartScanHologram();
    }

    /**
     * onStartScanHologram sits between the show methods and the empty handler, so a screen may
     * override either level; the frames, front and back chains below have the same two levels.
     */
    default void onStartScanHologram() {
        onStartHologramScan();
    }

    default void onStartHologramScan() {
    }

    default void showMultiFrameStep() {
        onStartScanFrames();
    }

    default void onStartScanFrames() {
        onStartFramesScan();
    }

    default void onStartFramesScan() {
    }

    default void showFrontStep() {
        onStartScanFront();
    }

    default void onStartScanFront() {
        onStartFrontScan();
    }

    default void onStartFrontScan() {
    }

    default void showBackStep() {
        onStartScanBack();
    }

    default void onStartScanBack() {
        onStartBackScan();
    }

    default void onStartBackScan() {
    }
}
