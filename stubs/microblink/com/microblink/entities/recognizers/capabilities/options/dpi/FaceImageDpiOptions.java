/*
 * Stand-in for the OCR library's capability marker: the face image DPI can be set; the recognizers that carry it need no member of it.
 */
package com.microblink.entities.recognizers.capabilities.options.dpi;

public interface FaceImageDpiOptions {
}
