/*
 * Stand-in for the OCR library's processor base: works on one region of a detected document.
 * process is the engine stand-in's work on that region.
 */
package com.microblink.entities.processors;

import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.Entity;
import com.microblink.geometry.Rectangle;

public abstract class Processor<R extends Entity.EntityResult> extends Entity<R> {

    protected Processor(long nativeContext, R result) {
        super(nativeContext, result);
    }

    public abstract void process(ScannedDocument document, Rectangle region);
}
