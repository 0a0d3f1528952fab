/*
 * Stand-in for the OCR library's templating classifier: after a templating class's classification
 * groups have read the document, classify(templatingClass) says whether the document is of that class.
 */
package com.microblink.entities.recognizers.templating;

import android.os.Parcelable;

public interface TemplatingClassifier extends Parcelable {

    boolean classify(TemplatingClass templatingClass);
}
