/*
 * Formats and validates a card number as the user types it. afterTextChanged detects the card type
 * from the digits. When the grouping instance changes, it rewrites the whole text with format;
 * otherwise it inserts or drops single spaces at the group boundaries of the current grouping.
 * Only a valid number is passed on to the listener.
 */
package com.microblink.view.blinkcard;

import android.text.Editable;

import com.microblink.entities.recognizers.blinkcard.BlinkCardUtils;
import com.microblink.entities.recognizers.blinkcard.CardType;

class CardNumberValidator implements FieldValidator {
    private boolean deleting = false;
    private boolean reformatting = false;
    private FieldValidator.ValidationListener listener;
    /**
     * Starts as a grouping with no groups, which is never in the type table, so the first edit
     * always counts as a type change and triggers a full reformat.
     */
    private CardNumberGrouping grouping = new CardNumberGrouping();

    static CardType detectCardType(String cardNumber) {
        String numberWithRemovedSpaces = cardNumber.replaceAll(" ", "");
        return BlinkCardUtils.getCardType(numberWithRemovedSpaces);
    }

    @Override
    public String format(String unformattedField) {
        String numberWithRemovedSpaces = unformattedField.replaceAll(" ", "");
        final CardType cardType = BlinkCardUtils.getCardType(numberWithRemovedSpaces);

        CardNumberGrouping gotchaGrouping = CardNumberGrouping.forCardType(cardType);
        if (grouping != gotchaGrouping) {
            grouping = gotchaGrouping;
        }

        return grouping.formatNumber(unformattedField);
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

        // Set just before the text is rewritten below, so the callback fired by that rewrite
        // returns at once instead of reprocessing partly replaced text.
        if (reformatting) {
            reformatting = false;
            return;
        }
        boolean cardTypeChanged = false;
        CardType cardType = CardNumberValidator.detectCardType(s.toString());

        CardNumberGrouping gotchaGrouping = CardNumberGrouping.forCardType(cardType);
        if (grouping != gotchaGrouping) {
            grouping = gotchaGrouping;
            cardTypeChanged = true;
        }

        if (cardTypeChanged) {
            reformatting = true;
            String formattedField = format(s.toString());
            s.clear();
            s.append(formattedField);
        } else {
            int currentLength = s.length();
            if (currentLength > 0) {
                char lastChar = s.charAt(currentLength -1);
                boolean lastCharWasDigit = Character.isDigit(lastChar);

                // The last character sits where a space belongs. After a backspace a leftover
                // space is removed, a typed space stays, and a digit typed there is moved behind a
                // new space, so 12345 becomes 1234 5.
                if (grouping.hasGroupEndAt(currentLength - 1)) {
                    if (deleting) {
                        s.delete(currentLength-1, currentLength);
                    } else if (lastChar == ' ') {
                        // no-op
                    } else {
                        // force adding space
                        s.delete(currentLength-1, currentLength);
                        if (lastCharWasDigit) {
                            s.append(" ").append(lastChar);
                        }
                    }
                } else if (grouping.hasGroupEndAt(currentLength)) {
                    if (!deleting) {
                        s.append(" ");
                    }
                } else {
                    // Inside a group only digits are kept; a space or any other character typed
                    // there is dropped.
                    if (!lastCharWasDigit) {
                        s.delete(currentLength-1, currentLength);
                    }
                }


            }

            CardCheckResult check = BlinkCardUtils.isValidCardNumber(s.toString()) ? CardCheckResult.VALID : CardCheckResult.INVALID_CARD_NUMBER;
            // Invalid numbers are not reported, so the listener only ever hears VALID from this
            // method.
            if (check == CardCheckResult.VALID) {
                // propagate listener if valid
                listener.onResult(check);
            }
        }
    }

    @Override
    public CardCheckResult validate(String field) {
        return BlinkCardUtils.isValidCardNumber(field) ? CardCheckResult.VALID : CardCheckResult.INVALID_CARD_NUMBER;
    }

}
