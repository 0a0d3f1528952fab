/*
 * Resends a liveness request by passing the owning LivenessUploadListener's request and callback
 * back to postLiveness.
 */
package app.scanner;

class LivenessUploadRetryTask implements Runnable {
    final LivenessUploadListener listener;

    LivenessUploadRetryTask(LivenessUploadListener livenessUploadListener) {
        this.listener = livenessUploadListener;
    }

    @Override
    public void run() {
        listener.apiClient.postLiveness(listener.request, listener.callback);
    }
}
