/*
 * Names the Malaysian card kind that the server read from a card's document_version, in the same
 * numbering as the version-check messages: 1 old MyKad, 2 MyKad, 3 MyPOCA, 4 MyPR, 5 MyKas. 0 or any
 * other value means the kind could not be told and gives "NA".
 */
package com.valvano.reader.Model.Enum;

public class MyKadType {

    public static String getMyKadType(int documentVersion) {
        switch (documentVersion) {
            case 1:
                return "OldMyKad";
            case 2:
                return "MyKad";
            case 3:
                return "MyPOCA";
            case 4:
                return "MyPR";
            case 5:
                return "MyKas";
            default:
                return "NA";
        }
    }
}
