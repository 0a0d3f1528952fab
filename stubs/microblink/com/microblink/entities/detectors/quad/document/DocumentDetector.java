/*
 * Stand-in for the OCR library's document detector: finds a card of its specification in a frame.
 * The engine stand-in counts a presented document as detected, and reports a stable detection
 * once it has seen it in the number of frames in a row that setNumStableDetectionsThreshold sets (1 by default); the
 * detected quadrilateral is the whole frame.
 */
package com.microblink.entities.detectors.quad.document;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.detectors.quad.QuadDetector;

public class DocumentDetector extends QuadDetector<DocumentDetector.Result> {

    private final DocumentSpecification specification;

    public DocumentDetector(DocumentSpecification specification) {
        this(Engine.construct(), specification);
    }

    private DocumentDetector(long nativeContext, DocumentSpecification specification) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
        this.specification = specification;
    }

    public void setNumStableDetectionsThreshold(int numStableDetections) {
        Engine.set(getNativeContext(), "numStableDetectionsThreshold", numStableDetections);
    }

    /** The engine stand-in's detection: true when the document has been seen often enough in a row. */
    public boolean detect(ScannedDocument document) {
        long result = getResult().getNativeResultContext();
        Object seen = Engine.value(result, "detections");
        int detections = (seen instanceof Integer ? (Integer) seen : 0) + 1;
        Engine.put(result, "quad", new float[]{0, 0, 1, 0, 0, 1, 1, 1});
        boolean stable = detections >= Engine.number(getNativeContext(), "numStableDetectionsThreshold", 1);
        Engine.put(result, "detections", stable ? 0 : detections);
        return stable;
    }

    @Override
    public DocumentDetector clone() {
        return new DocumentDetector(Engine.copy(getNativeContext()), specification);
    }

    public static final class Result extends QuadDetector.Result {

        Result(long handle) {
            super(handle);
        }

        @Override
        public Result clone() {
            return new Result(Engine.copy(getNativeResultContext()));
        }
    }
}
