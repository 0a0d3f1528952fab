/*
 * Resends the request by calling postIdScannerDetail with the request, card config and callback
 * held by the ScannerDetailListener that scheduled it.
 */
package app.scanner;

class ScannerDetailRetryTask implements Runnable {
    final ScannerDetailListener listener;

    ScannerDetailRetryTask(ScannerDetailListener scannerDetailListener) {
        this.listener = scannerDetailListener;
    }

    @Override
    public void run() {
        listener.apiClient.postIdScannerDetail(listener.request, listener.config, listener.callback);
    }
}
