/*
 * Engine stand-in for the native methods of the OCR library's DeepOCREngineOptions: a Robolectric shadow
 * (registered in robolectric.properties) that keeps the object's settings and answers its
 * results from com.microblink.core.engine.Engine.
 */
package com.microblink.core.engine.shadows;

import com.microblink.core.engine.Engine;
import com.microblink.entities.ocrengine.deep.DeepOCREngineOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DeepOCREngineOptions.class, isInAndroidSdk = false)
public class ShadowDeepOCREngineOptions {

    @Implementation
    protected static long nativeConstruct() {
        return Engine.construct();
    }

    @Implementation
    protected static void nativeDestruct(long handle) {
        Engine.destruct(handle);
    }

    @Implementation
    protected static void nativeDeserialize(long handle, byte[] data) {
        Engine.deserialize(handle, data);
    }

    @Implementation
    protected static long nativeCopy(long handle) {
        return Engine.copy(handle);
    }

    @Implementation
    protected static byte[] nativeSerialize(long handle) {
        return Engine.serialize(handle);
    }
}
