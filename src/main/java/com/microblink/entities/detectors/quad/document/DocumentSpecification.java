/*
 * Java holder for a native document specification created from a preset. The native object is
 * freed through nativeDestruct when the Specification base destructs it, and fromPreset marks its
 * instances as destructible.
 */
package com.microblink.entities.detectors.quad.document;

import com.microblink.entities.detectors.quad.Specification;

public class DocumentSpecification extends Specification {


    @Override
    protected void destruct(long handle) {
        nativeDestruct(handle);
    }

    DocumentSpecification(long handle, boolean destructible) {
        super(handle, destructible);
    }

    /**
     * Package-private access to the raw handle for other classes in this package.
     */
    long getNativeHandle() {
        return nativeHandle;
    }

    public static DocumentSpecification fromPreset(DocumentSpecificationPreset preset) {
        // Only the preset's ordinal reaches native code.
        long handle = nativeCreateFromPreset(preset.ordinal());
        return new DocumentSpecification(handle, true);
    }

    private static native long nativeCreateFromPreset(int preset);

    private static native void nativeDestruct(long handle);

}
