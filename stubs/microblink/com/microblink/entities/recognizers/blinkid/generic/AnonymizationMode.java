/*
 * Stand-in for the OCR library's anonymization mode; with None every field is returned as read.
 */
package com.microblink.entities.recognizers.blinkid.generic;

public enum AnonymizationMode {
    None,
    ImageOnly,
    ResultFieldsOnly,
    FullResult
}
