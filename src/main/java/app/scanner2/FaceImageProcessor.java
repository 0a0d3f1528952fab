/*
 * Wraps a face detector built in the constructor and forwards detection and lifecycle calls to it,
 * but first enlarges frames that are too narrow or too short. The two padding helpers allocate a
 * zero-filled buffer at one byte per pixel, copy the original rows into it and rebuild a Frame
 * around that buffer. cropFace runs this class's detect on a bitmap and cuts a rectangle with
 * margins around the first face found.
 */
package app.scanner2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FaceImageProcessor extends Detector<Face> {
    private Detector<Face> detector;

    public FaceImageProcessor(Context context) {
        FaceDetector.Builder builder = new FaceDetector.Builder(context);
        builder.setClassificationType(1);
        builder.setTrackingEnabled(false);
        this.detector = builder.build();
    }

    /**
     * The row stride stays equal to width, so each row is copied to the same offset and the rows
     * from height up to targetHeight stay zero. Only width times height bytes of the source are
     * read. Example: 640x100 padded to 160 rows keeps 64000 copied bytes at the top and 38400 zero
     * bytes below.
     */
    private Frame padHeight(Frame frame, int targetHeight) {
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        Log.i(FaceImageProcessor.class.getSimpleName(), "Padded image from: " + width + "x" + height + " to " + width + "x" + targetHeight);
        ByteBuffer source = frame.getGrayscaleImageData();
        int arrayOffset = source.arrayOffset();
        byte[] array = source.array();
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(width * targetHeight);
        int arrayOffset2 = allocateDirect.arrayOffset();
        byte[] array2 = allocateDirect.array();
        Arrays.fill(array2, (byte) 0);
        for (int row = 0; row < height; row++) {
            int rowOffset = row * width;
            System.arraycopy(array, rowOffset + arrayOffset, array2, rowOffset + arrayOffset2, width);
        }
        Frame.Builder builder = new Frame.Builder();
        builder.setImageData(allocateDirect, width, targetHeight, 17);
        builder.setId(metadata.getId());
        builder.setRotation(metadata.getRotation());
        builder.setTimestampMillis(metadata.getTimestampMillis());
        return builder.build();
    }

    /**
     * Each row is widened instead. The destination stride is targetWidth while each copy still
     * moves width bytes, so every row gets zeros on its right. Example: for width 100 padded to
     * 147, row 2 is read from offset 200 and written at 294, which leaves bytes 394 to 440 zero.
     */
    private Frame padWidth(Frame frame, int targetWidth) {
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        Log.i(FaceImageProcessor.class.getSimpleName(), "Padded image from: " + width + "x" + height + " to " + targetWidth + "x" + height);
        ByteBuffer source = frame.getGrayscaleImageData();
        int arrayOffset = source.arrayOffset();
        byte[] array = source.array();
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(targetWidth * height);
        int arrayOffset2 = allocateDirect.arrayOffset();
        byte[] array2 = allocateDirect.array();
        Arrays.fill(array2, (byte) 0);
        for (int row = 0; row < height; row++) {
            System.arraycopy(array, (row * width) + arrayOffset, array2, (row * targetWidth) + arrayOffset2, width);
        }
        Frame.Builder builder = new Frame.Builder();
        builder.setImageData(allocateDirect, targetWidth, height, 17);
        builder.setId(metadata.getId());
        builder.setRotation(metadata.getRotation());
        builder.setTimestampMillis(metadata.getTimestampMillis());
        return builder.build();
    }

    /**
     * Builds a frame from the bitmap and goes through this class's detect, so padding applies.
     * Only the first face is used. The crop origin is 10 pixels left of and above the point from
     * getPosition(), and cropWidth and cropHeight add 20 and 40 to the face measurements. No face, or any
     * exception such as a rectangle reaching past the bitmap, gives null.
     */
    public Bitmap cropFace(Bitmap bitmap) {
        try {
            Frame.Builder builder = new Frame.Builder();
            builder.setBitmap(bitmap);
            SparseArray<Face> faces = detect(builder.build());
            if (faces.size() > 0) {
                Face face = faces.valueAt(0);
                int cropWidth = ((int) face.getWidth()) + 20;
                int cropHeight = ((int) face.getHeight()) + 40;
                Bitmap cropped = Bitmap.createBitmap(bitmap, (int) face.getPosition().x - 10, (int) face.getPosition().y - 10, cropWidth, cropHeight);
                // The wrapped detector is released only on this successful path.
                release();
                return cropped;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Worked case: height 2000 and width 200 give a scale of 3.125, and 200 / 3.125 = 64 is below
     * 147, so the width is padded to ceil(459.375) = 460. Height is tested first, so a frame with
     * both sides over 1280 is only ever padded in width. When neither side exceeds 1280, only a
     * width under 147 is padded.
     */
    @Override
    public SparseArray<Face> detect(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        // Pads the frame so its short side stays at least 147 px after scaling the long side to 640
        if (height > 1280) {
            double scale = height / 640.0d;
            if (Math.floor(width / scale) < 147.0d) {
                frame = padWidth(frame, (int) Math.ceil(scale * 147.0d));
            }
        } else if (width <= 1280) {
            if (width < 147) {
                frame = padWidth(frame, 147);
            }
        } else {
            double scale = width / 640.0d;
            if (Math.floor(height / scale) < 147.0d) {
                frame = padHeight(frame, (int) Math.ceil(scale * 147.0d));
            }
        }
        return this.detector.detect(frame);
    }

    /**
     * These overrides forward straight to the wrapped detector. release also runs at the end of a
     * successful cropFace.
     */
    @Override
    public boolean isOperational() {
        return this.detector.isOperational();
    }

    @Override
    public boolean setFocus(int id) {
        return this.detector.setFocus(id);
    }

    @Override
    public void release() {
        this.detector.release();
    }
}
