/*
 * Stand-in for the OCR library's MRZ result: the fields of a document's machine-readable zone, as
 * the engine stand-in read them ("mrz." before each field name of the presented document); the
 * document type is P for a passport.
 */
package com.microblink.entities.recognizers.blinkid.mrtd;

import com.microblink.results.date.DateResult;

import java.util.function.Function;

public class MrzResult {

    private final Function<String, String> fields;

    public MrzResult(Function<String, String> fields) {
        this.fields = fields;
    }

    private String field(String name) {
        return fields.apply("mrz." + name);
    }

    public DateResult getDateOfBirth() {
        return DateResult.of(field("dateOfBirth"));
    }

    public DateResult getDateOfExpiry() {
        return DateResult.of(field("dateOfExpiry"));
    }

    public String getDocumentNumber() {
        return field("documentNumber");
    }

    public MrtdDocumentType getDocumentType() {
        return field("documentType").startsWith("P") ? MrtdDocumentType.MRTD_TYPE_PASSPORT
                : field("documentType").startsWith("I") ? MrtdDocumentType.MRTD_TYPE_IDENITY_CARD
                : field("documentType").startsWith("V") ? MrtdDocumentType.MRTD_TYPE_VISA : MrtdDocumentType.MRTD_TYPE_UNKNOWN;
    }

    public String getGender() {
        return field("gender");
    }

    public String getIssuer() {
        return field("issuer");
    }

    public String getNationality() {
        return field("nationality");
    }

    public String getOpt1() {
        return field("opt1");
    }

    public String getPrimaryId() {
        return field("primaryId");
    }

    public String getSecondaryId() {
        return field("secondaryId");
    }
}
