/*
 * Stand-in for the OCR library's payment card brands.
 */
package com.microblink.entities.recognizers.blinkcard;

public enum CardType {
    Other,
    Visa,
    AmericanExpress,
    ChinaUnionPay,
    Mastercard,
    Maestro,
    Diners,
    DiscoverCard,
    Jcb
}
