/*
 * Resends the hologram detail upload through postHologram, with the payload, card config, URL
 * and callback kept by the success listener.
 */
package app.scanner;

class UploadHologramRetry implements Runnable {

    final UploadHologramSuccessListener listener;

    UploadHologramRetry(UploadHologramSuccessListener successListener) {
        listener = successListener;
    }

    @Override
    public void run() {
        listener.client.postHologram(listener.object, listener.config, listener.url, listener.callback);
    }

}
