/*
 * Stand-in for the OCR library's native-library loader. The library's engine is not served, so
 * there is no native library: its native methods are answered by the engine stand-in in
 * com.microblink.core.engine (Robolectric shadows registered in robolectric.properties, the host
 * this program runs on). ensureLoaded readies that stand-in.
 */
package com.microblink.core.loader;

import com.microblink.core.engine.Engine;

public final class NativeLibraryLoader {

    private NativeLibraryLoader() {
    }

    public static void ensureLoaded() {
        Engine.ready();
    }
}
