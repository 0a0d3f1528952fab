/*
 * Stand-in for CameraX's FileOutputOptions (not served here): the file a recording is written to,
 * and its size limit.
 */
package androidx.camera.video;

import java.io.File;

public final class FileOutputOptions {

    final File file;
    final long fileSizeLimit;

    private FileOutputOptions(File file, long fileSizeLimit) {
        this.file = file;
        this.fileSizeLimit = fileSizeLimit;
    }

    public static final class Builder {

        private final File file;
        private long fileSizeLimit;

        public Builder(File file) {
            this.file = file;
        }

        public Builder setFileSizeLimit(long bytes) {
            fileSizeLimit = bytes;
            return this;
        }

        public FileOutputOptions build() {
            return new FileOutputOptions(file, fileSizeLimit);
        }
    }
}
