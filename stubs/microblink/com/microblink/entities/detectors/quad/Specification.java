/*
 * Stand-in for the OCR library's detector specification base: a native handle that is destroyed
 * with the object unless it is shared.
 */
package com.microblink.entities.detectors.quad;

public abstract class Specification {

    protected long nativeHandle;
    private final boolean destructible;

    protected Specification(long nativeHandle, boolean destructible) {
        this.nativeHandle = nativeHandle;
        this.destructible = destructible;
    }

    protected abstract void destruct(long handle);

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (destructible && nativeHandle != 0) {
            destruct(nativeHandle);
            nativeHandle = 0;
        }
    }
}
