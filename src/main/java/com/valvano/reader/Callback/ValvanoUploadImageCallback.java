/*
 * Receives the file reference of an uploaded debug image.
 */
package com.valvano.reader.Callback;

public interface ValvanoUploadImageCallback {
    void uploadImageResult(String fileId, String errorMessage);
}
