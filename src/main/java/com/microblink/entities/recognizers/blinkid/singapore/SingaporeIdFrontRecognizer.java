/*
 * Wraps a native recognizer for the front of a Singapore identity card behind a long handle. The
 * public constructor allocates the native context, passes it to the Recognizer base class, and
 * creates a Result bound to the result context derived from that handle. The extract, image and
 * DPI setters, serialization, cloning and result consumption all forward to static native methods
 * keyed by getNativeContext(), so Java keeps no copy of the options. The nested Result fetches
 * each text field, the birth date and the two images from its native result context whenever they
 * are requested. Both classes rebuild themselves from a Parcel through their CREATOR fields.
 */
package com.microblink.entities.recognizers.blinkid.singapore;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.core.loader.NativeLibraryLoader;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.capabilities.options.FaceImageOptions;
import com.microblink.entities.recognizers.capabilities.options.FullDocumentImageOptions;
import com.microblink.entities.recognizers.capabilities.options.dpi.DpiOptions;
import com.microblink.entities.recognizers.capabilities.options.dpi.FaceImageDpiOptions;
import com.microblink.entities.recognizers.capabilities.options.dpi.FullDocumentImageDpiOptions;
import com.microblink.entities.recognizers.capabilities.options.extra.FaceImageExtraOptions;
import com.microblink.entities.recognizers.capabilities.options.extra.FullDocumentImageExtraOptions;
import com.microblink.entities.recognizers.capabilities.options.output.FullDocumentImageOutputOptions;
import com.microblink.entities.recognizers.capabilities.results.FaceImageExtraResult;
import com.microblink.entities.recognizers.capabilities.results.FaceImageResult;
import com.microblink.entities.recognizers.capabilities.results.FullDocumentImageExtraResult;
import com.microblink.entities.recognizers.capabilities.results.FullDocumentImageResult;
import com.microblink.entities.settings.EntitySettings;
import com.microblink.image.Image;
import com.microblink.image.ImageBuilder;
import com.microblink.results.date.DateResult;

/** Used to scan front side of Singapore identity card.
 *  Check scanned elements of the result via {@link Result}
 */
@Deprecated
public final class SingaporeIdFrontRecognizer extends Recognizer<SingaporeIdFrontRecognizer.Result> implements EntitySettings, FaceImageOptions, FaceImageDpiOptions, FaceImageExtraOptions, FullDocumentImageOptions, FullDocumentImageDpiOptions, FullDocumentImageOutputOptions, FullDocumentImageExtraOptions {

	// make sure the native library is loaded before any native call
	static {
		NativeLibraryLoader.ensureLoaded();
	}

	/** Native methods */
	private static native long nativeConstruct();
	private static native void nativeDestruct(long nativeContext);
	/**
	 * Takes this recognizer's handle and another recognizer's result handle; consumeResultFrom
	 * makes sure the other one is a SingaporeIdFrontRecognizer first.
	 */
	private static native void nativeConsumeResult(long nativeContext, long resultNativeContext);
	/**
	 * Returns a handle to a copy of the native state, which clone wraps in a separate recognizer
	 * and Result.
	 */
	private static native long nativeCopy(long nativeContext);
	private static native void nativeDeserialize(long nativeContext, byte[] data);
	private static native byte[] nativeSerialize(long nativeContext);

	/**
	 * These setters push single flags or the DPI value straight into the native settings; this
	 * class stores nothing on the Java side.
	 */
	private static native void extractNameNativeSet(long nativeContext, boolean extractField);
	private static native void extractDateOfBirthNativeSet(long nativeContext, boolean extractField);
	private static native void extractCountryOfBirthNativeSet(long nativeContext, boolean extractField);
	private static native void extractRaceNativeSet(long nativeContext, boolean extractField);
	private static native void extractSexNativeSet(long nativeContext, boolean extractField);
	private static native void returnFullDocumentImageNativeSet(long nativeContext, boolean returnFullImage);
	private static native void returnFaceImageNativeSet(long nativeContext, boolean returnFaceImage);
	private static native void fullDocumentImageDpiNativeSet(long nativeContext, int dpi);

	/**
	 * Unparcelling first allocates a new native context, then hands both the parcel and that
	 * context to the superclass constructor.
	 */
	public static final Parcelable.Creator<SingaporeIdFrontRecognizer> CREATOR = new Parcelable.Creator<SingaporeIdFrontRecognizer>() {
		@Override
		public SingaporeIdFrontRecognizer createFromParcel(Parcel in) {
			return new SingaporeIdFrontRecognizer(in, SingaporeIdFrontRecognizer.nativeConstruct());
		}

		@Override
		public SingaporeIdFrontRecognizer[] newArray(int size) {
			return new SingaporeIdFrontRecognizer[size];
		}
	};

	/**
	 * The public entry point; it allocates the native recognizer that this object wraps.
	 */
	public SingaporeIdFrontRecognizer() {
		this(nativeConstruct());
	}

	private SingaporeIdFrontRecognizer(long nativeContext) {
		// The Result reads from the result context tied to this recognizer's handle, so it sees
		// what the native recognizer writes there.
		super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
	}

	private SingaporeIdFrontRecognizer(Parcel parcel, long nativeContext) {
		// Makes the same Result binding as the handle constructor and also passes the parcel to
		// the superclass constructor.
		super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)), parcel);
	}

	/** Sets whether the full document image should be returned.
	 * @param returnFullDocumentImage if true, the result will have full document image attached
	 */
	public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
		returnFullDocumentImageNativeSet(getNativeContext(), returnFullDocumentImage);
	}

	/** Sets whether the face image should be returned.
	 * @param returnFaceImage if true, the result will have face image attached
	 */
	public void setReturnFaceImage(boolean returnFaceImage) {
		returnFaceImageNativeSet(getNativeContext(), returnFaceImage);
	}

	/**
	 * Set desired DPI of the full document image.
	 * @param fullDocumentImageDpi desired DPI of the full document image
	 */
	public void setFullDocumentImageDpi(int fullDocumentImageDpi) {
		// Validation comes before the native call, so a DPI that DpiOptions.validateDpi rejects
		// never changes the native settings.
		DpiOptions.validateDpi(fullDocumentImageDpi);
		fullDocumentImageDpiNativeSet(getNativeContext(), fullDocumentImageDpi);
	}

	@Override
	protected void destroyNativeContext(long nativeContext) {
		// Destroys the native recognizer for the handle the base class hands in.
		nativeDestruct(nativeContext);
	}

	/**
	 * Sets the extract name
	 *
	 * @param extractName whether or not to extract name
	 */
	public void setExtractName(boolean extractName) {
		extractNameNativeSet(getNativeContext(), extractName);
	}

	/**
	 * Sets the extract date of birth
	 *
	 * @param extractDateOfBirth whether or not to extract date of birth
	 */
	public void setExtractDateOfBirth(boolean extractDateOfBirth) {
		extractDateOfBirthNativeSet(getNativeContext(), extractDateOfBirth);
	}


	/**
	 * Indicates whether the recognizer should extract country of birth
	 *
	 * @param extractCountryOfBirth true if the recognizer should extract country of birth,
	 *                              false otherwise
	 */
	public void setExtractCountryOfBirth(boolean extractCountryOfBirth) {
		extractCountryOfBirthNativeSet(getNativeContext(), extractCountryOfBirth);
	}

	/**
	 * Indicates whether the recognizer should extract race
	 *
	 * @param extractRace true if the recognizer should extract race,
	 *                    false otherwise
	 */
	public void setExtractRace(boolean extractRace) {
		extractRaceNativeSet(getNativeContext(), extractRace);
	}

	/**
	 * Indicates whether the recognizer should extract sex
	 *
	 * @param extractSex true if the recognizer should extract sex,
	 *                   false otherwise
	 */
	public void setExtractSex(boolean extractSex) {
		extractSexNativeSet(getNativeContext(), extractSex);
	}

	@Override
	protected void deserialize(byte[] data) {
		// Expects bytes laid out the way nativeSerialize writes them for this recognizer type;
		// Java never reads their contents.
		nativeDeserialize(getNativeContext(), data);
	}

	@Override
	protected byte[] serialize() {
		return nativeSerialize(getNativeContext());
	}

	@Override
	public SingaporeIdFrontRecognizer clone() {
		// Copies the native state and wraps the copy, so the clone gets its own Result object
		// bound to the copy's result context.
		return new SingaporeIdFrontRecognizer(nativeCopy(getNativeContext()));
	}

	@Override
	public void consumeResultFrom(Entity entity) {
		// Consuming from itself is a no-op, so the same native context is never both source and
		// target.
		if (this == entity) {
			return;
		}
		// Rejects null as well as other types, since null is never an instance of anything, so a
		// null argument ends in IllegalArgumentException.
		if (!(entity instanceof SingaporeIdFrontRecognizer)) {
			throw new IllegalArgumentException("Parameter type has to be SingaporeIdFrontRecognizer");
		}

		// Passes this recognizer's context and the other's result context to the native side,
		// where any merging is done.
		nativeConsumeResult(getNativeContext(), entity.getResult().getNativeResultContext());
	}

	/**
	 * Class holding scan results of Singapore identity card front side.
	 * Returned by {@link SingaporeIdFrontRecognizer}
	 */
	public static final class Result extends Recognizer.Result implements FaceImageExtraResult, FaceImageResult, FullDocumentImageExtraResult, FullDocumentImageResult {

		/**
		 * Wraps a native result handle supplied by a recognizer constructor, by clone or by
		 * CREATOR; release goes through destroyNativeResultContext.
		 */
		protected Result(long nativeContext) {
			super(nativeContext);
		}

		private static native long nativeConstruct();
		private static native long nativeCopy(long nativeContext);
		private static native void nativeDestruct(long nativeContext);
		private static native void nativeDeserialize(long nativeContext, byte[] data);
		private static native byte[] nativeSerialize(long nativeContext);

		private static native String identityCardNumberNativeGet(long nativeContext);
		private static native String countryOfBirthNativeGet(long nativeContext);
		private static native String nameNativeGet(long nativeContext);
		private static native String raceNativeGet(long nativeContext);
		private static native DateResult dateOfBirthNativeGet(long nativeContext);
		private static native String sexNativeGet(long nativeContext);
		private static native long fullDocumentImageNativeGet(long nativeContext);
		private static native long faceImageNativeGet(long nativeContext);

		/**
		 * An unparcelled Result gets a standalone native result from nativeConstruct, which
		 * readFromParcel fills; it belongs to no recognizer.
		 */
		public static final Parcelable.Creator<SingaporeIdFrontRecognizer.Result> CREATOR = new Parcelable.Creator<SingaporeIdFrontRecognizer.Result>() {
			@Override
			public Result createFromParcel(Parcel in) {
				Result result = new Result(Result.nativeConstruct());
				result.readFromParcel(in);
				return result;
			}

			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}
		};

		/**
		 * Gets identity card number
		 * @return identity card number
		 */
		public String getIdentityCardNumber() {
			// Each getter queries the native result when it is called and caches nothing in Java.
			return identityCardNumberNativeGet(getNativeResultContext());
		}

		/**
		 * Gets country of birth
		 * @return country of birth
		 */
		public String getCountryOfBirth() {
			return countryOfBirthNativeGet(getNativeResultContext());
		}

		/**
		 * Gets name
		 * @return name
		 */
		public String getName() {return nameNativeGet(getNativeResultContext());}

		/**
		 * Gets race
		 * @return race
		 */
		public String getRace() {return raceNativeGet(getNativeResultContext());}

		/**
		 * Gets date of birth
		 * @return date of birth
		 */
		public DateResult getDateOfBirth() {return dateOfBirthNativeGet(getNativeResultContext());}

		/**
		 * Gets sex
		 * @return sex
		 */
		public String getSex() {return sexNativeGet(getNativeResultContext());}

		/** Gets image of full document.
		 * @return resulting full document image or null if there is none
		 */
		public Image getFullDocumentImage() {
			long nativeContext = fullDocumentImageNativeGet(getNativeResultContext());
			// Zero means the native result holds no full document image, so null is returned; any
			// other handle is wrapped by ImageBuilder together with this Result.
			if (nativeContext != 0) {
				return ImageBuilder.buildImageFromNativeContext(nativeContext, true, this);
			} else {
				return null;
			}
		}

		/** Gets face image.
		 * @return resulting face image or null if there is none
		 */
		public Image getFaceImage() {
			long nativeContext = faceImageNativeGet(getNativeResultContext());
			// Follows the same zero-means-absent rule, applied to the separate face image handle.
			if (nativeContext != 0) {
				return ImageBuilder.buildImageFromNativeContext(nativeContext, true, this);
			} else {
				return null;
			}
		}


		@Override
		protected void destroyNativeResultContext(long nativeContext) {
			nativeDestruct(nativeContext);
		}

		@Override
		protected void deserializeResult(byte[] data) {
			nativeDeserialize(getNativeResultContext(), data);
		}

		@Override
		protected byte[] serializeResult() {
			return nativeSerialize(getNativeResultContext());
		}

		@Override
		public SingaporeIdFrontRecognizer.Result clone() {
			// nativeCopy gives the copy its own native result, detached from the recognizer that
			// produced the original.
			return new Result(nativeCopy(getNativeResultContext()));
		}

		@Override
		public String toString() {
			// Returns a fixed label only; the scanned fields have to be read through the getters.
			return "Singapore Id Front Recognizer";
		}
	}
}
