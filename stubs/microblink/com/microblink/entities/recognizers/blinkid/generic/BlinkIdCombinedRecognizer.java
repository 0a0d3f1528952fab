/*
 * Stand-in for the OCR library's generic two-side ID recognizer, with the settings of
 * GenericRecognizer. It reads the front of a document its class filter lets through (the result
 * is then StageValid), then the back of it (then Valid); the sides' fields are kept apart. The
 * result's fields are the front's unless their getter names the back; the additional and the
 * optional additional document numbers and the MRZ are the back's.
 */
package com.microblink.entities.recognizers.blinkid.generic;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.blinkid.generic.viz.VizResult;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.image.Image;
import com.microblink.results.date.DateResult;

/**
 * Fills its result by copying a presented document's fields under "front." and "back." keys, and
 * is StageValid after the front and Valid after the back. The library's combined recognizer
 * instead reads both sides from camera frames or images in its native engine.
 */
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

        public String getAddress() {
            return text("front.address");
        }

        public Image getBackCameraFrame() {
            return image("back.cameraFrame");
        }

        public VizResult getBackVizResult() {
            return new VizResult(name -> text("back." + name));
        }

        public DateResult getDateOfBirth() {
            return date("front.dateOfBirth");
        }

        public String getDocumentAdditionalNumber() {
            return text("back.additionalNumber");
        }

        public String getDocumentNumber() {
            return text("front.documentNumber");
        }

        public String getDocumentOptionalAdditionalNumber() {
            return text("back.documentNumber");
        }

        public Image getFaceImage() {
            return image("front.faceImage");
        }

        public Image getFrontCameraFrame() {
            return image("front.cameraFrame");
        }

        public VizResult getFrontVizResult() {
            return new VizResult(name -> text("front." + name));
        }

        public Image getFullDocumentBackImage() {
            return image("back.fullDocumentImage");
        }

        public Image getFullDocumentFrontImage() {
            return image("front.fullDocumentImage");
        }

        public String getFullName() {
            return text("front.fullName");
        }

        public MrzResult getMrzResult() {
            return new MrzResult(name -> text("back." + name));
        }

        public String getPersonalIdNumber() {
            return text("front.personalIdNumber");
        }

        public String getReligion() {
            return text("front.religion");
        }

        public String getSex() {
            return text("front.sex");
        }

        @Override
        public String toString() {
            return "BlinkID Combined Recognizer";
        }
    }
}
