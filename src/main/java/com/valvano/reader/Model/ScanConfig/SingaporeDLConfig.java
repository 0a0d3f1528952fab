/*
 * Scan settings for the Singapore driving licence, scan type 9: front only.
 */
package com.valvano.reader.Model.ScanConfig;

public class SingaporeDLConfig extends CardConfig {

    public SingaporeDLConfig() {
        scanType = 9;
        scanFrontBack = false;
    }
}
