/*
 * Resends the request by calling postIdScannerDetail with the request, config and callback held by
 * the ScannerUploadErrorListener2 that scheduled it.
 */
package app.scanner;

class UploadRetryTask implements Runnable {
    final ScannerUploadErrorListener2 listener;

    UploadRetryTask(ScannerUploadErrorListener2 uploadErrorListener) {
        this.listener = uploadErrorListener;
    }

    @Override
    public void run() {
        listener.apiClient.postIdScannerDetail(listener.request, listener.cardConfig, listener.resultCallback);
    }
}
