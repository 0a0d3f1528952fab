/*
 * Stand-in for the OCR library's visual-inspection-zone result of one side of a card, as the
 * engine stand-in read it. The getters are a() address, b() additionalNumber, c() documentNumber,
 * d() optionalNumber, e() fullName, f() religion, g() sex.
 */
package com.microblink.entities.recognizers.blinkid.generic.viz;

import java.util.function.Function;

public class VizResult {

    private final Function<String, String> fields;

    public VizResult(Function<String, String> fields) {
        this.fields = fields;
    }

    public String a() {
        return fields.apply("address");
    }

    public String b() {
        return fields.apply("additionalNumber");
    }

    public String c() {
        return fields.apply("documentNumber");
    }

    public String d() {
        return fields.apply("optionalNumber");
    }

    public String e() {
        return fields.apply("fullName");
    }

    public String f() {
        return fields.apply("religion");
    }

    public String g() {
        return fields.apply("sex");
    }
}
