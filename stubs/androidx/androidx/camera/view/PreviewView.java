/*
 * Stand-in for CameraX's PreviewView (not served here): a plain view that the preview use case
 * draws on; the stand-in camera draws nothing.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    private final SurfaceProvider surfaceProvider = new SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /** Where a preview puts its frames. */
    public interface SurfaceProvider {
    }
}
