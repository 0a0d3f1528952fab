/*
 * Stand-in for the OCR library's MRZ result: the fields of a document's machine-readable zone, as
 * the engine stand-in read them ("mrz." before each field name of the presented document). The
 * getters are a() dateOfBirth, b() dateOfExpiry, c() documentNumber, d() documentType (P for a
 * passport), e() gender, f() issuer, g() nationality, h() opt1, i() primaryId, j() secondaryId.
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

    public DateResult a() {
        return DateResult.of(field("dateOfBirth"));
    }

    public DateResult b() {
        return DateResult.of(field("dateOfExpiry"));
    }

    public String c() {
        return field("documentNumber");
    }

    public MrtdDocumentType d() {
        return field("documentType").startsWith("P") ? MrtdDocumentType.MRTD_TYPE_PASSPORT
                : field("documentType").startsWith("I") ? MrtdDocumentType.MRTD_TYPE_IDENITY_CARD
                : field("documentType").startsWith("V") ? MrtdDocumentType.MRTD_TYPE_VISA : MrtdDocumentType.MRTD_TYPE_UNKNOWN;
    }

    public String e() {
        return field("gender");
    }

    public String f() {
        return field("issuer");
    }

    public String g() {
        return field("nationality");
    }

    public String h() {
        return field("opt1");
    }

    public String i() {
        return field("primaryId");
    }

    public String j() {
        return field("secondaryId");
    }
}
