/*
 * Engine stand-in for the native methods of the OCR library's SingaporeIdFrontRecognizer.Result: a Robolectric shadow
 * (registered in robolectric.properties) that keeps the object's settings and answers its
 * results from com.microblink.core.engine.Engine.
 */
package com.microblink.core.engine.shadows;

import com.microblink.core.engine.Engine;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdFrontRecognizer;
import com.microblink.results.date.DateResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SingaporeIdFrontRecognizer.Result.class, isInAndroidSdk = false)
public class ShadowSingaporeIdFrontRecognizerResult {

    @Implementation
    protected static long nativeConstruct() {
        return Engine.constructResult();
    }

    @Implementation
    protected static long nativeCopy(long nativeContext) {
        return Engine.copy(nativeContext);
    }

    @Implementation
    protected static void nativeDestruct(long nativeContext) {
        Engine.destruct(nativeContext);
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
    protected static String identityCardNumberNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "identityCardNumber");
    }

    @Implementation
    protected static String countryOfBirthNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "countryOfBirth");
    }

    @Implementation
    protected static String nameNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "name");
    }

    @Implementation
    protected static String raceNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "race");
    }

    @Implementation
    protected static DateResult dateOfBirthNativeGet(long nativeContext) {
        return DateResult.of(Engine.text(nativeContext, "dateOfBirth"));
    }

    @Implementation
    protected static String sexNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "sex");
    }

    @Implementation
    protected static long fullDocumentImageNativeGet(long nativeContext) {
        Object image = Engine.value(nativeContext, "fullDocumentImage");
        return image instanceof Long ? (Long) image : 0L;
    }

    @Implementation
    protected static long faceImageNativeGet(long nativeContext) {
        Object image = Engine.value(nativeContext, "faceImage");
        return image instanceof Long ? (Long) image : 0L;
    }
}
