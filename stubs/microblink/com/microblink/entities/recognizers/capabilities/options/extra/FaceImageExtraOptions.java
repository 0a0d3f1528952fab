/*
 * Stand-in for the OCR library's capability marker: the face image can be extended; the recognizers that carry it need no member of it.
 */
package com.microblink.entities.recognizers.capabilities.options.extra;

public interface FaceImageExtraOptions {
}
