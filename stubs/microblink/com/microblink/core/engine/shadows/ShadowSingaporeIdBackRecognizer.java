/*
 * Engine stand-in for the native methods of the OCR library's SingaporeIdBackRecognizer: a Robolectric shadow
 * (registered in robolectric.properties) that keeps the object's settings and answers its
 * results from com.microblink.core.engine.Engine.
 */
package com.microblink.core.engine.shadows;

import com.microblink.core.engine.Engine;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SingaporeIdBackRecognizer.class, isInAndroidSdk = false)
public class ShadowSingaporeIdBackRecognizer {

    @Implementation
    protected static long nativeConstruct() {
        return Engine.construct();
    }

    @Implementation
    protected static void nativeDestruct(long nativeContext) {
        Engine.destruct(nativeContext);
    }

    @Implementation
    protected static void nativeConsumeResult(long nativeContext, long resultNativeContext) {
        Engine.consume(nativeContext, resultNativeContext);
    }

    @Implementation
    protected static long nativeCopy(long nativeContext) {
        return Engine.copy(nativeContext);
    }

    @Implementation
    protected static void nativeDeserialize(long nativeContext, byte[] data) {
        Engine.deserialize(nativeContext, data);
    }

    @Implementation
    protected static byte[] nativeSerialize(long nativeContext) {
        return Engine.serialize(nativeContext);
    }

    @Implementation
    protected static void extractAddressNativeSet(long nativeContext, boolean extractField) {
        Engine.set(nativeContext, "extractAddress", extractField);
    }

    @Implementation
    protected static void extractAddressChangeDateNativeSet(long nativeContext, boolean extractField) {
        Engine.set(nativeContext, "extractAddressChangeDate", extractField);
    }

    @Implementation
    protected static void extractBloodGroupNativeSet(long nativeContext, boolean extractField) {
        Engine.set(nativeContext, "extractBloodGroup", extractField);
    }

    @Implementation
    protected static void extractDateOfIssueNativeSet(long nativeContext, boolean extractField) {
        Engine.set(nativeContext, "extractDateOfIssue", extractField);
    }

    @Implementation
    protected static void returnFullDocumentImageNativeSet(long nativeContext, boolean returnFullImage) {
        Engine.set(nativeContext, "returnFullDocumentImage", returnFullImage);
    }

    /**
     * This DPI is stored but never read, so the returned document image keeps the size the test
     * supplied. The library instead scales the full document image to this DPI.
     */
    @Implementation
    protected static void fullDocumentImageDpiNativeSet(long nativeContext, int dpi) {
        Engine.set(nativeContext, "fullDocumentImageDpi", dpi);
    }
}
