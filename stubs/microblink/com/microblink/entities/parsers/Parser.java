/*
 * Stand-in for the OCR library's parser base: reads one value out of the text that OCR found in
 * its region. parse is the engine stand-in's reading; the result's toString() is the value and
 * getResultState() its state. setUseSieve is the sieve setting, getOcrEngineOptions() the OCR options the parser reads with.
 */
package com.microblink.entities.parsers;

import android.os.Parcel;

import com.microblink.core.engine.Engine;
import com.microblink.entities.Entity;
import com.microblink.entities.ocrengine.AbstractOCREngineOptions;
import com.microblink.entities.ocrengine.legacy.BlinkOCREngineOptions;

public abstract class Parser<R extends Parser.Result> extends Entity<R> {

    private final BlinkOCREngineOptions ocrOptions = new BlinkOCREngineOptions();

    protected Parser(long nativeContext, R result) {
        super(nativeContext, result);
    }

    protected Parser(long nativeContext, R result, Parcel in) {
        super(nativeContext, result, in);
    }

    public void setUseSieve(boolean useSieve) {
        Engine.set(getNativeContext(), "useSieve", useSieve);
    }

    public AbstractOCREngineOptions getOcrEngineOptions() {
        return ocrOptions;
    }

    /** Reads the value out of the text OCR found in the parser's region. */
    public abstract void parse(String text);

    protected void report(String value, boolean valid) {
        long result = getResult().getNativeResultContext();
        Engine.put(result, "value", value);
        Engine.put(result, "state", valid ? Result.State.Valid.name() : Result.State.Empty.name());
    }

    public static abstract class Result extends Entity.EntityResult {

        protected Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        /** The result state. */
        public State getResultState() {
            String state = Engine.text(getNativeResultContext(), "state");
            return state.isEmpty() ? State.Empty : State.valueOf(state);
        }

        @Override
        public String toString() {
            return Engine.text(getNativeResultContext(), "value");
        }

        /** The parser result state (State). */
        public enum State {
            Empty,
            Uncertain,
            Valid
        }
    }
}
