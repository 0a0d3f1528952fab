/*
 * Robolectric tests check pieces of the recognition library through parcel round-trips and native
 * settings. A recognizer is written into a parcel, read into an EntityWrapper, written out again
 * and read back. The copy must keep its settings while getting its own native context. A
 * ParserField is decoded from a hand-built parcel in the exact order its creator reads. Document
 * specifications are built from presets, which Engine reads back from their native handles.
 */
package com.microblink.entities.detectors.quad.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.parsers.config.ParserField;
import com.microblink.entities.parsers.regex.RegexParser;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;
import com.microblink.entities.wrapper.EntityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /** The wrapper a screen parcels a recognizer in. */
    static final class BackWrapper extends EntityWrapper<SingaporeIdBackRecognizer> {
        /**
         * Reads the recognizer exactly as writeParcelable wrote it, so the parcel must be rewound
         * to its start first.
         */
        BackWrapper(Parcel in) {
            super(in);
        }

        SingaporeIdBackRecognizer recognizer() {
            // Exposes the protected getEntity so the test can reach the recognizer the wrapper
            // holds.
            return getEntity();
        }
    }

    private static Parcel rewound(Parcel parcel) {
        // Writing leaves the position at the end of the data, so reading without this reset would
        // find nothing.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void aWrappedRecognizerKeepsItsSettingsThroughAParcel() {
        SingaporeIdBackRecognizer recognizer = new SingaporeIdBackRecognizer();
        recognizer.setExtractAddress(false);
        Parcel first = Parcel.obtain();
        first.writeParcelable(recognizer, 0);
        BackWrapper wrapper = new BackWrapper(rewound(first));
        Parcel second = Parcel.obtain();
        wrapper.writeToParcel(second, 0);
        // Two round-trips: the raw recognizer into a wrapper, then the wrapper's own parcel into a
        // fresh wrapper.
        SingaporeIdBackRecognizer copy = new BackWrapper(rewound(second)).recognizer();

        // The copy must own a separate native context and not share the original's.
        assertNotEquals(recognizer.getNativeContext(), copy.getNativeContext());
        copy.recognize(new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.BACK)
                .field("cardNumber", "S1234567D").field("address", "1 ORCHARD RD"));
        assertEquals("S1234567D", copy.getResult().getCardNumber());
        // The address stays empty although the document has one, which shows the disabled address
        // extraction survived both parcels.
        assertEquals("", copy.getResult().getAddress());
        Intent intent = new Intent();
        wrapper.saveToIntent(intent);
        // saveToIntent stores the wrapper under its class name as the extra key.
        assertTrue(intent.hasExtra(BackWrapper.class.getName()));
    }

    @Test
    public void aParserFieldKeepsItsParserAndThresholdsThroughAParcel() {
        Parcel written = Parcel.obtain();
        // The values must follow exactly the order the creator reads; from the assertions, the
        // first float becomes the high threshold and the float after the later flag becomes the
        // low one.
        written.writeInt(0);
        written.writeInt(0);
        written.writeParcelable(new RegexParser("ISLAM"), 0);
        written.writeByte((byte) 1);
        written.writeString("Religion");
        written.writeByte((byte) 0);
        written.writeByte((byte) 1);
        written.writeFloat(0.95f);
        written.writeFloat(0.85f);
        written.writeByte((byte) 1);
        written.writeFloat(0.7f);
        written.writeByte((byte) 0);
        ParserField field = ParserField.CREATOR.createFromParcel(rewound(written));
        Parcel again = Parcel.obtain();
        field.writeToParcel(again, 0);
        ParserField copy = ParserField.CREATOR.createFromParcel(rewound(again));

        // The name comes from the parcel, so any context returns it.
        assertEquals("Religion", copy.getName(RuntimeEnvironment.getApplication()));
        assertEquals(0.7f, copy.getLowThreshold(), 0);
        assertEquals(0.95f, copy.getHighThreshold(), 0);
        ((RegexParser) copy.getParser()).parse("WARGANEGARA ISLAM");
        assertEquals("ISLAM", copy.getParser().getResult().toString());
    }

    @Test
    public void aSpecificationComesFromItsPreset() {
        DocumentSpecification card = DocumentSpecification.fromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD);
        DocumentSpecification cheque = DocumentSpecification.fromPreset(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_CHEQUE);
        // Engine reads back the preset each native handle was built from, which equals the
        // preset's ordinal.
        assertEquals(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_ID1_CARD.ordinal(), Engine.setting(card.getNativeHandle(), "preset"));
        assertEquals(DocumentSpecificationPreset.DOCUMENT_SPECIFICATION_PRESET_CHEQUE.ordinal(), Engine.setting(cheque.getNativeHandle(), "preset"));

        DocumentDetector detector = new DocumentDetector(card);
        detector.detect(new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT));
        // With the card specification, detection returns the whole unit square, with corners at
        // (0,0), (1,0), (0,1) and (1,1).
        assertEquals("Quadrilateral[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]", detector.getResult().toString());
    }
}
