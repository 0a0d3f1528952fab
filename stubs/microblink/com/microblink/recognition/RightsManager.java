/*
 * Stand-in for the OCR library's licence rights check. It is a licence check, and the stand-in
 * has no licence: there is no valid licence and no right is granted.
 */
package com.microblink.recognition;

public final class RightsManager {

    private RightsManager() {
    }

    public static boolean hasValidLicense() {
        return false;
    }

    public static boolean hasRight(Right right) {
        return false;
    }
}
