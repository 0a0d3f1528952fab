/*
 * Stand-in for the OCR library's native engine. It keeps, per native handle, what the real engine
 * keeps in native memory: an entity's settings, and a result's values and state. A recognizer's
 * handle and its result's handle are made together. When a document is presented to a
 * RecognizerRunnerView, Recognizer.recognize (and, for the recognizers with native methods, the
 * field list given here) copies into the result what the recognizer is set to read; the results'
 * getters read it back. Images live here under handles too, as the engine's images do.
 */
package com.microblink.core.engine;

import android.graphics.Bitmap;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.framegrabber.FrameGrabberRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.recognition.RecognitionSuccessType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Engine {

    /** What one handle holds. */
    static final class Slot {
        final HashMap<String, Object> settings = new HashMap<>();
        final HashMap<String, Object> values = new HashMap<>();
        Recognizer.Result.State state = Recognizer.Result.State.Empty;
        long resultHandle;
    }

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Slot> SLOTS = new ConcurrentHashMap<>();
    private static final Map<Long, Bitmap> IMAGES = new ConcurrentHashMap<>();
    private static volatile ScannedDocument shown;

    private Engine() {
    }

    /** Puts a document in front of the camera (null takes it away); camera frames show it. */
    public static void show(ScannedDocument document) {
        shown = document;
    }

    public static ScannedDocument shown() {
        return shown;
    }

    /** A new entity handle, with a result handle of its own. */
    public static long construct() {
        long handle = constructResult();
        SLOTS.get(handle).resultHandle = constructResult();
        return handle;
    }

    /** A new handle that holds only values (a result, or an options object). */
    public static long constructResult() {
        long handle = HANDLES.incrementAndGet();
        SLOTS.put(handle, new Slot());
        return handle;
    }

    public static long resultHandle(long handle) {
        return slot(handle).resultHandle;
    }

    public static void destruct(long handle) {
        Slot removed = SLOTS.remove(handle);
        if (removed != null && removed.resultHandle != 0) {
            SLOTS.remove(removed.resultHandle);
        }
    }

    /** A new handle with the same settings, values and state (and a copy of the result). */
    public static long copy(long handle) {
        Slot source = slot(handle);
        long copy = constructResult();
        Slot target = SLOTS.get(copy);
        target.settings.putAll(source.settings);
        target.values.putAll(source.values);
        target.state = source.state;
        if (source.resultHandle != 0) {
            target.resultHandle = copy(source.resultHandle);
        }
        return copy;
    }

    public static void set(long handle, String setting, Object value) {
        slot(handle).settings.put(setting, value);
    }

    public static Object setting(long handle, String setting) {
        return slot(handle).settings.get(setting);
    }

    public static boolean flag(long handle, String setting, boolean byDefault) {
        Object value = slot(handle).settings.get(setting);
        return value instanceof Boolean ? (Boolean) value : byDefault;
    }

    public static int number(long handle, String setting, int byDefault) {
        Object value = slot(handle).settings.get(setting);
        return value instanceof Integer ? (Integer) value : byDefault;
    }

    public static void put(long resultHandle, String key, Object value) {
        slot(resultHandle).values.put(key, value);
    }

    public static Object value(long resultHandle, String key) {
        return slot(resultHandle).values.get(key);
    }

    public static String text(long resultHandle, String key) {
        Object value = value(resultHandle, key);
        return value == null ? "" : value.toString();
    }

    public static void clear(long resultHandle) {
        Slot slot = slot(resultHandle);
        slot.values.clear();
        slot.state = Recognizer.Result.State.Empty;
    }

    public static Recognizer.Result.State state(long resultHandle) {
        return slot(resultHandle).state;
    }

    public static void setState(long resultHandle, Recognizer.Result.State state) {
        slot(resultHandle).state = state;
    }

    /** Moves another entity's result into this entity's result. */
    public static void consume(long handle, long otherResultHandle) {
        Slot target = slot(slot(handle).resultHandle);
        Slot source = slot(otherResultHandle);
        target.values.clear();
        target.values.putAll(source.values);
        target.state = source.state;
    }

    public static byte[] serialize(long handle) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            HashMap<String, Object> values = new HashMap<>();
            for (Map.Entry<String, Object> entry : slot(handle).values.entrySet()) {
                if (entry.getValue() instanceof java.io.Serializable) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
            out.writeObject(new HashMap<>(slot(handle).settings));
            out.writeObject(values);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static void deserialize(long handle, byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            slot(handle).settings.putAll((Map<String, Object>) in.readObject());
            slot(handle).values.putAll((Map<String, Object>) in.readObject());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether a recognizer with native methods reads this document: each reads one side of one
     * kind of document.
     */
    public static boolean reads(String recognizer, ScannedDocument document) {
        switch (recognizer) {
            case "SingaporeIdFrontRecognizer":
                return document.country() == Country.SINGAPORE && document.type() == Type.ID && document.side() == ScannedDocument.Side.FRONT;
            case "SingaporeIdBackRecognizer":
                return document.country() == Country.SINGAPORE && document.type() == Type.ID && document.side() == ScannedDocument.Side.BACK;
            case "SingaporeDlFrontRecognizer":
                return document.country() == Country.SINGAPORE && document.type() == Type.DL && document.side() == ScannedDocument.Side.FRONT;
            default:
                return false;
        }
    }

    /**
     * Every recognizer reads the document. The outcome is SUCCESSFUL when every recognizer that
     * reads documents (frame grabbers only watch) has read its document, PARTIAL when some have
     * read it or one side of it, UNSUCCESSFUL otherwise.
     */
    public static RecognitionSuccessType read(Recognizer<?>[] recognizers, ScannedDocument document) {
        int readers = 0;
        int valid = 0;
        boolean someRead = false;
        for (Recognizer<?> recognizer : recognizers) {
            recognizer.recognize(document);
            if (recognizer instanceof FrameGrabberRecognizer) {
                continue;
            }
            readers++;
            Recognizer.Result.State state = recognizer.getResult().getResultState();
            valid += state == Recognizer.Result.State.Valid ? 1 : 0;
            someRead |= state == Recognizer.Result.State.Valid || state == Recognizer.Result.State.StageValid;
        }
        return readers > 0 && valid == readers ? RecognitionSuccessType.SUCCESSFUL
                : someRead ? RecognitionSuccessType.PARTIAL : RecognitionSuccessType.UNSUCCESSFUL;
    }

    /** Whether a recognizer has read the first side of a two-side document and none has read more. */
    public static boolean onlyFirstSideRead(Recognizer<?>[] recognizers) {
        boolean firstSide = false;
        for (Recognizer<?> recognizer : recognizers) {
            Recognizer.Result.State state = recognizer.getResult().getResultState();
            if (state == Recognizer.Result.State.Valid && !(recognizer instanceof FrameGrabberRecognizer)) {
                return false;
            }
            firstSide |= state == Recognizer.Result.State.StageValid;
        }
        return firstSide;
    }

    /** The recognizers forget what they read. */
    public static void forget(Recognizer<?>[] recognizers) {
        for (Recognizer<?> recognizer : recognizers) {
            clear(recognizer.getResult().getNativeResultContext());
        }
    }

    public static long putImage(Bitmap bitmap) {
        long handle = HANDLES.incrementAndGet();
        IMAGES.put(handle, bitmap);
        return handle;
    }

    public static Bitmap image(long handle) {
        return IMAGES.get(handle);
    }

    private static Slot slot(long handle) {
        Slot slot = SLOTS.get(handle);
        if (slot == null) {
            throw new IllegalStateException("No native object under handle " + handle);
        }
        return slot;
    }
}
