/*
 * Stand-in for Google Mobile Vision's face detector (not served here), which needs a trained
 * model. It reports the faces a test or a try put in front of it (show), those that lie inside
 * the frame; with tracking on only the most prominent (largest) one.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceDetector extends Detector<Face> {

    private static final List<Face> SHOWN = new ArrayList<>();

    private final boolean tracking;
    private boolean released;

    private FaceDetector(boolean tracking) {
        this.tracking = tracking;
    }

    /** Puts faces in front of the detector (none to take them away). */
    public static void show(Face... faces) {
        SHOWN.clear();
        SHOWN.addAll(Arrays.asList(faces));
    }

    @Override
    public SparseArray<Face> detect(Frame frame) {
        if (released) {
            throw new IllegalStateException("The detector was released");
        }
        SparseArray<Face> found = new SparseArray<>();
        for (Face face : SHOWN) {
            boolean inside = face.getPosition().x >= 0 && face.getPosition().y >= 0
                    && face.getPosition().x + face.getWidth() <= frame.getMetadata().getWidth() && face.getPosition().y + face.getHeight() <= frame.getMetadata().getHeight();
            if (inside && (!tracking || found.size() == 0 || face.getWidth() * face.getHeight() > found.valueAt(0).getWidth() * found.valueAt(0).getHeight())) {
                if (tracking) {
                    found.clear();
                }
                found.put(found.size(), face);
            }
        }
        return found;
    }

    @Override
    public void release() {
        released = true;
    }

    public static class Builder {

        private int classificationType;
        private boolean tracking = true;

        public Builder(Context context) {
        }

        public Builder setClassificationType(int type) {
            classificationType = type;
            return this;
        }

        public Builder setLandmarkType(int type) {
            return this;
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            tracking = trackingEnabled;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(tracking);
        }
    }
}
