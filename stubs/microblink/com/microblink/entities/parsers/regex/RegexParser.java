/*
 * Stand-in for the OCR library's regular-expression parser: its value is the first part of the
 * region's text that matches the expression, or the whole text (trimmed) when the expression is
 * empty; without a match the result is empty. b(boolean) is a further option the engine stand-in
 * keeps and does not use.
 */
package com.microblink.entities.parsers.regex;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.core.engine.Engine;
import com.microblink.entities.Entity;
import com.microblink.entities.parsers.Parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexParser extends Parser<RegexParser.Result> {

    public static final Parcelable.Creator<RegexParser> CREATOR = new Parcelable.Creator<RegexParser>() {
        @Override
        public RegexParser createFromParcel(Parcel in) {
            return new RegexParser(Engine.construct(), in);
        }

        @Override
        public RegexParser[] newArray(int size) {
            return new RegexParser[size];
        }
    };

    public RegexParser(String regex) {
        this(Engine.construct());
        Engine.set(getNativeContext(), "regex", regex);
    }

    private RegexParser(long nativeContext) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
    }

    private RegexParser(long nativeContext, Parcel in) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)), in);
    }

    public void b(boolean option) {
        Engine.set(getNativeContext(), "option", option);
    }

    private static String regexOf(long nativeContext) {
        return String.valueOf(Engine.setting(nativeContext, "regex"));
    }

    @Override
    public void parse(String text) {
        String regex = regexOf(getNativeContext());
        if (regex.isEmpty()) {
            report(text.trim(), !text.trim().isEmpty());
            return;
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        boolean found = matcher.find();
        report(found ? matcher.group() : "", found);
    }

    @Override
    public RegexParser clone() {
        return new RegexParser(Engine.copy(getNativeContext()));
    }

    public static final class Result extends Parser.Result {

        Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        @Override
        public Result clone() {
            return new Result(Engine.copy(getNativeResultContext()));
        }
    }
}
