/*
 * Groups the digits of a card number into space-separated blocks whose sizes depend on the card
 * type. A shared static table maps each card type to one grouping instance, and forCardType hands
 * out those same instances, so callers can detect a type change by comparing references. Each
 * grouping keeps the positions in the formatted text where spaces go. formatNumber uses them to
 * rebuild the text, and hasGroupEndAt lets an editor check them one character at a time.
 */
package com.microblink.view.blinkcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.microblink.entities.recognizers.blinkcard.CardType;

class CardNumberGrouping {

    /**
     * Indexes in the formatted text, in ascending order; for groups 4,4,4 this holds 4, 9, 14 and
     * then 100.
     */
    private final List<Integer> groupEnds = new ArrayList<Integer>();

    /**
     * Several types share sizes 4,4,4 but each gets its own instance, so a reference comparison
     * still treats a switch between them as a change.
     */
    private static final Map<CardType, CardNumberGrouping> groupingsByCardType;
    static {
        groupingsByCardType = new HashMap<CardType, CardNumberGrouping>();
        groupingsByCardType.put(CardType.Other, new CardNumberGrouping(4, 4, 4));
        groupingsByCardType.put(CardType.Visa, new CardNumberGrouping(4, 4, 4));
        groupingsByCardType.put(CardType.AmericanExpress, new CardNumberGrouping(4, 6));
        groupingsByCardType.put(CardType.ChinaUnionPay, new CardNumberGrouping(4, 4, 4));
        groupingsByCardType.put(CardType.Mastercard, new CardNumberGrouping(4, 4, 4));
        groupingsByCardType.put(CardType.Maestro, new CardNumberGrouping(4, 4));
        groupingsByCardType.put(CardType.Diners, new CardNumberGrouping(4, 4, 4));
        groupingsByCardType.put(CardType.DiscoverCard, new CardNumberGrouping(4, 4, 4));
        groupingsByCardType.put(CardType.Jcb, new CardNumberGrouping(4, 4, 4));
    }

    // Stores the position of the space after each group in the formatted number,
    // followed by 100 as the end of the last group.
    CardNumberGrouping(Integer... groupSizes) {
        int nextIndex = 0;
        int groupEnd;
        for (Integer groupSize : groupSizes) {
            // Each step first skips the previous group's space, so for sizes 4,6 the ends come out
            // as 4 and then 5+6=11.
            groupEnd = nextIndex += groupSize;
            groupEnds.add(groupEnd);
            ++nextIndex;
        }
        groupEnds.add(100);
    }

    static CardNumberGrouping forCardType(CardType cardType) {
        // Types missing from the table fall back to the Other grouping, so the result is never
        // null.
        return groupingsByCardType.get(
                groupingsByCardType.containsKey(cardType) ? cardType : CardType.Other
        );
    }

    String formatNumber(String unformattedNumber) {
        String numberRemovedSpaces = unformattedNumber.replaceAll(" ", "");
        int numberLength = numberRemovedSpaces.length();
        StringBuilder retVal = new StringBuilder();
        int spaceNow = 0;
        int substringUpTo = 0;
        for (Integer indexInNumberStringUnformatted : groupEnds) {
            // Subtracting the spaces already written turns a formatted position into a digit
            // count. With ends 4, 9, 14, 100 and ten digits, the cuts fall at 4, then 8, then 12.
            // Since 12 exceeds 10, the output is 1234 5678 90.
            int indexInNumberStringFormatted = indexInNumberStringUnformatted - spaceNow;

            // A number that ends exactly on a group boundary stops here, and trim removes the
            // trailing space it left.
            if (substringUpTo >= numberLength) {
                break;
            }

            if (indexInNumberStringFormatted > numberLength) {
                retVal.append(
                        numberRemovedSpaces.substring(substringUpTo, numberLength)
                );
                break;
            } else {
                retVal.append(
                        numberRemovedSpaces.substring(substringUpTo, indexInNumberStringFormatted)
                );
                retVal.append(" ");
                ++spaceNow;
                substringUpTo = indexInNumberStringFormatted;
            }
        }
        return retVal.toString().trim();
    }

    boolean hasGroupEndAt(int index) {
        return groupEnds.contains(index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o != null) {
            Class otherClass = o.getClass();
            if (CardNumberGrouping.class == otherClass) {
                CardNumberGrouping otherCng = (CardNumberGrouping) o;
                if (otherCng.groupEnds.size() != groupEnds.size()) {
                    return false;
                }

                for (int i = 0; i < groupEnds.size(); ++i) {
                    if (!otherCng.groupEnds.get(i).equals(groupEnds.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }
}
