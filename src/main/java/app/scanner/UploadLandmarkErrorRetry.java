/*
 * Resends the landmark upload through postLandmarkToUrl, using the payload, URL and callback kept
 * by the error listener.
 */
package app.scanner;

class UploadLandmarkErrorRetry implements Runnable {

    final UploadLandmarkErrorListener listener;

    UploadLandmarkErrorRetry(UploadLandmarkErrorListener errorListener) {
        listener = errorListener;
    }

    @Override
    public void run() {
        listener.client.postLandmarkToUrl(listener.object, listener.url, listener.callback);
    }

}
