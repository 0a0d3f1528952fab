/*
 * Stand-in for the OCR library's native-library loader. The library's engine is not served, so
 * there is no native library: its native methods are answered by the engine stand-in in
 * com.microblink.core.engine (Robolectric shadows registered in robolectric.properties, the host
 * this program runs on), so ensureLoaded has nothing to load.
 */
package com.microblink.core.loader;

public final class NativeLibraryLoader {

    private NativeLibraryLoader() {
    }

    public static void ensureLoaded() {
    }
}
