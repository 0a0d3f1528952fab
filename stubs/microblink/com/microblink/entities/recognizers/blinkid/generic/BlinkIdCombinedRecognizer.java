/*
 * Stand-in for the OCR library's generic two-side ID recognizer, with the settings of
 * GenericRecognizer. It reads the front of a document its class filter lets through (the result
 * is then StageValid), then the back of it (then Valid); the sides' fields are kept apart. The
 * result's getters follow the library's letters: d() class info, f() processing status,
 * k() address, l() back camera frame, m() back VIZ, p() dateOfBirth, q() back additionalNumber,
 * r() documentNumber, s() back documentNumber, t() face image, u() front camera frame, v() front
 * VIZ, w() back full document image, x() front full document image, y() fullName, z() back MRZ,
 * A() personalIdNumber, C() religion, D() sex (front fields unless said).
 */
package com.microblink.entities.recognizers.blinkid.generic;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.blinkid.generic.viz.VizResult;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.image.Image;
import com.microblink.results.date.DateResult;

public final class BlinkIdCombinedRecognizer extends GenericRecognizer<BlinkIdCombinedRecognizer.Result> {

    public BlinkIdCombinedRecognizer() {
        this(Engine.construct());
    }

    private BlinkIdCombinedRecognizer(long nativeContext) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
    }

    @Override
    public BlinkIdCombinedRecognizer clone() {
        BlinkIdCombinedRecognizer copy = new BlinkIdCombinedRecognizer(Engine.copy(getNativeContext()));
        copy.classFilter = classFilter;
        return copy;
    }

    @Override
    public void recognize(ScannedDocument document) {
        long result = getResult().getNativeResultContext();
        if (!passes(document)) {
            return;
        }
        boolean front = document.side() == ScannedDocument.Side.FRONT;
        if (!front && Engine.state(result) != Result.State.StageValid) {
            return;
        }
        if (front) {
            Engine.clear(result);
        }
        String side = front ? "front." : "back.";
        document.copyFields(getNativeContext(), result, side);
        keepClassAndFrame(document, result, side);
        Engine.setState(result, front ? Result.State.StageValid : Result.State.Valid);
    }

    public static final class Result extends GenericRecognizer.GenericResult {

        Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        @Override
        public Result clone() {
            return new Result(Engine.copy(getNativeResultContext()));
        }

        public String k() {
            return text("front.address");
        }

        public Image l() {
            return image("back.cameraFrame");
        }

        public VizResult m() {
            return new VizResult(name -> text("back." + name));
        }

        public DateResult p() {
            return date("front.dateOfBirth");
        }

        public String q() {
            return text("back.additionalNumber");
        }

        public String r() {
            return text("front.documentNumber");
        }

        public String s() {
            return text("back.documentNumber");
        }

        public Image t() {
            return image("front.faceImage");
        }

        public Image u() {
            return image("front.cameraFrame");
        }

        public VizResult v() {
            return new VizResult(name -> text("front." + name));
        }

        public Image w() {
            return image("back.fullDocumentImage");
        }

        public Image x() {
            return image("front.fullDocumentImage");
        }

        public String y() {
            return text("front.fullName");
        }

        public MrzResult z() {
            return new MrzResult(name -> text("back." + name));
        }

        public String A() {
            return text("front.personalIdNumber");
        }

        public String C() {
            return text("front.religion");
        }

        public String D() {
            return text("front.sex");
        }

        @Override
        public String toString() {
            return "BlinkID Combined Recognizer";
        }
    }
}
