/*
 * Stand-in for CameraX's video Quality (not served here): a recording's resolution class.
 */
package androidx.camera.video;

public final class Quality {

    public static final Quality SD = new Quality("SD");

    private final String name;

    private Quality(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
