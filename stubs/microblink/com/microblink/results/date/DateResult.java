/*
 * Stand-in for the OCR library's date result: the date string as read from the document 
 * (getOriginalDateString()) and, when it reads as day, month and year, the date itself (getDate()). Day-month-year with any
 * separator, year-month-day with four digits first, and an MRZ's six digits (YYMMDD) are read; a
 * two-digit year is 19xx or 20xx, whichever is not in the future.
 */
package com.microblink.results.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateResult implements Serializable {

    private static final Pattern DAY_FIRST = Pattern.compile("(\\d{1,2})\\D+(\\d{1,2})\\D+(\\d{2}|\\d{4})\\b");
    private static final Pattern YEAR_FIRST = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})");
    private static final Pattern MRZ = Pattern.compile("^(\\d{2})(\\d{2})(\\d{2})$");

    private final String original;
    private final Date date;

    private DateResult(String original, Date date) {
        this.original = original;
        this.date = date;
    }

    public static DateResult of(String original) {
        String text = original == null ? "" : original.trim();
        Matcher yearFirst = YEAR_FIRST.matcher(text);
        if (yearFirst.find()) {
            return new DateResult(text, new Date(Integer.parseInt(yearFirst.group(3)), Integer.parseInt(yearFirst.group(2)), Integer.parseInt(yearFirst.group(1))));
        }
        Matcher dayFirst = DAY_FIRST.matcher(text);
        if (dayFirst.find()) {
            int year = Integer.parseInt(dayFirst.group(3));
            return new DateResult(text, new Date(Integer.parseInt(dayFirst.group(1)), Integer.parseInt(dayFirst.group(2)),
                    dayFirst.group(3).length() == 2 ? fullYear(year) : year));
        }
        Matcher mrz = MRZ.matcher(text);
        if (mrz.find()) {
            return new DateResult(text, new Date(Integer.parseInt(mrz.group(3)), Integer.parseInt(mrz.group(2)), fullYear(Integer.parseInt(mrz.group(1)))));
        }
        return new DateResult(text, null);
    }

    /** A two-digit year as 19xx or 20xx, whichever is not in the future. */
    private static int fullYear(int year) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        return year + (2000 + year > thisYear ? 1900 : 2000);
    }

    /** The date, or null when the text does not read as one. */
    public Date getDate() {
        return date;
    }

    /** The date string as read. */
    public String getOriginalDateString() {
        return original;
    }
}
