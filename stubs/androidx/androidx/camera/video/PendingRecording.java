/*
 * Stand-in for CameraX's PendingRecording (not served here): a recording set up, started with a
 * listener of its events.
 */
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class PendingRecording {

    private final FileOutputOptions options;

    PendingRecording(FileOutputOptions options) {
        this.options = options;
    }

    public Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        return new Recording(options, executor, listener);
    }
}
