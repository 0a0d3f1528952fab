/*
 * Names a CardConfig scan type for the server: getDocumentTypeForAPI gives the id_type that the
 * confirm and save calls send, getOCRTypeForAPI the card_type that the scanner uploads send. An
 * unknown type gives "OTHERS" and "others".
 */
package com.valvano.reader.Model.Enum;

public class OCRType {

    public static String getDocumentTypeForAPI(int scanType) {
        switch (scanType) {
            case 0:
                return "PASSPORT";
            case 1:
                return "MYKAD";
            case 2:
                return "MYTENTERA";
            case 4:
                return "MYDL";
            case 6:
                return "SGID";
            case 7:
                return "SGWP";
            case 8:
                return "SGVP";
            case 9:
                return "SGDL";
            case 10:
                return "EKTP";
            case 14:
                return "JORDANID";
            default:
                return "OTHERS";
        }
    }

    public static String getOCRTypeForAPI(int scanType) {
        return getDocumentTypeForAPI(scanType).toLowerCase();
    }
}
