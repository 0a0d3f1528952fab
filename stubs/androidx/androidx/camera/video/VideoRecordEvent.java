/*
 * Stand-in for CameraX's VideoRecordEvent (not served here): what a recording reports as it goes.
 */
package androidx.camera.video;

public abstract class VideoRecordEvent {

    /** The recording has started. */
    public static final class Start extends VideoRecordEvent {
    }

    /** How far the recording has come. */
    public static final class Status extends VideoRecordEvent {
    }

    /** The recording is over and its file is written. */
    public static final class Finalize extends VideoRecordEvent {
    }
}
