/*
 * Stand-in for the OCR library's generic single-side ID recognizer, with the settings of
 * GenericRecognizer. It reads any presented document its class filter lets through, and is valid
 * when the document has a document number (printed or in its MRZ).
 */
package com.microblink.entities.recognizers.blinkid.generic;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.microblink.image.Image;
import com.microblink.results.date.DateResult;

/**
 * Fills its result by copying a presented document's fields, and is Valid when the document has a
 * printed or MRZ document number. The library's recognizer instead reads camera frames or images
 * in its native engine.
 */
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

        public String getAdditionalAddressInformation() {
            return text("additionalAddressInformation");
        }

        public String getAddress() {
            return text("address");
        }

        public Image getCameraFrame() {
            return image("cameraFrame");
        }

        public DateResult getDateOfBirth() {
            return date("dateOfBirth");
        }

        public DateResult getDateOfExpiry() {
            return date("dateOfExpiry");
        }

        public DateResult getDateOfIssue() {
            return date("dateOfIssue");
        }

        public String getDocumentNumber() {
            return text("documentNumber");
        }

        public DriverLicenseDetailedInfo getDriverLicenseDetailedInfo() {
            return new DriverLicenseDetailedInfo(text("vehicleClass"));
        }

        public Image getFaceImage() {
            return image("faceImage");
        }

        public Image getFullDocumentImage() {
            return image("fullDocumentImage");
        }

        public String getFullName() {
            return text("fullName");
        }

        public String getMaritalStatus() {
            return text("maritalStatus");
        }

        public MrzResult getMrzResult() {
            return new MrzResult(this::text);
        }

        public String getNationality() {
            return text("nationality");
        }

        public String getPlaceOfBirth() {
            return text("placeOfBirth");
        }

        public String getProfession() {
            return text("profession");
        }

        public String getReligion() {
            return text("religion");
        }

        public String getSex() {
            return text("sex");
        }

        @Override
        public String toString() {
            return "BlinkID Recognizer";
        }
    }
}
