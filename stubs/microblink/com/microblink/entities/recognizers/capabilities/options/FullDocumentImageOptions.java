/*
 * Stand-in for the OCR library's capability marker: the recognizer can return the full document image; the recognizers that carry it need no member of it.
 */
package com.microblink.entities.recognizers.capabilities.options;

public interface FullDocumentImageOptions {
}
