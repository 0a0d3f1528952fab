/*
 * Stand-in for the OCR library's refusal of a licence key.
 */
package com.microblink.recognition;

public class InvalidLicenceKeyException extends RuntimeException {

    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
