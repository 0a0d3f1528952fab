package com.microblink.entities.parsers.date;

/**
 * Enumeration representing supported date formats.
 */
public enum DateFormat {
    /**
     * DD MM YYYY
     */
    DATE_FORMAT_DDMMYYYY,
    /**
     * DD MM YY
     */
    DATE_FORMAT_DDMMYY,
    /**
     * MM DD YYYY
     */
    DATE_FORMAT_MMDDYYYY,
    /**
     * MM DD YY
     */
    DATE_FORMAT_MMDDYY,
    /**
     * YYYY MM DD
     */
    DATE_FORMAT_YYYYMMDD,
    /**
     * YY MM DD
     */
    DATE_FORMAT_YYMMDD,
    /**
     * DD MONTH YYYY
     */
    DATE_FORMAT_DDMONTHYYYY,
    /**
     * DD MONTH YY
     */
    DATE_FORMAT_DDMONTHYY,
    /**
     * MONTH DD YYYY
     */
    DATE_FORMAT_MONTHDDYYYY,
    /**
     * MONTH DD YY
     */
    DATE_FORMAT_MONTHDDYY,
    /**
     * YYYY MONTH DD
     */
    DATE_FORMAT_YYYYMONTHDD,
    /**
     * YY MONTH DD
     */
    DATE_FORMAT_YYMONTHDD,
    /**
     * MM YYYY
     */
    DATE_FORMAT_MMYYYY,
    /**
     * MM YY
     */
    DATE_FORMAT_MMYY,
    /**
     * YYYY
     */
    DATE_FORMAT_YYYY,
    /**
     * YY
     */
    DATE_FORMAT_YY
}
