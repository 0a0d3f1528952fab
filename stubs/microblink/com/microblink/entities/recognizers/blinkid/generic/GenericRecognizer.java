/*
 * Stand-in for what the OCR library's two generic ID recognizers share: their settings
 * (a(ClassFilter) the class filter, a(int) the document image DPI, a(AnonymizationMode),
 * b(boolean) return the face image, c(boolean) return the full document image, d(boolean) keep the
 * camera frame), and a result that knows the class of the document read (getClassInfo()) and how reading went
 * (getProcessingStatus()).
 */
package com.microblink.entities.recognizers.blinkid.generic;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.capabilities.options.dpi.DpiOptions;

public abstract class GenericRecognizer<R extends GenericRecognizer.GenericResult> extends Recognizer<R> {

    protected ClassFilter classFilter;

    protected GenericRecognizer(long nativeContext, R result) {
        super(nativeContext, result);
    }

    /** setClassFilter */
    public void a(ClassFilter filter) {
        classFilter = filter;
    }

    /** setFullDocumentImageDpi */
    public void a(int dpi) {
        DpiOptions.validateDpi(dpi);
        Engine.set(getNativeContext(), "fullDocumentImageDpi", dpi);
    }

    /** setAnonymizationMode */
    public void a(AnonymizationMode mode) {
        Engine.set(getNativeContext(), "anonymizationMode", mode.name());
    }

    /** setReturnFaceImage */
    public void b(boolean returnFaceImage) {
        Engine.set(getNativeContext(), "returnFaceImage", returnFaceImage);
    }

    /** setReturnFullDocumentImage */
    public void c(boolean returnFullDocumentImage) {
        Engine.set(getNativeContext(), "returnFullDocumentImage", returnFullDocumentImage);
    }

    /** setSaveCameraFrames */
    public void d(boolean saveCameraFrames) {
        Engine.set(getNativeContext(), "saveCameraFrames", saveCameraFrames);
    }

    /** Whether the class filter lets the document through. */
    protected boolean passes(ScannedDocument document) {
        return classFilter == null || classFilter.classFilter(document.classInfo());
    }

    /** Keeps the document's class and, when set to, its frame, under the prefix. */
    protected void keepClassAndFrame(ScannedDocument document, long result, String prefix) {
        Engine.put(result, "country", document.country().name());
        Engine.put(result, "type", document.type().name());
        if (document.image() != null && Engine.flag(getNativeContext(), "saveCameraFrames", false)) {
            Engine.put(result, prefix + "cameraFrame", Engine.putImage(document.image()));
        }
    }

    public abstract static class GenericResult extends Recognizer.Result {

        protected GenericResult(long nativeResultContext) {
            super(nativeResultContext);
        }

        /** The class of the document read. */
        public ClassInfo getClassInfo() {
            String country = text("country");
            String type = text("type");
            return new ClassInfo(country.isEmpty() ? Country.None : Country.valueOf(country), type.isEmpty() ? Type.None : Type.valueOf(type));
        }

        /** How reading went. */
        public ProcessingStatus getProcessingStatus() {
            return getResultState() == State.Valid ? ProcessingStatus.Success : ProcessingStatus.DetectionFailed;
        }
    }
}
