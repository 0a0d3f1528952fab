/*
 * Stand-in for the OCR library's templating class: a document class read in two passes. Its
 * classification groups (setClassificationProcessorGroups) are read first and its classifier (setTemplatingClassifier) decides
 * from them whether the document is of the class; only then are the other groups
 * (setNonClassificationProcessorGroups) read.
 */
package com.microblink.entities.recognizers.templating;

import com.microblink.core.engine.ScannedDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemplatingClass {

    private TemplatingClassifier classifier;
    private final List<ProcessorGroup> classificationGroups = new ArrayList<>();
    private final List<ProcessorGroup> otherGroups = new ArrayList<>();

    public void setTemplatingClassifier(TemplatingClassifier classifier) {
        this.classifier = classifier;
    }

    public void setClassificationProcessorGroups(ProcessorGroup... groups) {
        classificationGroups.clear();
        classificationGroups.addAll(Arrays.asList(groups));
    }

    public void setNonClassificationProcessorGroups(ProcessorGroup... groups) {
        otherGroups.clear();
        otherGroups.addAll(Arrays.asList(groups));
    }

    /** Every group, classification groups first. */
    public List<ProcessorGroup> groups() {
        List<ProcessorGroup> all = new ArrayList<>(classificationGroups);
        all.addAll(otherGroups);
        return all;
    }

    /** The engine stand-in's reading: true when the document is of this class. */
    public boolean process(ScannedDocument document) {
        for (ProcessorGroup group : classificationGroups) {
            group.process(document);
        }
        if (classifier != null && !classifier.classify(this)) {
            return false;
        }
        for (ProcessorGroup group : otherGroups) {
            group.process(document);
        }
        return true;
    }
}
