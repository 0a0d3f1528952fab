/*
 * Detector whose result exposes a quadrilateral read from native memory through the result's
 * handle.
 */
package com.microblink.entities.detectors.quad;

import android.os.Parcel;

import com.microblink.entities.detectors.Detector;
import com.microblink.geometry.Quadrilateral;

public abstract class QuadDetector<R extends QuadDetector.Result> extends Detector<R> {

	public static abstract class Result extends Detector.Result {
		protected Result(long handle) {
			super(handle);
		}

		public Quadrilateral getQuad() {
			// Each call allocates a fresh eight-float buffer for the native side to fill, so every
			// getQuad call builds a new Quadrilateral.
			float[] quad = new float[8];
			nativeGetQuad(getNativeHandle(), quad);
			return new Quadrilateral(quad);
		}
		@Override
		public String toString() {
			// Delegates to getQuad, so printing a result also makes the native call.
			return getQuad().toString();
		}

		private static native void nativeGetQuad(long handle, float[] quad);
	}


	protected QuadDetector(long handle, R result) {
		super(handle, result);
	}

	protected QuadDetector(long handle, R result, Parcel in) {
		super(handle, result, in);
	}
}
