/*
 * Resends the request by calling postJsonToUrl with the request, url and callback held by the
 * CreateImageErrorListener that scheduled it.
 */
package app.scanner;

class CreateImageRetryTask implements  Runnable{
    final CreateImageErrorListener listener;

    CreateImageRetryTask(CreateImageErrorListener createImageErrorListener) {
        this.listener = createImageErrorListener;
    }

    @Override
    public void run() {
        listener.apiClient.postJsonToUrl(listener.request, listener.url, listener.callback);
    }
}
