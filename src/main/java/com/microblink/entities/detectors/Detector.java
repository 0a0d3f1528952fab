/*
 * Base class for detector entities. Its result type always reports false from ui(), and subclasses
 * cannot change this because the method is final. The constructors only forward the handle, the
 * result and an optional parcel to Entity.
 */
package com.microblink.entities.detectors;

import android.os.Parcel;

import com.microblink.entities.Entity;

public abstract class Detector<R extends Detector.Result> extends Entity<R> {

    public static abstract class Result extends Entity.EntityResult {
        @Override
        protected final boolean ui() {
            return false;
        }

        protected Result(long handle) {
            super(handle);
        }
    }

    protected Detector(long handle, R result) {
        super(handle, result);
    }

    protected Detector(long handle, R result, Parcel in) {
        super(handle, result, in);
    }
}
