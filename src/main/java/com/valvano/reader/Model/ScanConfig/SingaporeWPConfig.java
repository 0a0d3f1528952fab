/*
 * Scan settings for the Singapore work permit, scan type 7: front and back.
 */
package com.valvano.reader.Model.ScanConfig;

public class SingaporeWPConfig extends CardConfig {

    public SingaporeWPConfig() {
        scanType = 7;
        // Read by its template only: there is no default path for this type.
        scanDefaultConfig = false;
    }
}
