/*
 * Wraps a native recognizer for the front of a Singapore driving licence behind a long handle. The
 * public constructor asks the native side for a context, hands it to the Recognizer base class,
 * and binds a Result to the result context taken from that same handle. Every setter, serialize,
 * deserialize and clone call forwards to a static native method with getNativeContext(), so the
 * options live on the native side and Java keeps no copy of them. The nested Result reads each
 * field from its native result context on every call, and it returns an image only when the native
 * side gives back a non-zero image handle. Both classes can be rebuilt from a Parcel through their
 * CREATOR fields.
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

/** Used to scan front side of Singapore driving license.
 *  Check scanned elements of the result via {@link Result}
 */
@Deprecated
public final class SingaporeDlFrontRecognizer extends Recognizer<SingaporeDlFrontRecognizer.Result> implements EntitySettings, FaceImageOptions, FaceImageDpiOptions, FaceImageExtraOptions, FullDocumentImageOptions, FullDocumentImageDpiOptions, FullDocumentImageOutputOptions, FullDocumentImageExtraOptions {

	// make sure the native library is loaded before any native call
	static {
		NativeLibraryLoader.ensureLoaded();
	}

	/** Native methods */
	private static native long nativeConstruct();
	private static native void nativeDestruct(long nativeContext);
	/**
	 * Takes this recognizer's handle and the other recognizer's result handle; consumeResultFrom
	 * checks beforehand that the second one comes from a recognizer of this same type.
	 */
	private static native void nativeConsumeResult(long nativeContext, long resultNativeContext);
	/**
	 * Returns a handle to a copy of the native state; clone wraps that handle in a second
	 * recognizer with its own Result.
	 */
	private static native long nativeCopy(long nativeContext);
	private static native void nativeDeserialize(long nativeContext, byte[] data);
	private static native byte[] nativeSerialize(long nativeContext);

	/**
	 * Each of these setters writes one flag or value straight into the native settings; this class
	 * has no Java fields for them.
	 */
	private static native void extractNameNativeSet(long nativeContext, boolean extractField);
	private static native void extractIssueDateNativeSet(long nativeContext, boolean extractField);
	private static native void extractBirthDateNativeSet(long nativeContext, boolean extractField);
	private static native void extractValidTillNativeSet(long nativeContext, boolean extractField);
	private static native void returnFullDocumentImageNativeSet(long nativeContext, boolean returnFullImage);
	private static native void returnFaceImageNativeSet(long nativeContext, boolean returnFaceImage);
	private static native void fullDocumentImageDpiNativeSet(long nativeContext, int dpi);

	/**
	 * Unparcelling allocates a new native context first, then passes both the parcel and that
	 * context to the superclass constructor.
	 */
	public static final Parcelable.Creator<SingaporeDlFrontRecognizer> CREATOR = new Parcelable.Creator<SingaporeDlFrontRecognizer>() {
		@Override
		public SingaporeDlFrontRecognizer createFromParcel(Parcel in) {
			return new SingaporeDlFrontRecognizer(in, SingaporeDlFrontRecognizer.nativeConstruct());
		}

		@Override
		public SingaporeDlFrontRecognizer[] newArray(int size) {
			return new SingaporeDlFrontRecognizer[size];
		}
	};

	/**
	 * Allocates the native recognizer that this object wraps for its whole lifetime.
	 */
	public SingaporeDlFrontRecognizer() {
		this(nativeConstruct());
	}

	private SingaporeDlFrontRecognizer(long nativeContext) {
		// The Result is bound to the result context derived from this recognizer's handle, so it
		// reads whatever the native recognizer stores there.
		super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
	}

	private SingaporeDlFrontRecognizer(Parcel parcel, long nativeContext) {
		// Binds the Result the same way as the handle constructor, and also passes the parcel to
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
		// Validation runs before the native call, so a value that DpiOptions.validateDpi rejects
		// never reaches the native settings.
		DpiOptions.validateDpi(fullDocumentImageDpi);
		fullDocumentImageDpiNativeSet(getNativeContext(), fullDocumentImageDpi);
	}

	@Override
	protected void destroyNativeContext(long nativeContext) {
		// Releases the native recognizer for the handle the base class passes in.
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
	 * Sets the extract birth date
	 *
	 * @param extractBirthDate whether or not to extract birth date
	 */
	public void setExtractBirthDate(boolean extractBirthDate) {
		extractBirthDateNativeSet(getNativeContext(), extractBirthDate);
	}


	/**
	 * Indicates whether the recognizer should extract valid till date
	 *
	 * @param extractValidTill true if the recognizer should extract valid till date,
	 *                         false otherwise
	 */
	public void setExtractValidTill(boolean extractValidTill) {
		extractValidTillNativeSet(getNativeContext(), extractValidTill);
	}

	/**
	 * Indicates whether the recognizer should extract issue date
	 *
	 * @param extractIssueDate true if the recognizer should extract issue date,
	 *                         false otherwise
	 */
	public void setExtractIssueDate(boolean extractIssueDate) {
		extractIssueDateNativeSet(getNativeContext(), extractIssueDate);
	}

	@Override
	protected void deserialize(byte[] data) {
		// Expects bytes in the layout that nativeSerialize produces for this recognizer type; Java
		// never inspects them.
		nativeDeserialize(getNativeContext(), data);
	}

	@Override
	protected byte[] serialize() {
		return nativeSerialize(getNativeContext());
	}

	@Override
	public SingaporeDlFrontRecognizer clone() {
		// Copies the native state and builds a new wrapper around the copy, so the clone and the
		// original do not share a Java Result object.
		return new SingaporeDlFrontRecognizer(nativeCopy(getNativeContext()));
	}

	@Override
	public void consumeResultFrom(Entity entity) {
		// Consuming from itself does nothing, so the same native context is never passed as both
		// source and target.
		if (this == entity) {
			return;
		}
		// A null argument also fails this check and ends in IllegalArgumentException, because null
		// is never an instance of any type.
		if (!(entity instanceof SingaporeDlFrontRecognizer)) {
			throw new IllegalArgumentException("Parameter type has to be SingaporeDlFrontRecognizer");
		}

		// Passes this recognizer's context and the other recognizer's result context; any merging
		// of the two is done natively.
		nativeConsumeResult(getNativeContext(), entity.getResult().getNativeResultContext());
	}

	/**
	 * Class holding scan results of Singapore Driving License front side.
	 * Returned by {@link SingaporeDlFrontRecognizer}
	 */
	public static final class Result extends Recognizer.Result implements FaceImageExtraResult, FaceImageResult, FullDocumentImageExtraResult, FullDocumentImageResult {

		/**
		 * Wraps an existing native result handle supplied by the recognizer constructors or by
		 * clone; it is released through destroyNativeResultContext below.
		 */
		protected Result(long nativeContext) {
			super(nativeContext);
		}

		private static native long nativeConstruct();
		private static native long nativeCopy(long nativeContext);
		private static native void nativeDestruct(long nativeContext);
		private static native void nativeDeserialize(long nativeContext, byte[] data);
		private static native byte[] nativeSerialize(long nativeContext);

		private static native String licenceNumberNativeGet(long nativeContext);
		private static native String nameNativeGet(long nativeContext);
		private static native DateResult validTillNativeGet(long nativeContext);
		private static native DateResult birthDateNativeGet(long nativeContext);
		private static native DateResult issueDateNativeGet(long nativeContext);
		private static native long fullDocumentImageNativeGet(long nativeContext);
		private static native long faceImageNativeGet(long nativeContext);

		/**
		 * Unlike a Result created by the recognizer, an unparcelled Result gets a standalone
		 * native result from nativeConstruct, which readFromParcel then fills; it is not tied to
		 * any recognizer.
		 */
		public static final Parcelable.Creator<SingaporeDlFrontRecognizer.Result> CREATOR = new Parcelable.Creator<SingaporeDlFrontRecognizer.Result>() {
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
		 * Gets driving licence number
		 * @return driving licence number
		 */
		public String getLicenceNumber() {
			// The getters cache nothing in Java, so each call reflects the native result as it is
			// at that moment.
			return licenceNumberNativeGet(getNativeResultContext());
		}

		/**
		 * Gets name
		 * @return name
		 */
		public String getName() {
			return nameNativeGet(getNativeResultContext());
		}

		/**
		 * Gets valid till date
		 * @return valid till date
		 */
		public DateResult getValidTill() {return validTillNativeGet(getNativeResultContext());}

		/**
		 * Gets birth date
		 * @return birth date
		 */
		public DateResult getBirthDate() {return birthDateNativeGet(getNativeResultContext());}

		/**
		 * Gets issue date
		 * @return issue date
		 */
		public DateResult getIssueDate() {return issueDateNativeGet(getNativeResultContext());}

		/** Gets image of full document.
		 * @return resulting full document image or null if there is none
		 */
		public Image getFullDocumentImage() {
			long nativeContext = fullDocumentImageNativeGet(getNativeResultContext());
			// Zero is the native value for "no image": it gives null, and any other handle is
			// wrapped by ImageBuilder together with this Result.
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
			// Uses the same zero check as getFullDocumentImage, but for the separate face image
			// handle.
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
		public SingaporeDlFrontRecognizer.Result clone() {
			// The copy gets its own native result through nativeCopy, so it is detached from the
			// recognizer that produced the original.
			return new Result(nativeCopy(getNativeResultContext()));
		}

		@Override
		public String toString() {
			// Returns only a fixed label, not field values; the scanned data has to be read
			// through the getters.
			return "Singapore Dl Front Recognizer";
		}
	}
}
