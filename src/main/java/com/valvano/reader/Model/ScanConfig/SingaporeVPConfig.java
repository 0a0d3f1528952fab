/*
 * Scan settings for the Singapore visit pass, scan type 8: front and back.
 */
package com.valvano.reader.Model.ScanConfig;

public class SingaporeVPConfig extends CardConfig {

    public SingaporeVPConfig() {
        scanType = 8;
        // Read by its template only: there is no default path for this type.
        scanDefaultConfig = false;
    }
}
