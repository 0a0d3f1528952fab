/*
 * Base class for OCR engine options backed by a native handle. Parceling serializes the native
 * state into a length-prefixed byte array. The parcel constructor reads that array back into a
 * handle supplied by the subclass. Finalization frees the handle only when no owner is held.
 */
package com.microblink.entities.ocrengine;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstractOCREngineOptions<T extends AbstractOCREngineOptions<T>> implements Parcelable {

    protected long handle = 0L;
    private Object owner; // keeps reference to owner if handle is not owned by this object

    protected AbstractOCREngineOptions(long handle, Object owner) {
        this.handle = handle;
        this.owner = owner;
    }

    protected AbstractOCREngineOptions(long handle, Parcel parcel) {
        this.handle = handle;
        // The length read first sizes the buffer, so it must match the writeInt that comes before
        // the bytes in writeToParcel.
        int size = parcel.readInt();
        byte[] data = new byte[size];
        parcel.readByteArray(data);
        deserialize(data);
    }

    public final long getNativeHandle() {
        return handle;
    }

    protected abstract void deserialize(byte[] data);

    protected abstract byte[] serialize();

    protected abstract void destruct(long handle);

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        // Nothing is destructed when the handle is zero or an owner is set. The handle is reset to
        // zero afterwards so it is freed at most once.
        if (handle != 0L) {
            if (owner == null) {
                destruct(handle);
                handle = 0L;
            }
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        byte[] data = serialize();
        parcel.writeInt(data.length);
        parcel.writeByteArray(data);
    }
}
