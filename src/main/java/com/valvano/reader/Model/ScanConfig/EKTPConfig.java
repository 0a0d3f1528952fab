/*
 * Scan settings for the Indonesian identity card (e-KTP), scan type 10.
 */
package com.valvano.reader.Model.ScanConfig;

public class EKTPConfig extends CardConfig {

    public EKTPConfig() {
        scanType = 10;
    }
}
