/*
 * Stand-in for the OCR library's image-return processor: its result getRawImage() is the document's image
 * cut to the processor's region.
 */
package com.microblink.entities.processors.imageReturn;

import android.graphics.Bitmap;

import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.entities.processors.Processor;
import com.microblink.geometry.Rectangle;
import com.microblink.image.Image;

public class ImageReturnProcessor extends Processor<ImageReturnProcessor.Result> {

    public ImageReturnProcessor() {
        this(Engine.construct());
    }

    private ImageReturnProcessor(long nativeContext) {
        super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
    }

    @Override
    public void process(ScannedDocument document, Rectangle region) {
        long result = getResult().getNativeResultContext();
        Engine.clear(result);
        Bitmap cut = document.cut(region);
        if (cut != null) {
            Engine.put(result, "rawImage", Engine.putImage(cut));
        }
    }

    @Override
    public ImageReturnProcessor clone() {
        return new ImageReturnProcessor(Engine.copy(getNativeContext()));
    }

    public static final class Result extends Entity.EntityResult {

        Result(long nativeResultContext) {
            super(nativeResultContext);
        }

        /** The image cut out or null before a document was read. */
        public Image getRawImage() {
            Object handle = Engine.value(getNativeResultContext(), "rawImage");
            return handle instanceof Long ? new Image(Engine.image((Long) handle)) : null;
        }

        @Override
        public Result clone() {
            return new Result(Engine.copy(getNativeResultContext()));
        }
    }
}
