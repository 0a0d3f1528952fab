/*
 * Checks the string cipher and the card-field helpers in BitmapUtils.
 */
package image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * Encrypting the same body twice gives different text, yet each decrypts with the same key. A
     * wrong key, empty input or input that is not Base64 all give an empty string instead of
     * throwing.
     */
    @Test
    public void decryptReadsWhatEncryptWroteOnlyWithTheSameKey() {
        String body = "{\"onboarding_id\":\"A1\",\"name\":\"Siti\"}";
        String sealed = BitmapUtils.encrypt(body, "key-1", null);
        assertNotEquals(sealed, BitmapUtils.encrypt(body, "key-1", null));
        assertEquals(body, BitmapUtils.decrypt(sealed, "key-1", null));
        assertEquals("", BitmapUtils.decrypt(sealed, "key-2", null));
        assertEquals("", BitmapUtils.decrypt("", "key-1", null));
        assertEquals("", BitmapUtils.decrypt("not base64 !", "key-1", null));
    }

    /**
     * With an empty input pattern, a six-digit value is read year first: 900105 gives 1990-01-05.
     * convertPastDate places 550630 in 1955, and with a day-first dashed input it gives
     * 2001-02-03. Text that is not a date comes back trimmed. parseGender turns both a full word
     * and a single letter into a one-letter code.
     */
    @Test
    public void cardDatesAndCodes() {
        assertEquals("2024-03-31", BitmapUtils.formatDate("31/03/2024", "dd/MM/yyyy", "yyyy-MM-dd"));
        assertEquals("1990-01-05", BitmapUtils.formatDate("900105", "", "yyyy-MM-dd"));
        assertEquals("1955-06-30", BitmapUtils.convertPastDate("550630", "", ""));
        assertEquals("2001-02-03", BitmapUtils.convertPastDate("03-02-2001", "", "yyyy-MM-dd"));
        assertEquals("unknown", BitmapUtils.formatDate(" unknown ", "", "yyyy-MM-dd"));
        assertEquals("Selangor", BitmapUtils.placeOfBirthFromCode("10"));
        assertEquals("Johor", BitmapUtils.placeOfBirthFromCode("22"));
        assertEquals("Luar Negara", BitmapUtils.placeOfBirthFromCode("71"));
        assertEquals("F", BitmapUtils.parseGender("PEREMPUAN"));
        assertEquals("M", BitmapUtils.parseGender("L"));
    }
}
