/*
 * Resends the version check by calling postVersionCheck with the request, url and callback stored
 * on the owning VersionCheckListener.
 */
package app.scanner;

class VersionCheckRetryTask implements Runnable {
    final VersionCheckListener listener;

    VersionCheckRetryTask(VersionCheckListener versionCheckListener) {
        this.listener = versionCheckListener;
    }

    @Override
    public void run() {
        listener.apiClient.postVersionCheck(listener.request, listener.url, listener.callback);
    }
}
