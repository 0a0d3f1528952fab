/*
 * Stand-in for the OCR library's visual-inspection-zone result of one side of a card, as the
 * engine stand-in read it.
 */
package com.microblink.entities.recognizers.blinkid.generic.viz;

import java.util.function.Function;

public class VizResult {

    private final Function<String, String> fields;

    public VizResult(Function<String, String> fields) {
        this.fields = fields;
    }

    public String getAddress() {
        return fields.apply("address");
    }

    public String getDocumentAdditionalNumber() {
        return fields.apply("additionalNumber");
    }

    public String getDocumentNumber() {
        return fields.apply("documentNumber");
    }

    public String getDocumentOptionalAdditionalNumber() {
        return fields.apply("optionalNumber");
    }

    public String getFullName() {
        return fields.apply("fullName");
    }

    public String getReligion() {
        return fields.apply("religion");
    }

    public String getSex() {
        return fields.apply("sex");
    }
}
