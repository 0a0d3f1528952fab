/*
 * Holds a parser together with its display name and description, an enabled flag and a pair of low
 * and high thresholds, and can be passed through a Parcel. The name and description are looked up
 * from string resource ids through a Context the first time they are asked for, then cached.
 * Because of that caching, they also travel in the parcel once resolved. The constructor reads
 * values in exactly the order writeToParcel writes them, and each nullable value is preceded by a
 * presence byte.
 */
package com.microblink.entities.parsers.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.entities.parsers.Parser;

public class ParserField implements Parcelable {

    public static final Creator<ParserField> CREATOR = new Creator<ParserField>() {
        @Override
        public ParserField createFromParcel( Parcel in ) {
            return new ParserField(in);
        }

        @Override
        public ParserField[] newArray( int size ) {
            return new ParserField[size];
        }
    };

    private int nameResId;
    private int descriptionResId;
    private Parser<?> parser;

    private String name;
    private String description;

    private boolean enabled;

    /**
     * Used whenever no override is set; the parcel constructor replaces both with the sender's
     * values.
     */
    private float defaultLowThreshold = 0.8f;
    private float defaultHighThreshold = 0.9f;

    /**
     * Null means no override, so the getters fall back to the defaults.
     */
    private Float lowThreshold = null;
    private Float highThreshold = null;

    private ParserField(Parcel in) {
        nameResId = in.readInt();
        descriptionResId = in.readInt();
        parser = in.readParcelable(Parser.class.getClassLoader());
        name = readOptionalString(in);
        description = readOptionalString(in);
        enabled = in.readByte() == 1;

        // writeToParcel writes the high default before the low one, so reversing this order would
        // swap the two thresholds.
        defaultHighThreshold = in.readFloat();
        defaultLowThreshold = in.readFloat();

        lowThreshold = readOptionalFloat(in);
        highThreshold = readOptionalFloat(in);
    }

    private String readOptionalString(Parcel in) {
        // A presence byte of 0 yields null, so a later getName or getDescription call resolves the
        // text from its resource id.
        if (in.readByte() == 1) {
            return in.readString();
        } else {
            return null;
        }
    }

    private Float readOptionalFloat(Parcel in) {
        if (in.readByte() == 0) {
            return null;
        } else {
            return in.readFloat();
        }
    }

    public String getDescription(final Context context) {
        // Cached after the first lookup, so any Context passed later is ignored.
        if (description == null) {
            description = context.getString(descriptionResId);
        }
        return description;
    }

    /* package protected */
    void mergeParser(final ParserField other) {
        // Requires a non-null parser here, and combines the other field's parser into this one.
        parser.mergeWith(other.parser);
    }

    public String getName(final Context context) {
        if (name == null) {
            name = context.getString(nameResId);
        }
        return name;
    }

    public Parser<?> getParser() {
        return parser;
    }

    public float getDefaultLowThreshold() {
        return defaultLowThreshold;
    }

    public float getDefaultHighThreshold() {
        return defaultHighThreshold;
    }

    public float getLowThreshold() {
        // With no override this returns the default, for example 0.8; an override of 0.7 returns
        // 0.7.
        return lowThreshold == null ? defaultLowThreshold : lowThreshold;
    }

    public float getHighThreshold() {
        return highThreshold == null ? defaultHighThreshold : highThreshold;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Returns null until getName has resolved the name or the name was received in a parcel.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nameResId);
        dest.writeInt(descriptionResId);
        dest.writeParcelable( parser, flags);
        // Writes presence byte 0 for null, or 1 followed by the string, which readOptionalString
        // reverses.
        if (name == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(name);
        }
        if (description == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(description);
        }
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeFloat(defaultHighThreshold);
        dest.writeFloat(defaultLowThreshold);

        if (lowThreshold == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(lowThreshold);
        }

        if (highThreshold == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(highThreshold);
        }
    }
}
