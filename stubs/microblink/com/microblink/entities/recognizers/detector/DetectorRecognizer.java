/*
 * Stand-in for the OCR library's detector recognizer: detects a document with its detector, then
 * reads it with the first of its templating classes that the document turns out to be of; the
 * result is then valid. b(boolean) is a further option the engine stand-in keeps and does not use.
 */
package com.microblink.entities.recognizers.detector;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.detectors.quad.document.DocumentDetector;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.templating.TemplatingClass;

public class DetectorRecognizer extends Recognizer<Recognizer.Result.Basic> {

    private final DocumentDetector detector;
    private TemplatingClass[] templatingClasses = new TemplatingClass[0];

    public DetectorRecognizer(DocumentDetector detector) {
        this(Engine.construct(), detector);
    }

    private DetectorRecognizer(long nativeContext, DocumentDetector detector) {
        super(nativeContext, new Recognizer.Result.Basic(Entity.nativeGetNativeResultContext(nativeContext)));
        this.detector = detector;
    }

    public void setTemplatingClasses(TemplatingClass... classes) {
        templatingClasses = classes;
    }

    public void b(boolean option) {
        Engine.set(getNativeContext(), "option", option);
    }

    @Override
    public void recognize(ScannedDocument document) {
        long result = getResult().getNativeResultContext();
        Engine.clear(result);
        if (!detector.detect(document)) {
            Engine.setState(result, Recognizer.Result.State.Uncertain);
            return;
        }
        for (TemplatingClass templatingClass : templatingClasses) {
            if (templatingClass.process(document)) {
                Engine.setState(result, Recognizer.Result.State.Valid);
                return;
            }
        }
    }

    @Override
    public DetectorRecognizer clone() {
        DetectorRecognizer copy = new DetectorRecognizer(Engine.copy(getNativeContext()), detector);
        copy.templatingClasses = templatingClasses;
        return copy;
    }
}
