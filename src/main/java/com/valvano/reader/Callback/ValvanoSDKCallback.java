/*
 * Receives the outcome of ValvanoSDK.initSDK: true with an empty message, or false with a "code-text" error.
 */
package com.valvano.reader.Callback;

public interface ValvanoSDKCallback {
    void InitSDKStatus(boolean status, String errorMessage);
}
