/*
 * What a test or a try presents to a RecognizerRunnerView in place of a camera frame: one side of
 * one document, as the engine would read it. It names its kind (country, type, side), its field
 * values under the names of the results' getters (documentNumber, fullName, address, sex,
 * religion, dateOfBirth, ..., "mrz." before the MRZ fields), the text lines printed in its regions
 * (left, top, width and height as fractions of the card, for the templating recognizers), and its
 * images (the whole document and the face). Dates are given as printed.
 */
package com.microblink.core.engine;

import android.graphics.Bitmap;

import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.geometry.Rectangle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ScannedDocument {

    public enum Side {
        FRONT,
        BACK
    }

    private final Country country;
    private final Type type;
    private final Side side;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<Object[]> regions = new ArrayList<>();
    private Bitmap image;
    private Bitmap faceImage;

    public ScannedDocument(Country country, Type type, Side side) {
        this.country = country;
        this.type = type;
        this.side = side;
    }

    public ScannedDocument field(String name, String value) {
        fields.put(name, value);
        return this;
    }

    /** A line of text printed in the given region of the card. */
    public ScannedDocument text(float left, float top, float width, float height, String line) {
        regions.add(new Object[]{new Rectangle(left, top, width, height), line});
        return this;
    }

    public ScannedDocument image(Bitmap document) {
        this.image = document;
        return this;
    }

    public ScannedDocument face(Bitmap face) {
        this.faceImage = face;
        return this;
    }

    public Country country() {
        return country;
    }

    public Type type() {
        return type;
    }

    public Side side() {
        return side;
    }

    public ClassInfo classInfo() {
        return new ClassInfo(country, type);
    }

    public String field(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public Bitmap image() {
        return image;
    }

    /**
     * The lines whose regions have their centre inside the given region, top to bottom, one a
     * line: what an OCR pass over that region reads.
     */
    public String textIn(Rectangle area) {
        StringBuilder text = new StringBuilder();
        for (Object[] region : regions) {
            Rectangle rectangle = (Rectangle) region[0];
            if (area.contains(rectangle.getX() + rectangle.getWidth() / 2, rectangle.getY() + rectangle.getHeight() / 2)) {
                text.append(text.length() == 0 ? "" : "\n").append(region[1]);
            }
        }
        return text.toString();
    }

    /** The part of the document image inside the region, or null without an image. */
    public Bitmap cut(Rectangle area) {
        if (image == null) {
            return null;
        }
        int x = Math.round(area.getX() * image.getWidth());
        int y = Math.round(area.getY() * image.getHeight());
        int width = Math.max(1, Math.min(image.getWidth() - x, Math.round(area.getWidth() * image.getWidth())));
        int height = Math.max(1, Math.min(image.getHeight() - y, Math.round(area.getHeight() * image.getHeight())));
        return Bitmap.createBitmap(image, x, y, width, height);
    }

    /**
     * Copies the fields into a result, each under the prefix: a text field unless the recognizer
     * is set not to extract it ("extract" + its name false), the document and face images only
     * when it is set to return them ("returnFullDocumentImage", "returnFaceImage").
     */
    public void copyFields(long recognizer, long result, String prefix) {
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String name = entry.getKey();
            String setting = "extract" + name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
            if (Engine.flag(recognizer, setting, true)) {
                Engine.put(result, prefix + name, entry.getValue());
            }
        }
        if (image != null && Engine.flag(recognizer, "returnFullDocumentImage", false)) {
            Engine.put(result, prefix + "fullDocumentImage", Engine.putImage(image));
        }
        if (faceImage != null && Engine.flag(recognizer, "returnFaceImage", false)) {
            Engine.put(result, prefix + "faceImage", Engine.putImage(faceImage));
        }
    }
}
