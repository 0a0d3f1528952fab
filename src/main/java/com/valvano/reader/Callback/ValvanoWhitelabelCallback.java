/*
 * Receives the white-label events: the scan limit being reached and the service order of the licence.
 */
package com.valvano.reader.Callback;

public interface ValvanoWhitelabelCallback {
    void maxRetryReached();

    void ServiceOrderSequences(String token, String[] serviceOrders);
}
