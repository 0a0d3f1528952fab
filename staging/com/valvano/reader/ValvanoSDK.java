/*
 * Temporary: the static settings of the SDK's entry point that the classes already built read, so
 * that they build before src/main/java/com/valvano/reader/ValvanoSDK.java does. That file
 * replaces this one when it comes off the pom's exclusion list; this folder is then deleted.
 */
package com.valvano.reader;

public class ValvanoSDK {

    public static int CERT_DETAILS = -1;
    public static boolean LOG_DETAILS;
    public static int ScanningSound = R.raw.modern_data_beep;
}
