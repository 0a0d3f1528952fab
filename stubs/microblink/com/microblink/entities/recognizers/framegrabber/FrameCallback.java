/*
 * Stand-in for the OCR library's frame callback: hands each camera frame on, with whether the
 * camera was in focus and the frame's quality.
 */
package com.microblink.entities.recognizers.framegrabber;

import android.os.Parcelable;

import com.microblink.image.Image;

public interface FrameCallback extends Parcelable {

    void onFrameAvailable(Image frame, boolean isFocused, double frameQuality);
}
