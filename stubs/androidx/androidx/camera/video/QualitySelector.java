/*
 * Stand-in for CameraX's QualitySelector (not served here): the quality a recorder records at.
 */
package androidx.camera.video;

public final class QualitySelector {

    final Quality quality;

    private QualitySelector(Quality quality) {
        this.quality = quality;
    }

    public static QualitySelector from(Quality quality) {
        return new QualitySelector(quality);
    }
}
