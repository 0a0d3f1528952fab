/*
 * What a document scan tells its screen as it goes: which side or check to show, the images
 * taken, the hologram checks passed and the progress, and when to resume or close. The processor
 * calls the first name of each event; a screen overrides the name it knows it by, and the default
 * of the first name passes the event on to the second.
 */
package ui;

import android.graphics.Bitmap;

public interface ScanOverlay extends HologramMoments {

    default void dismiss() {
        onClose();
    }

    default void onClose() {
    }

    default void resumeCapture(boolean resetState) {
        onResumeScanning(resetState);
    }

    default void onResumeScanning(boolean resetState) {
    }

    default void onFrontScanned(Bitmap front) {
    }

    default void onBackScanned(Bitmap back) {
    }

    default void complete() {
        onHologramScanned();
    }

    default void onHologramScanned() {
    }

    default void onHologramProgress(double progress) {
        onProgress(progress);
    }

    default void setProgress(double progress) {
        onProgress(progress);
    }

    default void onProgress(double progress) {
    }

    default void markLongIcPass() {
        onHologramICCheckPassed();
    }

    default void onHologramICCheckPassed() {
        onICCheckPassed();
    }

    default void onICCheckPassed() {
    }

    default void markNamePass() {
        onHologramNameCheckPassed();
    }

    default void onHologramNameCheckPassed() {
        onNameCheckPassed();
    }

    default void onNameCheckPassed() {
    }

    default void markGhostPass() {
        onHologramGhostCheckPassed();
    }

    default void onHologramGhostCheckPassed() {
        onGhostCheckPassed();
    }

    default void onGhostCheckPassed() {
    }

    default void onReconfigureRecognizers() {
        onReconfigureRecognizer();
    }

    default void onReconfigureRecognizer() {
    }

    default void stop() {
        onStartScanHologram();
    }

    default void onStartScanHologram() {
        onStartHologramScan();
    }

    default void onStartHologramScan() {
    }

    default void onStartScanFontSize() {
        onStartOcrScan();
    }

    default void onStartOcrScan() {
    }

    default void onStartScanFront() {
        onStartFrontScan();
    }

    default void onStartFrontScan() {
    }

    default void onStartScanBack() {
        onStartBackScan();
    }

    default void onStartBackScan() {
    }

    default void onFontSizeScanned() {
        onScanningComplete();
    }

    default void onScanningComplete() {
    }

    default void onReconfigurationRequested() {
    }

    default void onStartFramesScan() {
    }

    default void onFramesScanned() {
    }
}
