/*
 * Stand-in for the OCR library's capability marker: the result carries the face image; the recognizers that carry it need no member of it.
 */
package com.microblink.entities.recognizers.capabilities.results;

public interface FaceImageResult {
}
