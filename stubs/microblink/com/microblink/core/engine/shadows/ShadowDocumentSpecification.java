/*
 * Engine stand-in for the native methods of the OCR library's DocumentSpecification: a Robolectric shadow
 * (registered in robolectric.properties) that keeps the object's settings and answers its
 * results from com.microblink.core.engine.Engine.
 */
package com.microblink.core.engine.shadows;

import com.microblink.core.engine.Engine;
import com.microblink.entities.detectors.quad.document.DocumentSpecification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DocumentSpecification.class, isInAndroidSdk = false)
public class ShadowDocumentSpecification {

    @Implementation
    protected static long nativeCreateFromPreset(int preset) {
        long handle = Engine.constructResult();
        Engine.set(handle, "preset", preset);
        return handle;
    }

    @Implementation
    protected static void nativeDestruct(long handle) {
        Engine.destruct(handle);
    }
}
