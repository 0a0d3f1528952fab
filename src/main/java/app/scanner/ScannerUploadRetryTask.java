/*
 * Resends the request by calling postIdScannerDetail with the request, card config and callback
 * held by the ScannerDetailErrorListener that scheduled it.
 */
package app.scanner;

class ScannerUploadRetryTask implements  Runnable{
    final ScannerDetailErrorListener listener;

    ScannerUploadRetryTask(ScannerDetailErrorListener uploadErrorListener) {
        this.listener = uploadErrorListener;
    }

    @Override
    public void run() {
        listener.apiClient.postIdScannerDetail(listener.request, listener.cardConfig, listener.resultCallback);
    }
}
