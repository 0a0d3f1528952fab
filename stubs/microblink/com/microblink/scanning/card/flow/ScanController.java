/*
 * Stand-in for the OCR library's controller of a running card scan, made by an overlay for its
 * RecognizerRunnerView.
 */
package com.microblink.scanning.card.flow;

public interface ScanController {
}
