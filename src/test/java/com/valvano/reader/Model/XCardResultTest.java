/*
 * Checks how card results get placeholder values and how they round-trip through JSON.
 * initWithTempValue puts a dash in the city but leaves the old back document number empty.
 * filledWithTempValues keeps fields that already hold a value. convert reads JSON keys that carry
 * the field names.
 */
package com.valvano.reader.Model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XCardResultTest {

    @Test
    public void tempValuesFillOnlyWhatIsEmptyAndConvertReadsTheFieldNames() throws Exception {
        assertEquals("-", XCardResult.initWithTempValue().mCity);
        assertEquals("", XCardResult.initWithTempValue().mBackDocumentNumberOld);

        XCardResult result = XCardResult.convert(new JSONObject().put("mGender", "M").put("mFrontName", "ALI\nBIN ABU"));
        result.filledWithTempValues();
        assertEquals("M", result.mGender);
        assertEquals("-", result.mCity);
        assertEquals("ALI\nBIN ABU", result.mFrontName);

        result.setFrontName("SITI\nAMINAH");
        // setFrontName also sets the one-line name, turning the line break into a space, and that
        // value survives toString followed by convert.
        assertEquals("SITI AMINAH", XCardResult.convert(new JSONObject(result.toString())).mFrontNameOneLine);
        // convert accepts a null object and leaves its fields empty rather than throwing.
        assertEquals("", XCardResult.convert(null).mGender);
    }
}
