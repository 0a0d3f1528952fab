/*
 * Stand-in for the OCR library's class info: which country's document of which type was read.
 * a() is its country and d() its type.
 */
package com.microblink.entities.recognizers.blinkid.generic.classinfo;

public class ClassInfo {

    private final Country country;
    private final Type type;

    public ClassInfo(Country country, Type type) {
        this.country = country == null ? Country.None : country;
        this.type = type == null ? Type.None : type;
    }

    /** The issuing country (getCountry). */
    public Country a() {
        return country;
    }

    /** The document type (getType). */
    public Type d() {
        return type;
    }
}
