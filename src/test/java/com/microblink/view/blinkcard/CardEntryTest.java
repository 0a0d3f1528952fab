/*
 * Checks the card entry validators both as text watchers and as plain checkers. The type helper
 * attaches a validator to a fresh EditText, routes every reported CardCheckResult into the shared
 * heard list, and appends keys one at a time so the validator can reformat the field as it grows.
 * Tests then compare the final text and the last result heard. Direct validate calls cover inputs
 * typing does not reach, such as wrong check digits, past months and empty strings.
 */
package com.microblink.view.blinkcard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.microblink.entities.recognizers.blinkcard.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardEntryTest {

    /**
     * JUnit creates a new test instance per test, so this starts empty in each test but keeps
     * growing across type calls within one; assertions read its last element.
     */
    private final List<CardCheckResult> heard = new ArrayList<>();

    /** Types the keys one at a time into a field watched by the validator, and returns the field's text. */
    private String type(FieldValidator validator, String keys) {
        // A new activity and field per call keeps one validator's formatting out of the next
        // field.
        EditText field = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        validator.setListener(heard::add);
        field.addTextChangedListener(validator);
        // Appending one character at a time fires the watcher after each key, which is how spaces
        // and the expiry slash get inserted as a user would see them.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        return field.getText().toString();
    }

    @Test
    public void cardNumbersAreGroupedAsTypedAndPassTheLuhnCheck() {
        CardNumberValidator validator = new CardNumberValidator();
        // Sixteen Visa digits are grouped 4-4-4-4 while typing. The number passes Luhn: doubling
        // every second digit from the right turns the leading 4 into 8 and seven 1s into 2 each,
        // and 8 + 14 + 8 = 30 is a multiple of 10.
        assertEquals("4111 1111 1111 1111", type(validator, "4111111111111111"));
        assertEquals(CardCheckResult.VALID, heard.get(heard.size() - 1));
        // A 15-digit American Express number is grouped 4-6-5 instead.
        assertEquals("3782 822463 10005", type(new CardNumberValidator(), "378282246310005"));
        assertEquals(CardCheckResult.VALID, validator.validate("5555 5555 5555 4444"));
        // Changing the last digit from 1 to 2 moves the Luhn sum from 30 to 31, so it fails.
        assertEquals(CardCheckResult.INVALID_CARD_NUMBER, validator.validate("4111 1111 1111 1112"));
        // Dropping the final Amex digit leaves 14 digits, which is rejected.
        assertEquals(CardCheckResult.INVALID_CARD_NUMBER, validator.validate("3782 822463 1000"));
        // An empty number counts as an invalid number, not as a missing field.
        assertEquals(CardCheckResult.INVALID_CARD_NUMBER, validator.validate(""));
    }

    @Test
    public void groupingFollowsTheCardType() {
        assertEquals("4111 1111 1111 1111", CardNumberGrouping.forCardType(CardType.Visa).formatNumber("4111111111111111"));
        assertEquals("3782 822463 10005", CardNumberGrouping.forCardType(CardType.AmericanExpress).formatNumber("378282246310005"));
        // Maestro groups 4-4-8, and the stray space in the input does not survive formatting.
        assertEquals("6759 6498 26438453", CardNumberGrouping.forCardType(CardType.Maestro).formatNumber("675964982643 8453"));
    }

    @Test
    public void expiryDatesGetTheirSlashAndMustLieAhead() {
        ExpiryDateValidator validator = new ExpiryDateValidator();
        // Four digits become month and year, with the slash inserted after the month.
        assertEquals("12/29", type(validator, "1229"));
        assertEquals(CardCheckResult.VALID, heard.get(heard.size() - 1));
        // A lone 5 is padded to 05 and gets its slash at once.
        assertEquals("05/", type(new ExpiryDateValidator(), "5"));
        // The 3 is dropped because 13 cannot be a month, so only the 1 remains.
        assertEquals("1", type(new ExpiryDateValidator(), "13"));
        assertEquals(CardCheckResult.INVALID_EXPIRY_DATE, validator.validate("13/29"));
        // A well-formed month already past is reported as expired, distinct from a malformed one
        // such as 13/29.
        assertEquals(CardCheckResult.CARD_EXPIRED, validator.validate("01/20"));
        assertEquals(CardCheckResult.INVALID_EXPIRY_DATE, validator.validate(""));
    }

    @Test
    public void ibansAndSecurityCodesAreChecked() {
        IbanValidator iban = new IbanValidator();
        // An IBAN typed without spaces is left as typed.
        assertEquals("GB82WEST12345698765432", type(iban, "GB82WEST12345698765432"));
        assertEquals(CardCheckResult.VALID, heard.get(heard.size() - 1));
        // The spaced form whose last digit is 3 rather than 2 is rejected.
        assertEquals(CardCheckResult.INVALID_IBAN, iban.validate("GB82 WEST 1234 5698 7654 33"));
        assertEquals(CardCheckResult.INVALID_IBAN, iban.validate(""));

        SecurityCodeValidator code = new SecurityCodeValidator();
        // Clearing first means the size check below counts only what typing the security code
        // reported.
        heard.clear();
        assertEquals("12", type(code, "12"));
        // Typing two digits into the security code field reports nothing to the listener.
        assertEquals(0, heard.size());
        assertEquals(CardCheckResult.VALID, code.validate("123"));
        assertEquals(CardCheckResult.INVALID_SECURITY_CODE, code.validate("12"));
        // An empty code is a missing required field, while a too-short one is invalid.
        assertEquals(CardCheckResult.REQUIRED_FIELD_MISSING, code.validate(""));
    }
}
