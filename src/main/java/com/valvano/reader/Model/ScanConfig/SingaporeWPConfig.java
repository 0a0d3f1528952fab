/*
 * Scan settings for the Singapore work permit, scan type 7: front and back.
 */
package com.valvano.reader.Model.ScanConfig;

public class SingaporeWPConfig extends CardConfig {

    public SingaporeWPConfig() {
        scanType = 7;
    }
}
