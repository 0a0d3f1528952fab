/*
 * Holds the four user-visible strings of the card scanning overlay and lets them travel as a
 * Parcelable. Builder fills a base-class map keyed by Message with string resources, and build()
 * copies the current entries into an instance with final fields. The controller reads those fields
 * directly. The Parcel constructor and writeToParcel must keep the same field order: front side,
 * flip card, glare, manual entry.
 */
package com.microblink.ui.overlay.scan.scanline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.R;
import com.microblink.ui.overlay.BaseStringsBuilder;

/** This is class for BlinkCard UX instructions
 */
public class InstructionTexts implements Parcelable {

    /**
     * Starts with every Message entry filled from resources, so build() yields all four strings
     * without any further calls.
     */
    public static class Builder extends BaseStringsBuilder {

        enum Message {
            FRONT_SIDE_INSTRUCTIONS,
            FLIP_CARD_INSTRUCTIONS,
            GLARE_MESSAGE,
            MANUAL_ENTRY_MESSAGE
        }

        /**
         * The defaults are resolved from the given context's resources when the builder is
         * created, not when build() runs.
         */
        public Builder(Context context) {
            super(context);
            put(Message.FRONT_SIDE_INSTRUCTIONS, getResourceString(R.string.mb_instructions_scan_front_side));
            put(Message.FLIP_CARD_INSTRUCTIONS, getResourceString(R.string.mb_instructions_flip_card));
            put(Message.GLARE_MESSAGE, getResourceString(R.string.mb_blink_card_glare));
            put(Message.MANUAL_ENTRY_MESSAGE, getResourceString(R.string.mb_manual_entry));
        }

        /**
         * Gives the base builder this same instance as its self reference.
         */
        @Override
        protected Object self() {
            return this;
        }

        public InstructionTexts build() {
            return new InstructionTexts(
                    get(Message.FRONT_SIDE_INSTRUCTIONS),
                    get(Message.FLIP_CARD_INSTRUCTIONS),
                    get(Message.GLARE_MESSAGE),
                    get(Message.MANUAL_ENTRY_MESSAGE)
            );
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts every string into the wrong field.
     */
    private InstructionTexts(Parcel in) {
        frontSideInstructions = in.readString();
        flipCardInstructions = in.readString();
        glareMessage = in.readString();
        manualEntryMessage = in.readString();
    }

    private InstructionTexts(String frontSideInstructions, String flipCardInstructions, String glareMessage, String manualEntryMessage) {
        this.frontSideInstructions = frontSideInstructions;
        this.flipCardInstructions = flipCardInstructions;
        this.glareMessage = glareMessage;
        this.manualEntryMessage = manualEntryMessage;
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(frontSideInstructions);
        dest.writeString(flipCardInstructions);
        dest.writeString(glareMessage);
        dest.writeString(manualEntryMessage);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; createFromParcel uses the private
     * Parcel constructor.
     */
    public static final Creator<InstructionTexts> CREATOR = new Creator<InstructionTexts>() {
        @Override
        public InstructionTexts createFromParcel(Parcel in) {
            return new InstructionTexts(in);
        }

        @Override
        public InstructionTexts[] newArray(int size) {
            return new InstructionTexts[size];
        }
    };

    /**
     * These fields are package-private so ScanLineOverlayController can read them without getters.
     */
    final String frontSideInstructions;
    final String flipCardInstructions;

    final String glareMessage;
    final String manualEntryMessage;
}
