/*
 * Stand-in for the OCR library's success-frame grabber: runs the recognizer it wraps and, when
 * that one reads its document, keeps the frame it read it from (the result's getSuccessFrame()).
 */
package com.microblink.entities.recognizers.successframe;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.image.Image;

public class SuccessFrameGrabberRecognizer<T extends Recognizer<?>> extends Recognizer<SuccessFrameGrabberRecognizer.Result> {

    private final T wrapped;

    public SuccessFrameGrabberRecognizer(T wrapped) {
        this(Engine.construct(), wrapped);
    }

    private SuccessFrameGrabberRecognizer(long nativeContext, T wrapped) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
        this.wrapped = wrapped;
    }

    @Override
    public Result getResult() {
        return super.getResult();
    }

    public T getWrappedRecognizer() {
        return wrapped;
    }

    @Override
    public void recognize(ScannedDocument document) {
        wrapped.recognize(document);
        long result = getResult().getNativeResultContext();
        Engine.clear(result);
        Result.State state = wrapped.getResult().getResultState();
        Engine.setState(result, state);
        if (state == Result.State.Valid && document.image() != null) {
            Engine.put(result, "successFrame", Engine.putImage(document.image()));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public SuccessFrameGrabberRecognizer<T> clone() {
        return new SuccessFrameGrabberRecognizer<>(Engine.copy(getNativeContext()), (T) wrapped.clone());
    }

    public static final class Result extends Recognizer.Result {

        Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        /** The frame the wrapped recognizer read its document from. */
        public Image getSuccessFrame() {
            return image("successFrame");
        }

        @Override
        public Result clone() {
            return new Result(Engine.copy(getNativeResultContext()));
        }
    }
}
