/*
 * Stand-in for the OCR library's builder of an overlay's texts: each text by its key, starting
 * from the app's string resources.
 */
package com.microblink.ui.overlay;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseStringsBuilder {

    private final Context context;
    private final Map<Enum<?>, String> texts = new HashMap<>();

    protected BaseStringsBuilder(Context context) {
        this.context = context;
    }

    protected abstract Object self();

    public Object put(Enum<?> key, String text) {
        texts.put(key, text);
        return self();
    }

    protected String get(Enum<?> key) {
        return texts.get(key);
    }

    protected String getResourceString(int resourceId) {
        return context.getString(resourceId);
    }
}
