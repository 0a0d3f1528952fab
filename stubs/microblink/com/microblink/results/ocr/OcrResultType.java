/*
 * Stand-in for the OCR library's kinds of OCR result.
 */
package com.microblink.results.ocr;

public enum OcrResultType {
    OCR_RESULT_TYPE_BLINK_OCR,
    OCR_RESULT_TYPE_DEEP_OCR
}
