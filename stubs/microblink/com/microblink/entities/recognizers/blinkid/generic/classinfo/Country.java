/*
 * Stand-in for the OCR library's issuing country of a class info.
 */
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public enum Country {
    None,
    MALAYSIA,
    INDONESIA,
    JORDAN,
    SINGAPORE
}
