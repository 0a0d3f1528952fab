/*
 * Stand-in for the OCR library's set of callbacks a card scan reports to; DEFAULT reports nothing.
 */
package com.microblink.scanning.card.flow.callback;

public class CallbackSet {

    public static final CallbackSet DEFAULT = new CallbackSet();
}
