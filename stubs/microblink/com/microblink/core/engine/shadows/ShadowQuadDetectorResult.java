/*
 * Engine stand-in for the native methods of the OCR library's QuadDetector.Result: a Robolectric shadow
 * (registered in robolectric.properties) that keeps the object's settings and answers its
 * results from com.microblink.core.engine.Engine.
 */
package com.microblink.core.engine.shadows;

import com.microblink.core.engine.Engine;
import com.microblink.entities.detectors.quad.QuadDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = QuadDetector.Result.class, isInAndroidSdk = false)
public class ShadowQuadDetectorResult {

    @Implementation
    protected static void nativeGetQuad(long handle, float[] quad) {
        float[] detected = (float[]) Engine.value(handle, "quad");
        if (detected != null) {
            System.arraycopy(detected, 0, quad, 0, detected.length);
        }
    }
}
