/*
 * Resends the ID scan upload through postIdScanner, using the payload, card config and callback
 * stored on the ScannerUploadListener it holds.
 */
package app.scanner;

class RetryRunnable implements Runnable {

    final ScannerUploadListener listener;

    RetryRunnable(ScannerUploadListener scannerUploadListener) {
        listener = scannerUploadListener;
    }

    @Override
    public void run() {
        listener.apiClient.postIdScanner(listener.request, listener.config, listener.callback);
    }

}
