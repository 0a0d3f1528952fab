/*
 * Options for the deep OCR engine, where every operation forwards to a native function on the
 * handle. The no-argument and parcel constructors create and own a new native object. The public
 * two-argument constructor can instead wrap a handle kept alive by an owner, which stops
 * finalization from destructing it.
 */
package com.microblink.entities.ocrengine.deep;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.microblink.entities.ocrengine.AbstractOCREngineOptions;

public final class DeepOCREngineOptions extends AbstractOCREngineOptions<DeepOCREngineOptions> {

    public DeepOCREngineOptions(long nativeHandle, Object owner) {
        super(nativeHandle, owner);
    }

    /**
     * Parcel reconstruction goes through the package-private parcel constructor.
     */
    @Keep
    public static Parcelable.Creator<DeepOCREngineOptions> CREATOR = new Parcelable.Creator<DeepOCREngineOptions>() {
        @Override
        public DeepOCREngineOptions createFromParcel(Parcel in) {
            return new DeepOCREngineOptions(in);
        }

        @Override
        public DeepOCREngineOptions[] newArray(int size) {
            return new DeepOCREngineOptions[size];
        }
    };

    DeepOCREngineOptions(Parcel in) {
        // A new native object is constructed first, then filled by the base constructor's
        // deserialize call with the parcel bytes. The owner stays null, so this handle is
        // destructed on finalization.
        super(nativeConstruct(), in);
    }

    public DeepOCREngineOptions() {
        super(nativeConstruct(), (Object) null);
    }

    @Override
    protected void destruct(long handle) {
        nativeDestruct(handle);
    }

    @Override
    protected void deserialize(byte[] data) {
        nativeDeserialize(handle, data);
    }

    @Override
    public DeepOCREngineOptions clone() {
        // nativeCopy produces a separate native object with a null owner, so the clone frees its
        // own handle regardless of whether the original was owned.
        return new DeepOCREngineOptions(nativeCopy(handle), null);
    }

    @Override
    protected byte[] serialize() {
        return nativeSerialize(handle);
    }

    private static native long nativeConstruct();

    private static native void nativeDestruct(long handle);

    private static native void nativeDeserialize(long handle, byte[] data);

    private static native long nativeCopy(long handle);

    private static native byte[] nativeSerialize(long handle);
}
