/*
 * Wraps a native recognizer for the back of a Singapore identity card, reached only through a long
 * handle. Construction allocates the native context, gives it to the Recognizer base class, and
 * binds a Result to the result context derived from that handle. Setters, serialization and
 * cloning all forward to static native methods keyed by getNativeContext(), so Java holds none of
 * the option values. Unlike the front-side recognizers, it offers only full-document-image
 * options, and its Result exposes text and date fields plus that one image. Both classes rebuild
 * themselves from a Parcel through their CREATOR fields.
 */
package com.microblink.entities.recognizers.blinkid.singapore;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.core.loader.NativeLibraryLoader;
import com.microblink.entities.Entity;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.capabilities.options.FullDocumentImageOptions;
import com.microblink.entities.recognizers.capabilities.options.dpi.DpiOptions;
import com.microblink.entities.recognizers.capabilities.options.dpi.FullDocumentImageDpiOptions;
import com.microblink.entities.recognizers.capabilities.options.extra.FullDocumentImageExtraOptions;
import com.microblink.entities.recognizers.capabilities.options.output.FullDocumentImageOutputOptions;
import com.microblink.entities.recognizers.capabilities.results.FullDocumentImageExtraResult;
import com.microblink.entities.recognizers.capabilities.results.FullDocumentImageResult;
import com.microblink.entities.settings.EntitySettings;
import com.microblink.image.Image;
import com.microblink.image.ImageBuilder;
import com.microblink.results.date.DateResult;

/** Used to scan back side of Singapore identity card.
 *  Check scanned elements of the result via {@link Result}
 */
@Deprecated
public final class SingaporeIdBackRecognizer extends Recognizer<SingaporeIdBackRecognizer.Result> implements EntitySettings, FullDocumentImageOptions, FullDocumentImageDpiOptions, FullDocumentImageOutputOptions, FullDocumentImageExtraOptions {

	// make sure the native library is loaded before any native call
	static {
		NativeLibraryLoader.ensureLoaded();
	}

	/** Native methods */
	private static native long nativeConstruct();
	private static native void nativeDestruct(long nativeContext);
	/**
	 * The second argument is the result handle of another recognizer of this same type, which
	 * consumeResultFrom checks before the call.
	 */
	private static native void nativeConsumeResult(long nativeContext, long resultNativeContext);
	/**
	 * Produces a handle to a copy of the native recognizer state, which clone wraps in a new Java
	 * object.
	 */
	private static native long nativeCopy(long nativeContext);
	private static native void nativeDeserialize(long nativeContext, byte[] data);
	private static native byte[] nativeSerialize(long nativeContext);

	/**
	 * Each setter forwards its flag straight to the native settings with this recognizer's handle;
	 * none of them are stored in Java.
	 */
	private static native void extractAddressNativeSet(long nativeContext, boolean extractField);
	private static native void extractAddressChangeDateNativeSet(long nativeContext, boolean extractField);
	private static native void extractBloodGroupNativeSet(long nativeContext, boolean extractField);
	private static native void extractDateOfIssueNativeSet(long nativeContext, boolean extractField);
	private static native void returnFullDocumentImageNativeSet(long nativeContext, boolean returnFullImage);
	private static native void fullDocumentImageDpiNativeSet(long nativeContext, int dpi);

	/**
	 * Allocates a fresh native context before the parcel is applied, because the parcel
	 * constructor needs a handle to bind the Result to.
	 */
	public static final Parcelable.Creator<SingaporeIdBackRecognizer> CREATOR = new Parcelable.Creator<SingaporeIdBackRecognizer>() {
		@Override
		public SingaporeIdBackRecognizer createFromParcel(Parcel in) {
			return new SingaporeIdBackRecognizer(in, SingaporeIdBackRecognizer.nativeConstruct());
		}

		@Override
		public SingaporeIdBackRecognizer[] newArray(int size) {
			return new SingaporeIdBackRecognizer[size];
		}
	};

	/**
	 * The only public constructor; it allocates the native recognizer that this object wraps.
	 */
	public SingaporeIdBackRecognizer() {
		this(nativeConstruct());
	}

	private SingaporeIdBackRecognizer(long nativeContext) {
		// Binds the Result to the result context taken from this recognizer's handle, so both
		// objects reach the same native recognizer.
		super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)));
	}

	private SingaporeIdBackRecognizer(Parcel parcel, long nativeContext) {
		// Uses the same Result binding as the handle constructor, and also passes the parcel to
		// the superclass constructor.
		super(nativeContext, new Result(Entity.nativeGetNativeResultContext(nativeContext)), parcel);
	}

	/** Sets whether the full document image should be returned.
	 * @param returnFullDocumentImage if true, the result will have full document image attached
	 */
	public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
		returnFullDocumentImageNativeSet(getNativeContext(), returnFullDocumentImage);
	}

	/**
	 * Set desired DPI of the full document image.
	 * @param fullDocumentImageDpi desired DPI of the full document image
	 */
	public void setFullDocumentImageDpi(int fullDocumentImageDpi) {
		// Checks the value first, so a DPI that DpiOptions.validateDpi rejects is never sent to
		// the native side.
		DpiOptions.validateDpi(fullDocumentImageDpi);
		fullDocumentImageDpiNativeSet(getNativeContext(), fullDocumentImageDpi);
	}

	@Override
	protected void destroyNativeContext(long nativeContext) {
		// Frees the native recognizer for the handle the base class supplies.
		nativeDestruct(nativeContext);
	}

	/**
	 * Sets the extract address
	 *
	 * @param extractAddress whether or not to extract address
	 */
	public void setExtractAddress(boolean extractAddress) {
		extractAddressNativeSet(getNativeContext(), extractAddress);
	}

	/**
	 * Sets the extract date of address change
	 *
	 * @param extractAddressChangeDate whether or not to extract date of address change
	 */
	public void setExtractAddressChangeDate(boolean extractAddressChangeDate) {
		extractAddressChangeDateNativeSet(getNativeContext(), extractAddressChangeDate);
	}

	/**
	 * Sets the extract blood group
	 *
	 * @param extractBloodGroup whether or not to extract blood group
	 */
	public void setExtractBloodGroup(boolean extractBloodGroup) {
		extractBloodGroupNativeSet(getNativeContext(), extractBloodGroup);
	}


	/**
	 * Indicates whether the recognizer should extract date of issue
	 *
	 * @param extractDateOfIssue true if the recognizer should extract date of issue,
	 *                           false otherwise
	 */
	public void setExtractDateOfIssue(boolean extractDateOfIssue) {
		extractDateOfIssueNativeSet(getNativeContext(), extractDateOfIssue);
	}

	@Override
	protected void deserialize(byte[] data) {
		// Accepts only the byte layout that nativeSerialize produces for this recognizer type.
		nativeDeserialize(getNativeContext(), data);
	}

	@Override
	protected byte[] serialize() {
		return nativeSerialize(getNativeContext());
	}

	@Override
	public SingaporeIdBackRecognizer clone() {
		// Copies the native state and builds a new wrapper around the copy, which includes a new
		// Result bound to the copy's result context.
		return new SingaporeIdBackRecognizer(nativeCopy(getNativeContext()));
	}

	@Override
	public void consumeResultFrom(Entity entity) {
		// Consuming from itself returns early, so one native context is never used as both source
		// and target.
		if (this == entity) {
			return;
		}
		// This check also rejects null, because null fails every instanceof test.
		if (!(entity instanceof SingaporeIdBackRecognizer)) {
			throw new IllegalArgumentException("Parameter type has to be SingaporeIdBackRecognizer");
		}

		// Passes this recognizer's context and the other recognizer's result context; the
		// combining itself happens natively.
		nativeConsumeResult(getNativeContext(), entity.getResult().getNativeResultContext());
	}

	/**
	 * Class holding scan results of Singapore identity card back side.
	 * Returned by {@link SingaporeIdBackRecognizer}
	 */
	public static final class Result extends Recognizer.Result implements FullDocumentImageExtraResult, FullDocumentImageResult {

		/**
		 * Wraps a native result handle given by a recognizer constructor, clone or CREATOR; it is
		 * released through destroyNativeResultContext.
		 */
		protected Result(long nativeContext) {
			super(nativeContext);
		}

		private static native long nativeConstruct();
		private static native long nativeCopy(long nativeContext);
		private static native void nativeDestruct(long nativeContext);
		private static native void nativeDeserialize(long nativeContext, byte[] data);
		private static native byte[] nativeSerialize(long nativeContext);

		private static native String cardNumberNativeGet(long nativeContext);
		private static native String addressNativeGet(long nativeContext);
		private static native DateResult addressChangeDateNativeGet(long nativeContext);
		private static native String bloodGroupNativeGet(long nativeContext);
		private static native DateResult dateOfIssueNativeGet(long nativeContext);
		private static native long fullDocumentImageNativeGet(long nativeContext);

		/**
		 * An unparcelled Result owns a standalone native result from nativeConstruct, filled by
		 * readFromParcel, and is not attached to any recognizer.
		 */
		public static final Parcelable.Creator<SingaporeIdBackRecognizer.Result> CREATOR = new Parcelable.Creator<SingaporeIdBackRecognizer.Result>() {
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
		 * Gets card number
		 * @return card number
		 */
		public String getCardNumber() {
			// Reads the native result on every call with nothing cached, so repeated calls can
			// differ if the native result changes in between.
			return cardNumberNativeGet(getNativeResultContext());
		}

		/**
		 * Gets address
		 * @return address
		 */
		public String getAddress() {
			return addressNativeGet(getNativeResultContext());
		}

		/**
		 * Gets blood group
		 * @return blood group
		 */
		@Deprecated
		public String getBloodGroup() {
			return bloodGroupNativeGet(getNativeResultContext());
		}

		/**
		 * Gets date of address change
		 * @return date of address change
		 */
		public DateResult getAddressChangeDate() {return addressChangeDateNativeGet(getNativeResultContext());}

		/**
		 * Gets date of issue
		 * @return issue date
		 */
		public DateResult getDateOfIssue() {return dateOfIssueNativeGet(getNativeResultContext());}

		/** Gets image of full document.
		 * @return resulting full document image or null if there is none
		 */
		public Image getFullDocumentImage() {
			long nativeContext = fullDocumentImageNativeGet(getNativeResultContext());
			// A zero handle stands for "no image" and yields null; a non-zero handle is wrapped by
			// ImageBuilder together with this Result.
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
		public SingaporeIdBackRecognizer.Result clone() {
			// nativeCopy gives the clone its own native result, detached from the recognizer that
			// filled the original.
			return new Result(nativeCopy(getNativeResultContext()));
		}

		@Override
		public String toString() {
			// Gives a fixed label rather than the scanned values.
			return "Singapore Id Back Recognizer";
		}
	}


}
