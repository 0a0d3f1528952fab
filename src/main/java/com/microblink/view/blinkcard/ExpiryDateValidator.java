/*
 * Validates and auto-formats a card expiry entered as MM/YY while the user types.
 * beforeTextChanged records whether the edit is a deletion. afterTextChanged pads and trims the
 * month and inserts the slash. Once five characters are present, checkExpiryDate compares the
 * month and year with the current calendar date and reports the result to the listener.
 */
package com.microblink.view.blinkcard;

import android.text.Editable;

import com.microblink.util.strings.StringBuilderFactory;

import java.util.Calendar;

class ExpiryDateValidator implements FieldValidator {

    private boolean deleting = false;
    private FieldValidator.ValidationListener listener;

    /**
     * Accepts only the exact MM/YY form. A missing slash or a non-numeric part throws inside the
     * try and is reported as an invalid date, and the two-digit year is read as 20YY.
     */
    private CardCheckResult checkExpiryDate(String expDateText) {
        if(expDateText.length() != 5) {
            return CardCheckResult.INVALID_EXPIRY_DATE;
        }
        try {
            String[] expDateSplit = expDateText.split("/");
            String monthText = expDateSplit[0];
            int expiryMonth = Integer.parseInt(monthText);
            String yearText = "20" + expDateSplit[1];
            int expiryYear =  Integer.parseInt(yearText);
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1; // Calendar months start from 0

            if (expiryMonth >= 1 && expiryMonth <= 12) {
                if (monthText.length() == 2 && yearText.length() == 4) {
                    if (currentYear <= expiryYear) {
                        // Within the current year the expiry month itself still counts as valid;
                        // only earlier months are expired.
                        if (currentYear != expiryYear || currentMonth <= expiryMonth) {
                            return CardCheckResult.VALID;
                        } else {
                            return CardCheckResult.CARD_EXPIRED;
                        }
                    } else {
                        return CardCheckResult.CARD_EXPIRED;
                    }
                } else {
                    return CardCheckResult.INVALID_EXPIRY_DATE;
                }
            } else {
                return CardCheckResult.INVALID_EXPIRY_DATE;
            }
        } catch (Exception e) {
            return CardCheckResult.INVALID_EXPIRY_DATE;
        }
    }

    @Override
    public String format(String unformattedField) {
        return unformattedField;
    }

    @Override
    public void setListener(FieldValidator.ValidationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.deleting = after == 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int curLength = s.length();
        // Drops a trailing character that is not a digit, except at length 3 where the slash
        // sits. The deletion fires this watcher again, hence the return.
        if (curLength > 0 && curLength != 3 && !Character.isDigit(s.charAt(curLength-1))) {
            s.delete(curLength-1, curLength);
            return;
        }

        /**
         * First digit
         */
        if (curLength == 1) {
            int firstMonthDigit = Character.getNumericValue(s.charAt(0));
            if (firstMonthDigit >= 2 && firstMonthDigit <= 9) {
                // A month starting with 2 to 9 cannot take a second digit, so 5 becomes 05. The
                // replacement re-enters this method at length 2, which then appends the slash to
                // give 05/.
                s.replace(0, 1, StringBuilderFactory.create("0").append(s.charAt(0)).toString());
            }
        }

        /**
         * Second digit and slash
         */
        if (curLength == 2) {
            // expect valid month
            int firstMonthDigit = Character.getNumericValue(s.charAt(0));
            int secondMonthDigit = Character.getNumericValue(s.charAt(1));

            // Backspacing over the slash leaves two characters, so the second month digit is
            // removed as well, turning 05/ into 0.
            if (deleting) {
                s.delete(1, 2);
            } else if (firstMonthDigit == 1 && (secondMonthDigit < 0 || secondMonthDigit > 2)) {
                // invalid, remove second number
                s.delete(1,2);
            } else if (firstMonthDigit == 0 && secondMonthDigit == 0) {
                // invalid, remove second number
                s.delete(1,2);
            } else {
                s.append("/");
            }
        }

        // Partial input reports VALID so the field is not flagged while it is still being typed.
        CardCheckResult check = curLength == 5 ? checkExpiryDate(s.toString()) : CardCheckResult.VALID;
        // The listener is used without a null check, so setListener has to be called before the
        // first edit.
        listener.onResult(check);
    }

    @Override
    public CardCheckResult validate(String field) {
        return checkExpiryDate(field);
    }

}
