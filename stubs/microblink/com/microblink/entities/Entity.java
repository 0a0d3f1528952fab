/*
 * Stand-in for the OCR library's base of everything the engine runs (recognizers, parsers,
 * processors, detectors): a native handle with its result, parcelled as the bytes of its settings.
 * Its native state lives in the engine stand-in (com.microblink.core.engine.Engine).
 */
package com.microblink.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.core.engine.Engine;

public abstract class Entity<R extends Entity.EntityResult> implements Parcelable {

    private final long nativeContext;
    private final R result;

    protected Entity(long nativeContext, R result) {
        this.nativeContext = nativeContext;
        this.result = result;
    }

    protected Entity(long nativeContext, R result, Parcel in) {
        this(nativeContext, result);
        deserialize(in.createByteArray());
    }

    protected static long nativeGetNativeResultContext(long nativeContext) {
        return Engine.resultHandle(nativeContext);
    }

    public final long getNativeContext() {
        return nativeContext;
    }

    public R getResult() {
        return result;
    }

    public void consumeResultFrom(Entity entity) {
        Engine.consume(nativeContext, entity.getResult().getNativeResultContext());
    }

    /** Takes over the other entity's result, as merging two parcelled copies does. */
    public void mergeWith(Entity other) {
        if (other != null) {
            consumeResultFrom(other);
        }
    }

    public abstract Entity<R> clone();

    protected void destroyNativeContext(long nativeContext) {
        Engine.destruct(nativeContext);
    }

    protected void deserialize(byte[] data) {
        Engine.deserialize(nativeContext, data);
    }

    protected byte[] serialize() {
        return Engine.serialize(nativeContext);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(serialize());
    }

    /** Stand-in for the native result object of an entity. */
    public static abstract class EntityResult implements Parcelable {

        private final long nativeResultContext;

        protected EntityResult(long nativeResultContext) {
            this.nativeResultContext = nativeResultContext;
        }

        protected boolean ui() {
            return true;
        }

        public final long getNativeResultContext() {
            return nativeResultContext;
        }

        public final long getNativeHandle() {
            return nativeResultContext;
        }

        public abstract EntityResult clone();

        protected void destroyNativeResultContext(long nativeContext) {
            Engine.destruct(nativeContext);
        }

        protected void deserializeResult(byte[] data) {
            Engine.deserialize(nativeResultContext, data);
        }

        protected byte[] serializeResult() {
            return Engine.serialize(nativeResultContext);
        }

        protected void readFromParcel(Parcel in) {
            deserializeResult(in.createByteArray());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByteArray(serializeResult());
        }
    }
}
