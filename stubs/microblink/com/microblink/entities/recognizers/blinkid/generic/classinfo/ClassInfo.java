/*
 * Stand-in for the OCR library's class info: which country's document of which type was read.
 * getCountry() is its country and getType() its type.
 */
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public class ClassInfo {

    private final Country country;
    private final Type type;

    public ClassInfo(Country country, Type type) {
        this.country = country == null ? Country.None : country;
        this.type = type == null ? Type.None : type;
    }

    /** The issuing country. */
    public Country getCountry() {
        return country;
    }

    /** The document type. */
    public Type getType() {
        return type;
    }
}
