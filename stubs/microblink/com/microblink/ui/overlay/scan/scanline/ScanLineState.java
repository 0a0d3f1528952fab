/*
 * Stand-in for the OCR library's states of the scan-line overlay: scanning, turning the card over,
 * and the card not fully in view (with its message, shown at least for a while). A detection
 * that finds only part of the card moves scanning to that error; a full detection moves back.
 */
package com.microblink.ui.overlay.scan.scanline;

import com.microblink.R;
import com.microblink.view.recognition.DetectionStatus;

enum ScanLineState {
    SCANNING(0, false, 0),
    FLIP_ANIMATION(800, false, 0),
    ERROR_CARD_NOT_FULLY_VISIBLE(1500, true, R.string.mb_card_not_fully_visible);

    final long minDuration;
    final boolean showsMessage;
    final int messageId;

    ScanLineState(long minDuration, boolean showsMessage, int messageId) {
        this.minDuration = minDuration;
        this.showsMessage = showsMessage;
        this.messageId = messageId;
    }

    static ScanLineState fromDetectionStatus(ScanLineState current, DetectionStatus status) {
        if (current == FLIP_ANIMATION) {
            return current;
        }
        return status == DetectionStatus.PARTIAL_OBJECT ? ERROR_CARD_NOT_FULLY_VISIBLE : SCANNING;
    }
}
