/*
 * Resends the request by calling postPerformMaterial with the request, config and callback held by
 * the UploadErrorListener that scheduled it.
 */
package app.scanner;

class UploadRetryTask implements Runnable {
    final UploadErrorListener listener;

    UploadRetryTask(UploadErrorListener uploadErrorListener) {
        this.listener = uploadErrorListener;
    }

    @Override
    public void run() {
        listener.apiClient.postPerformMaterial(listener.request, listener.config, listener.callback);
    }
}
