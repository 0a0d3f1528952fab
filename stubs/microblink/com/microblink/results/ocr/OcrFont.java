/*
 * Stand-in for the OCR library's OCR fonts.
 */
package com.microblink.results.ocr;

public enum OcrFont {
    OCR_FONT_ANY,
    OCR_FONT_ARIAL_BLACK,
    OCR_FONT_ROTIS_SANS_SERIF,
    OCR_FONT_HELVETICA
}
