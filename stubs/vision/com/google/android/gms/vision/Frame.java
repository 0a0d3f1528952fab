/*
 * Stand-in for Google Mobile Vision's frame (not served here): an image to detect in, either a
 * bitmap or grey image bytes, with its size, id, rotation and time. getGrayscaleImageData() is its grey image
 * data and getMetadata() its metadata.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class Frame {

    private final Metadata metadata = new Metadata();
    private ByteBuffer greyData;
    private Bitmap bitmap;

    private Frame() {
    }

    public ByteBuffer getGrayscaleImageData() {
        if (greyData == null && bitmap != null) {
            byte[] grey = new byte[bitmap.getWidth() * bitmap.getHeight()];
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    grey[y * bitmap.getWidth() + x] = (byte) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3);
                }
            }
            greyData = ByteBuffer.wrap(grey);
        }
        return greyData;
    }

    public Metadata getMetadata() {
        return metadata;
    }


    /** The frame's size, id, rotation and time. */
    public static class Metadata {

        private int width;
        private int height;
        private int id;
        private int rotation;
        private long timestampMillis;

        public int getHeight() {
            return height;
        }

        public int getId() {
            return id;
        }

        public int getRotation() {
            return rotation;
        }

        public long getTimestampMillis() {
            return timestampMillis;
        }

        public int getWidth() {
            return width;
        }
    }

    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.greyData = null;
            frame.metadata.width = bitmap.getWidth();
            frame.metadata.height = bitmap.getHeight();
            return this;
        }

        /**
         * This stub ignores the format argument, unlike Mobile Vision, which throws
         * IllegalArgumentException unless the format is NV16, NV21 or YV12.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.greyData = data;
            frame.bitmap = null;
            frame.metadata.width = width;
            frame.metadata.height = height;
            return this;
        }

        public Builder setId(int id) {
            frame.metadata.id = id;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.metadata.rotation = rotation;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.metadata.timestampMillis = timestampMillis;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
