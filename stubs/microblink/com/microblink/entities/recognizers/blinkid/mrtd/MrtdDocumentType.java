/*
 * Stand-in for the OCR library's MRTD document type of an MRZ.
 */
package com.microblink.entities.recognizers.blinkid.mrtd;

public enum MrtdDocumentType {
    MRTD_TYPE_UNKNOWN,
    MRTD_TYPE_IDENITY_CARD,
    MRTD_TYPE_PASSPORT,
    MRTD_TYPE_VISA
}
