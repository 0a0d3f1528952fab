/*
 * Stand-in for the OCR library's outcome of checking a manually entered card field.
 */
package com.microblink.view.blinkcard;

enum CardCheckResult {
    VALID,
    INVALID_CARD_NUMBER,
    INVALID_EXPIRY_DATE,
    CARD_EXPIRED,
    INVALID_IBAN,
    REQUIRED_FIELD_MISSING,
    INVALID_SECURITY_CODE
}
