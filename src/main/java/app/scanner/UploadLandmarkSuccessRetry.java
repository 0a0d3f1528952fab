/*
 * Resends the landmark upload through postLandmarkToUrl to the same URL, with the payload and
 * callback kept by the success listener.
 */
package app.scanner;

class UploadLandmarkSuccessRetry implements Runnable {

    final UploadLandmarkSuccessListener listener;

    UploadLandmarkSuccessRetry(UploadLandmarkSuccessListener successListener) {
        listener = successListener;
    }

    @Override
    public void run() {
        listener.client.postLandmarkToUrl(listener.object, listener.url, listener.callback);
    }

}
