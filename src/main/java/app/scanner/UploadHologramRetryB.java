/*
 * Resends the hologram detail upload through postHologram, reusing the payload, card config,
 * URL and callback of the success listener.
 */
package app.scanner;

class UploadHologramRetryB implements Runnable {

    final UploadHologramSuccessListener listener;

    UploadHologramRetryB(UploadHologramSuccessListener successListener) {
        listener = successListener;
    }

    @Override
    public void run() {
        listener.client.postHologram(listener.object, listener.config, listener.url, listener.callback);
    }

}
