/*
 * Checks an IBAN field on every edit without reformatting the text. The listener is notified only
 * once the whole value passes the IBAN check, while validate returns the full result, including
 * INVALID_IBAN, for callers that need it.
 */
package com.microblink.view.blinkcard;

import android.text.Editable;

import com.microblink.entities.recognizers.blinkcard.BlinkCardUtils;

class IbanValidator implements FieldValidator {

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
        // no-op
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Failures stay silent here, so an IBAN that is still being typed raises no error; the
        // listener must be set before the first edit.
        CardCheckResult check = BlinkCardUtils.isValidIban(s.toString()) ? CardCheckResult.VALID : CardCheckResult.INVALID_IBAN;
        if (check == CardCheckResult.VALID) {
            listener.onResult(check);
        }
    }

    @Override
    public CardCheckResult validate(String field) {
        return BlinkCardUtils.isValidIban(field) ? CardCheckResult.VALID : CardCheckResult.INVALID_IBAN;
    }

}
