/*
 * Stand-in for the OCR library's processor group: processors that work on one region of the
 * detected document (left, top, width, height as fractions of it).
 */
package com.microblink.entities.recognizers.templating;

import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.processors.Processor;
import com.microblink.entities.recognizers.templating.dewarpPolicies.DewarpPolicy;
import com.microblink.geometry.Rectangle;

public class ProcessorGroup {

    private final Rectangle location;
    private final DewarpPolicy dewarpPolicy;
    private final Processor<?>[] processors;

    public ProcessorGroup(Rectangle location, DewarpPolicy dewarpPolicy, Processor<?>... processors) {
        this.location = location;
        this.dewarpPolicy = dewarpPolicy;
        this.processors = processors;
    }

    public Processor<?>[] getProcessors() {
        return processors.clone();
    }

    /** The engine stand-in's work: every processor of the group on its region. */
    public void process(ScannedDocument document) {
        for (Processor<?> processor : processors) {
            processor.process(document, location);
        }
    }
}
