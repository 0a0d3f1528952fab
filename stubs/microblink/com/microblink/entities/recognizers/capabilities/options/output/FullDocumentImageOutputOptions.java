/*
 * Stand-in for the OCR library's capability marker: the full document image output can be set; the recognizers that carry it need no member of it.
 */
package com.microblink.entities.recognizers.capabilities.options.output;

public interface FullDocumentImageOutputOptions {
}
