/*
 * Resends the hologram detail request by calling postPerformMaterial with the request, card config
 * and callback held by the owning HologramDetailListener.
 */
package app.scanner;

class HologramDetailRetryTask implements Runnable {
    final HologramDetailListener listener;

    HologramDetailRetryTask(HologramDetailListener hologramDetailListener) {
        this.listener = hologramDetailListener;
    }

    @Override
    public void run() {
        listener.apiClient.postPerformMaterial(listener.request, listener.config, listener.callback);
    }
}
