/*
 * Stand-in for the OCR library's frame grabber: reads nothing, and hands every frame it sees to
 * its callback (a presented document's image, in focus, at full quality).
 */
package com.microblink.entities.recognizers.framegrabber;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.image.Image;

public class FrameGrabberRecognizer extends Recognizer<Recognizer.Result.Basic> {

    private final FrameCallback callback;

    public FrameGrabberRecognizer(FrameCallback callback) {
        this(Engine.construct(), callback);
    }

    private FrameGrabberRecognizer(long nativeContext, FrameCallback callback) {
        super(nativeContext, new Recognizer.Result.Basic(Entity.nativeGetNativeResultContext(nativeContext)));
        this.callback = callback;
    }

    @Override
    public void recognize(ScannedDocument document) {
        if (document.image() != null) {
            callback.onFrameAvailable(new Image(document.image()), true, 1.0);
        }
    }

    @Override
    public FrameGrabberRecognizer clone() {
        return new FrameGrabberRecognizer(Engine.copy(getNativeContext()), callback);
    }
}
