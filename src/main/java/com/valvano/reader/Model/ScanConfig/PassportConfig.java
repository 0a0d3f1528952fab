/*
 * Scan settings for a passport, scan type 0: one page read through its MRZ, so there is no back side.
 */
package com.valvano.reader.Model.ScanConfig;

public class PassportConfig extends CardConfig {

    public PassportConfig() {
        scanType = 0;
        scanFrontBack = false;
    }
}
