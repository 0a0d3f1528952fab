/*
 * Scan settings for the Malaysian driving licence, scan type 4.
 */
package com.valvano.reader.Model.ScanConfig;

public class MyDLConfig extends CardConfig {

    public MyDLConfig() {
        scanType = 4;
    }
}
