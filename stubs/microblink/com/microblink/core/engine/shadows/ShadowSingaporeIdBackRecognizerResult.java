/*
 * Engine stand-in for the native methods of the OCR library's SingaporeIdBackRecognizer.Result: a Robolectric shadow
 * (registered in robolectric.properties) that keeps the object's settings and answers its
 * results from com.microblink.core.engine.Engine.
 */
package com.microblink.core.engine.shadows;

import com.microblink.core.engine.Engine;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;
import com.microblink.results.date.DateResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SingaporeIdBackRecognizer.Result.class, isInAndroidSdk = false)
public class ShadowSingaporeIdBackRecognizerResult {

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
    protected static String cardNumberNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "cardNumber");
    }

    @Implementation
    protected static String addressNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "address");
    }

    @Implementation
    protected static DateResult addressChangeDateNativeGet(long nativeContext) {
        return DateResult.of(Engine.text(nativeContext, "addressChangeDate"));
    }

    @Implementation
    protected static String bloodGroupNativeGet(long nativeContext) {
        return Engine.text(nativeContext, "bloodGroup");
    }

    @Implementation
    protected static DateResult dateOfIssueNativeGet(long nativeContext) {
        return DateResult.of(Engine.text(nativeContext, "dateOfIssue"));
    }

    @Implementation
    protected static long fullDocumentImageNativeGet(long nativeContext) {
        Object image = Engine.value(nativeContext, "fullDocumentImage");
        return image instanceof Long ? (Long) image : 0L;
    }
}
