/*
 * Stand-in for the OCR library's recognizer base. Its native state lives in the engine stand-in
 * (com.microblink.core.engine.Engine) under the recognizer's handle. recognize is the engine's
 * reading of one presented document: by default the result takes the document's fields when the
 * document is of the kind this recognizer reads (Engine.reads), honouring its extract and return
 * settings; the library's own Java recognizers read documents their own way.
 */
package com.microblink.entities.recognizers;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.image.Image;
import com.microblink.results.date.DateResult;

public abstract class Recognizer<R extends Recognizer.Result> extends Entity<R> {

    protected Recognizer(long nativeContext, R result) {
        super(nativeContext, result);
    }

    protected Recognizer(long nativeContext, R result, Parcel in) {
        super(nativeContext, result, in);
    }

    @Override
    public abstract Recognizer<R> clone();

    /** Reads one presented document into the result. */
    public void recognize(ScannedDocument document) {
        long result = getResult().getNativeResultContext();
        Engine.clear(result);
        if (Engine.reads(getClass().getSimpleName(), document)) {
            document.copyFields(getNativeContext(), result, "");
            Engine.setState(result, Result.State.Valid);
        }
    }

    /** Stand-in for a recognizer's native result; its values live in the engine stand-in. */
    public static abstract class Result extends Entity.EntityResult {

        protected Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        /** The result state. */
        public State getResultState() {
            return Engine.state(getNativeResultContext());
        }

        @Override
        public abstract Result clone();

        protected String text(String key) {
            return Engine.text(getNativeResultContext(), key);
        }

        protected DateResult date(String key) {
            return DateResult.of(text(key));
        }

        protected Image image(String key) {
            Object handle = Engine.value(getNativeResultContext(), key);
            Bitmap bitmap = handle instanceof Long ? Engine.image((Long) handle) : null;
            return bitmap == null ? null : new Image(bitmap);
        }

        /** A result with nothing but its state, for the recognizers that read no fields. */
        public static final class Basic extends Result {

            public Basic(long nativeResultContext) {
                super(nativeResultContext);
            }

            @Override
            public Basic clone() {
                return new Basic(Engine.copy(getNativeResultContext()));
            }
        }

        public enum State {
            Empty,
            Uncertain,
            Valid,
            StageValid
        }
    }
}
