/*
 * Stand-in for the OCR library's calendar date of a date result: day, month and year, written
 * as "dd.MM.yyyy.".
 */
package com.microblink.results.date;

import java.io.Serializable;
import java.util.Locale;

public class Date implements Serializable {

    private final int day;
    private final int month;
    private final int year;

    public Date(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d.%02d.%04d.", day, month, year);
    }
}
