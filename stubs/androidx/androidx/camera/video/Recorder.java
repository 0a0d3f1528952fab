/*
 * Stand-in for CameraX's Recorder (not served here), over the stand-in camera: a recording writes,
 * as its video, the bytes that a test or a try gave the camera (ProcessCameraProvider.film).
 */
package androidx.camera.video;

import android.content.Context;

public final class Recorder {

    final QualitySelector qualitySelector;

    private Recorder(QualitySelector qualitySelector) {
        this.qualitySelector = qualitySelector;
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(options);
    }

    public static final class Builder {

        private QualitySelector qualitySelector = QualitySelector.from(Quality.SD);

        public Builder setQualitySelector(QualitySelector qualitySelector) {
            this.qualitySelector = qualitySelector;
            return this;
        }

        public Recorder build() {
            return new Recorder(qualitySelector);
        }
    }
}
