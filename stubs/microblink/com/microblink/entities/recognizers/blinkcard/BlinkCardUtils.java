/*
 * Stand-in for the OCR library's payment card checks: the card brand from the number's prefix
 * (the issuer ranges of the brands), a card number's check (its brand's length and the Luhn
 * checksum) and an IBAN's check (length, and the remainder 1 of the ISO 13616 mod-97 test).
 */
package com.microblink.entities.recognizers.blinkcard;

import java.math.BigInteger;

public final class BlinkCardUtils {

    private static final BigInteger NINETY_SEVEN = BigInteger.valueOf(97);

    private BlinkCardUtils() {
    }

    public static CardType getCardType(String cardNumber) {
        String digits = cardNumber.replaceAll("[^0-9]", "");
        if (digits.startsWith("34") || digits.startsWith("37")) {
            return CardType.AmericanExpress;
        }
        if (digits.startsWith("62")) {
            return CardType.ChinaUnionPay;
        }
        if (digits.startsWith("36") || digits.startsWith("38") || digits.startsWith("39") || prefixBetween(digits, 3, 300, 305)) {
            return CardType.Diners;
        }
        if (digits.startsWith("6011") || digits.startsWith("65") || prefixBetween(digits, 3, 644, 649)) {
            return CardType.DiscoverCard;
        }
        if (prefixBetween(digits, 4, 3528, 3589)) {
            return CardType.Jcb;
        }
        if (prefixBetween(digits, 2, 51, 55) || prefixBetween(digits, 4, 2221, 2720)) {
            return CardType.Mastercard;
        }
        if (digits.startsWith("50") || prefixBetween(digits, 2, 56, 69)) {
            return CardType.Maestro;
        }
        if (digits.startsWith("4")) {
            return CardType.Visa;
        }
        return CardType.Other;
    }

    private static boolean prefixBetween(String digits, int length, int low, int high) {
        if (digits.length() < length) {
            return false;
        }
        int prefix = Integer.parseInt(digits.substring(0, length));
        return prefix >= low && prefix <= high;
    }

    /** True for a number (spaces allowed) of its brand's length whose Luhn checksum holds. */
    public static boolean isValidCardNumber(String cardNumber) {
        String digits = cardNumber.replace(" ", "");
        if (!digits.matches("\\d+") || !lengthFits(getCardType(digits), digits.length())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean lengthFits(CardType type, int length) {
        switch (type) {
            case AmericanExpress:
                return length == 15;
            case Diners:
                return length >= 14 && length <= 19;
            case Maestro:
                return length >= 12 && length <= 19;
            case Visa:
                return length == 13 || length == 16 || length == 19;
            case ChinaUnionPay:
            case Jcb:
            case DiscoverCard:
                return length >= 16 && length <= 19;
            default:
                return length == 16;
        }
    }

    /** True for an IBAN (spaces allowed): country letters, check digits, and remainder 1 mod 97. */
    public static boolean isValidIban(String iban) {
        String text = iban.replace(" ", "").toUpperCase();
        if (!text.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        String rearranged = text.substring(4) + text.substring(0, 4);
        StringBuilder digits = new StringBuilder();
        for (char character : rearranged.toCharArray()) {
            digits.append(Character.isDigit(character) ? String.valueOf(character) : String.valueOf(character - 'A' + 10));
        }
        return new BigInteger(digits.toString()).mod(NINETY_SEVEN).intValue() == 1;
    }
}
