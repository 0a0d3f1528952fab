/*
 * Stand-in for the OCR library's string builder factory.
 */
package com.microblink.util.strings;

public final class StringBuilderFactory {

    private StringBuilderFactory() {
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
