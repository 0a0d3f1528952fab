/*
 * Stand-in for the OCR library's validator of a manually entered card field: it watches the
 * field's text as it is typed (formatting it and telling its listener of a valid value), formats
 * a whole value and checks one.
 */
package com.microblink.view.blinkcard;

import android.text.TextWatcher;

interface FieldValidator extends TextWatcher {

    String format(String unformattedField);

    void setListener(ValidationListener listener);

    CardCheckResult validate(String field);

    interface ValidationListener {
        void onResult(CardCheckResult result);
    }
}
