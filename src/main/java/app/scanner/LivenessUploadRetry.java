/*
 * Resends the liveness payload through postLiveness, reusing the JSON body and callback held by
 * the error listener that scheduled it.
 */
package app.scanner;

class LivenessUploadRetry implements Runnable {

    final LivenessUploadErrorListener listener;

    LivenessUploadRetry(LivenessUploadErrorListener errorListener) {
        listener = errorListener;
    }

    @Override
    public void run() {
        listener.client.postLiveness(listener.object, listener.callback);
    }

}
