/*
 * Stand-in for the OCR library's parcelable that can be saved into an intent and merged with a
 * copy of itself read back from one.
 */
package com.microblink.parcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class StatefulParcelable<T extends StatefulParcelable<T>> implements Parcelable {

    protected void readFromParcel(Parcel in) {
    }

    protected abstract void mergeWith(T other);

    /** Puts this object into the intent under its class name. */
    public void saveToIntent(Intent intent) {
        intent.putExtra(getClass().getName(), this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
