/*
 * Scan settings for the Malaysian identity card (MyKad), scan type 1: front and back, with the hologram, landmark and old-MyKad checks available.
 */
package com.valvano.reader.Model.ScanConfig;

public class MyKadConfig extends CardConfig {

    public MyKadConfig() {
        scanType = 1;
    }
}
