/*
 * Resends the ID scan upload through postIdScanner, using the payload, card config and callback
 * kept by the error listener.
 */
package app.scanner;

class ScannerUploadErrorRetry implements Runnable {

    final ScannerUploadErrorListener listener;

    ScannerUploadErrorRetry(ScannerUploadErrorListener errorListener) {
        listener = errorListener;
    }

    @Override
    public void run() {
        listener.client.postIdScanner(listener.object, listener.config, listener.callback);
    }

}
