/*
 * Stand-in for the OCR library's raw parser: its value is all the text OCR found in its region.
 */
package com.microblink.entities.parsers.raw;

import com.microblink.core.engine.Engine;
import com.microblink.entities.Entity;
import com.microblink.entities.parsers.Parser;

public class RawParser extends Parser<RawParser.Result> {

    public RawParser() {
        this(Engine.construct());
    }

    private RawParser(long nativeContext) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
    }

    @Override
    public void parse(String text) {
        report(text.trim(), !text.trim().isEmpty());
    }

    @Override
    public RawParser clone() {
        return new RawParser(Engine.copy(getNativeContext()));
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
