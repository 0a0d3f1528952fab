/*
 * Stand-in for the trained models behind the SDK's server (face match, liveness, hologram, landmark
 * and document-version checks): it reads an uploaded JPEG or PNG with the JDK's ImageIO and reduces
 * it to a 16 by 16 grey thumbnail, from which the server's stand-in answers are computed. A body
 * that is no image gives a thumbnail of its bytes instead, so that every upload still gives an
 * answer of its own.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

final class ImageStats {

    private static final int SIDE = 16;

    final int width;
    final int height;
    /** Grey levels 0 to 255, row by row. */
    final double[] thumbnail = new double[SIDE * SIDE];

    private ImageStats(int width, int height) {
        this.width = width;
        this.height = height;
    }

    static ImageStats of(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            bytes = (base64 == null ? "" : base64).getBytes();
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                ImageStats stats = new ImageStats(image.getWidth(), image.getHeight());
                for (int i = 0; i < SIDE * SIDE; i++) {
                    int rgb = image.getRGB((i % SIDE) * image.getWidth() / SIDE, (i / SIDE) * image.getHeight() / SIDE);
                    stats.thumbnail[i] = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3.0;
                }
                return stats;
            }
        } catch (Exception e) {
            // not an image: fall through to the bytes
        }
        ImageStats stats = new ImageStats(0, 0);
        for (int i = 0; i < bytes.length; i++) {
            stats.thumbnail[i % (SIDE * SIDE)] = (stats.thumbnail[i % (SIDE * SIDE)] + (bytes[i] & 0xff)) / 2;
        }
        return stats;
    }

    double mean() {
        double sum = 0;
        for (double value : thumbnail) {
            sum += value;
        }
        return sum / thumbnail.length;
    }

    /** Standard deviation of the grey levels: 0 for a flat image, up to about 128. */
    double contrast() {
        double mean = mean();
        double sum = 0;
        for (double value : thumbnail) {
            sum += (value - mean) * (value - mean);
        }
        return Math.sqrt(sum / thumbnail.length);
    }

    /** Likeness of two images in percent: 100 for the same thumbnail, falling with the mean difference. */
    double similarity(ImageStats other) {
        double difference = 0;
        for (int i = 0; i < thumbnail.length; i++) {
            difference += Math.abs(thumbnail[i] - other.thumbnail[i]);
        }
        return Math.round(10000 * (1 - difference / thumbnail.length / 255)) / 100.0;
    }

    boolean landscape() {
        return width >= height;
    }
}
