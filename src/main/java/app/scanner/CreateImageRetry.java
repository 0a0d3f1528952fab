/*
 * Resends the image creation request through postJsonToUrl to the same URL, with the payload and
 * callback kept by the success listener.
 */
package app.scanner;

class CreateImageRetry implements Runnable {

    final CreateImageSuccessListener listener;

    CreateImageRetry(CreateImageSuccessListener successListener) {
        listener = successListener;
    }

    @Override
    public void run() {
        listener.client.postJsonToUrl(listener.object, listener.url, listener.callback);
    }

}
