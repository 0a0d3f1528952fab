/*
 * Stand-in for the OCR library's generic single-side ID recognizer, with the settings of
 * GenericRecognizer. It reads any presented document its class filter lets through, and is valid
 * when the document has a document number (printed or in its MRZ). The result's getters follow
 * the library's letters: d() class info, f() processing status, k() additionalAddressInformation,
 * l() address, n() camera frame, o() dateOfBirth, p() dateOfExpiry, q() dateOfIssue,
 * r() documentNumber, s() driving-licence details (vehicleClass), t() face image, u() full
 * document image, v() fullName, w() maritalStatus, x() MRZ, y() nationality, z() placeOfBirth,
 * A() profession, C() religion, D() sex.
 */
package com.microblink.entities.recognizers.blinkid.generic;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.image.Image;
import com.microblink.results.date.DateResult;

public final class BlinkIdRecognizer extends GenericRecognizer<BlinkIdRecognizer.Result> {

    public BlinkIdRecognizer() {
        this(Engine.construct());
    }

    private BlinkIdRecognizer(long nativeContext) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
    }

    @Override
    public BlinkIdRecognizer clone() {
        BlinkIdRecognizer copy = new BlinkIdRecognizer(Engine.copy(getNativeContext()));
        copy.classFilter = classFilter;
        return copy;
    }

    @Override
    public void recognize(ScannedDocument document) {
        long result = getResult().getNativeResultContext();
        Engine.clear(result);
        if (!passes(document)) {
            return;
        }
        document.copyFields(getNativeContext(), result, "");
        keepClassAndFrame(document, result, "");
        boolean read = !document.field("documentNumber").isEmpty() || !document.field("mrz.documentNumber").isEmpty();
        Engine.setState(result, read ? Result.State.Valid : Result.State.Empty);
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
            return text("additionalAddressInformation");
        }

        public String l() {
            return text("address");
        }

        public Image n() {
            return image("cameraFrame");
        }

        public DateResult o() {
            return date("dateOfBirth");
        }

        public DateResult p() {
            return date("dateOfExpiry");
        }

        public DateResult q() {
            return date("dateOfIssue");
        }

        public String r() {
            return text("documentNumber");
        }

        public DriverLicenseDetailedInfo s() {
            return new DriverLicenseDetailedInfo(text("vehicleClass"));
        }

        public Image t() {
            return image("faceImage");
        }

        public Image u() {
            return image("fullDocumentImage");
        }

        public String v() {
            return text("fullName");
        }

        public String w() {
            return text("maritalStatus");
        }

        public MrzResult x() {
            return new MrzResult(this::text);
        }

        public String y() {
            return text("nationality");
        }

        public String z() {
            return text("placeOfBirth");
        }

        public String A() {
            return text("profession");
        }

        public String C() {
            return text("religion");
        }

        public String D() {
            return text("sex");
        }

        @Override
        public String toString() {
            return "BlinkID Recognizer";
        }
    }
}
