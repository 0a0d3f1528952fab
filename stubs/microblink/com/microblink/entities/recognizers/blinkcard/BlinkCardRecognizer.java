/*
 * Stand-in for the OCR library's payment card recognizer. It reads the documents of its own kind
 * (country None, type None) that carry a card number.
 */
package com.microblink.entities.recognizers.blinkcard;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.Recognizer;

public class BlinkCardRecognizer extends Recognizer<Recognizer.Result.Basic> {

    public BlinkCardRecognizer() {
        this(Engine.construct());
    }

    private BlinkCardRecognizer(long nativeContext) {
        super(nativeContext, new Recognizer.Result.Basic(Entity.nativeGetNativeResultContext(nativeContext)));
    }

    @Override
    public void recognize(ScannedDocument document) {
        long result = getResult().getNativeResultContext();
        Engine.clear(result);
        if (!document.field("cardNumber").isEmpty()) {
            document.copyFields(getNativeContext(), result, "");
            Engine.setState(result, Recognizer.Result.State.Valid);
        }
    }

    @Override
    public BlinkCardRecognizer clone() {
        return new BlinkCardRecognizer(Engine.copy(getNativeContext()));
    }
}
