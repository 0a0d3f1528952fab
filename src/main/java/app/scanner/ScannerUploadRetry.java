/*
 * Resends the scanner-test upload through postScannerTest with the payload, card config and callback
 * stored on the success listener that scheduled it.
 */
package app.scanner;

class ScannerUploadRetry implements Runnable {

    final ScannerUploadSuccessListener listener;

    ScannerUploadRetry(ScannerUploadSuccessListener successListener) {
        listener = successListener;
    }

    @Override
    public void run() {
        listener.client.postScannerTest(listener.object, listener.config, listener.callback);
    }

}
