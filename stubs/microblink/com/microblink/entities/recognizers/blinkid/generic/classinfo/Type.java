/*
 * Stand-in for the OCR library's document type of a class info.
 */
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public enum Type {
    None,
    ID,
    DL,
    PASSPORT,
    MyKad,
    MyTentera
}
