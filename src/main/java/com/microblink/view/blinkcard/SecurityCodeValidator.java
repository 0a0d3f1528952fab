/*
 * Checks the length of a card security code. An empty field is a missing required field, one or
 * two characters are invalid, and three or more are accepted with no upper bound or character
 * check. The text is never reformatted.
 */
package com.microblink.view.blinkcard;

import android.text.Editable;

class SecurityCodeValidator implements FieldValidator {

    private FieldValidator.ValidationListener listener;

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
        // No-op
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        String fieldText = s.toString();
        int length = fieldText.length();
        CardCheckResult check =
                length == 0 ? CardCheckResult.REQUIRED_FIELD_MISSING :
                        length < 3 ? CardCheckResult.INVALID_SECURITY_CODE :
                                CardCheckResult.VALID;
        // Only success is passed on, so a short code that is still being typed raises no error;
        // validate gives the full result.
        if (check == CardCheckResult.VALID) {
            listener.onResult(check);
        }
    }

    @Override
    public CardCheckResult validate(String field) {
        int length = field.length();
        return length == 0 ? CardCheckResult.REQUIRED_FIELD_MISSING :
                length < 3 ? CardCheckResult.INVALID_SECURITY_CODE :
                        CardCheckResult.VALID;
    }

}
