/*
 * Resends the request by calling postHologram with the request, config, url and callback stored
 * on the UploadHologramErrorListener that scheduled it.
 */
package app.scanner;

class UploadHologramRetryTask implements  Runnable{
    final UploadHologramErrorListener listener;
    UploadHologramRetryTask(UploadHologramErrorListener uploadHologramErrorListener) {
        this.listener = uploadHologramErrorListener;
    }

    @Override
    public void run() {
        listener.apiClient.postHologram(listener.request, listener.config, listener.url, listener.callback);
    }
}
