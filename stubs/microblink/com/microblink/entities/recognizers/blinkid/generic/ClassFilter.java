/*
 * Stand-in for the OCR library's class filter: decides whether a recognizer reads a document of
 * the given class.
 */
package com.microblink.entities.recognizers.blinkid.generic;

import android.os.Parcelable;

import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;

public interface ClassFilter extends Parcelable {

    boolean classFilter(ClassInfo classInfo);
}
