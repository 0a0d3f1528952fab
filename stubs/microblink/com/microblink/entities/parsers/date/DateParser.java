/*
 * Stand-in for the OCR library's date parser: its value is the first date in its region's text
 * written in one of its formats (setDateFormats), between any of its separators (setDateSeparatorChars; any
 * non-digit when none are set). The result's getDate() is that date as a DateResult.
 */
package com.microblink.entities.parsers.date;

import com.microblink.core.engine.Engine;
import com.microblink.entities.Entity;
import com.microblink.entities.parsers.Parser;
import com.microblink.results.date.DateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateParser extends Parser<DateParser.Result> {

    private final List<DateFormat> formats = new ArrayList<>();
    private String separators = "";

    public DateParser() {
        this(Engine.construct());
    }

    private DateParser(long nativeContext) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
    }

    public void setDateFormats(DateFormat... dateFormats) {
        formats.clear();
        for (DateFormat format : dateFormats) {
            formats.add(format);
        }
    }

    public void setDateSeparatorChars(char... separatorChars) {
        separators = new String(separatorChars);
    }

    @Override
    public void parse(String text) {
        String separator = separators.isEmpty() ? "\\D" : "[" + Pattern.quote(separators) + "]";
        for (DateFormat format : formats.isEmpty() ? List.of(DateFormat.DATE_FORMAT_DDMMYYYY) : formats) {
            String pattern = patternOf(format, separator);
            if (pattern == null) {
                continue;
            }
            Matcher matcher = Pattern.compile(pattern).matcher(text);
            if (matcher.find()) {
                report(matcher.group(), true);
                return;
            }
        }
        report("", false);
    }

    private static String patternOf(DateFormat format, String separator) {
        switch (format) {
            case DATE_FORMAT_DDMMYYYY:
            case DATE_FORMAT_MMDDYYYY:
                return "\\d{1,2}" + separator + "\\d{1,2}" + separator + "\\d{4}";
            case DATE_FORMAT_DDMMYY:
            case DATE_FORMAT_MMDDYY:
                return "\\d{1,2}" + separator + "\\d{1,2}" + separator + "\\d{2}\\b";
            case DATE_FORMAT_YYYYMMDD:
                return "\\d{4}" + separator + "\\d{1,2}" + separator + "\\d{1,2}";
            default:
                return null;
        }
    }

    @Override
    public DateParser clone() {
        DateParser copy = new DateParser(Engine.copy(getNativeContext()));
        copy.formats.addAll(formats);
        copy.separators = separators;
        return copy;
    }

    public static final class Result extends Parser.Result {

        Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        /** The date read. */
        public DateResult getDate() {
            return DateResult.of(toString());
        }

        @Override
        public Result clone() {
            return new Result(Engine.copy(getNativeResultContext()));
        }
    }
}
