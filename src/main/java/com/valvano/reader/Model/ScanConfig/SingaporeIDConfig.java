/*
 * Scan settings for the Singapore identity card, scan type 6: front and back.
 */
package com.valvano.reader.Model.ScanConfig;

public class SingaporeIDConfig extends CardConfig {

    public SingaporeIDConfig() {
        scanType = 6;
    }
}
