/*
 * Stand-in for CameraX's Recording (not served here): it starts at once, and stop writes the
 * camera's video (ProcessCameraProvider.film) to the output file, then reports Finalize.
 */
package androidx.camera.video;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.util.Consumer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class Recording {

    private final FileOutputOptions options;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean stopped;

    Recording(FileOutputOptions options, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.options = options;
        this.executor = executor;
        this.listener = listener;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        byte[] video = ProcessCameraProvider.filmed();
        try (FileOutputStream out = new FileOutputStream(options.file)) {
            out.write(video == null ? new byte[0] : video);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize()));
    }
}
