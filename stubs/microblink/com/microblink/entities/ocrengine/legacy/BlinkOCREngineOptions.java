/*
 * Stand-in for the OCR library's legacy OCR engine options: the characters, each in its fonts,
 * that OCR may read, and the smallest text line height it reads. The engine stand-in reads
 * presented text as it is, so these are only kept.
 */
package com.microblink.entities.ocrengine.legacy;

import com.microblink.entities.ocrengine.AbstractOCREngineOptions;
import com.microblink.results.ocr.OcrFont;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BlinkOCREngineOptions extends AbstractOCREngineOptions<BlinkOCREngineOptions> {

    private final Map<Character, Set<OcrFont>> whitelist = new HashMap<>();
    private int minimalLineHeight;

    public BlinkOCREngineOptions() {
        super(0L, (Object) null);
    }

    public BlinkOCREngineOptions addCharToWhitelist(char character, OcrFont font) {
        whitelist.computeIfAbsent(character, key -> EnumSet.noneOf(OcrFont.class)).add(font);
        return this;
    }

    public BlinkOCREngineOptions setMinimalLineHeight(int height) {
        minimalLineHeight = height;
        return this;
    }

    @Override
    protected void deserialize(byte[] data) {
    }

    @Override
    protected byte[] serialize() {
        return new byte[0];
    }

    @Override
    protected void destruct(long handle) {
    }
}
