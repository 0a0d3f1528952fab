/*
 * Key pairing an integer code with an OcrResultType. Equality and hash code are both derived from
 * these two fields, so equal keys hash alike in hash-based collections.
 */
package com.microblink.entities.ocrengine.legacy;

import com.microblink.results.ocr.OcrResultType;

import java.util.Arrays;

public class OcrResultKey {
    private int code;
    private OcrResultType resultType;

    public OcrResultKey(int code, OcrResultType resultType) {
        this.code = code;
        this.resultType = resultType;
    }

    public OcrResultType getResultType() {
        return resultType;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {

        // null check
        if (o == null) return false;
        // type check and cast
        if (OcrResultKey.class != o.getClass()) return false;
        // Because of the exact getClass check above, an instance of a subclass never equals an
        // OcrResultKey.
        OcrResultKey keyObject = (OcrResultKey) o;
        // field comparison
        return code == keyObject.code && resultType == keyObject.resultType;
    }

    @Override
    public int hashCode() {
        // Boxes code and resultType into an array, so equal pairs always give the same hash.
        return Arrays.hashCode(new Object[]{code, resultType});
    }
}
