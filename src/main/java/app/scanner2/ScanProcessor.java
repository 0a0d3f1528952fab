/*
 * Runs one identity-document scanning session from start to finish. It builds a recognizer for the
 * configured scan type and turns each successful frame into card fields and bitmaps. It then sends
 * them through a chain of server calls and reports the outcome to the scanner callback. The host
 * calls processFrame after each recognized frame. For scan type 1, a frame can first go through an
 * optional hologram stage and an optional multi-frame stage; then front capture, optional back
 * capture, an optional server frame check and the upload chain follow. Every stage reads and
 * writes the shared cardResult, imageResults and checkResults, and the four done-flags decide
 * which stage the next frame belongs to. The upload chain always runs in this order: front image,
 * face image, back image, optional face comparison, commit, optional landmark query, finishScan.
 * setProgressView must be called before frames arrive, because most steps use progressView without
 * checking for null.
 */
package app.scanner2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import api.ApiCallback;
import app.lorvilor.BaseCardMapper;
import app.lorvilor.BlinkIdCombinedParser;
import app.lorvilor.BlinkIdMrzParser;
import app.lorvilor.DrivingLicenseMapper;
import app.lorvilor.IndonesianIdMapper;
import app.lorvilor.MrzMapper;
import app.lorvilor.MyKadTemplate;
import app.lorvilor.SingaporeDlFrontParser;
import app.lorvilor.SingaporeIdParser;
import app.lorvilor.SingaporeVisitPassRecognizer;
import app.lorvilor.SingaporeWorkPermitRecognizer;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import image.BitmapUtils;
import ui.ProgressIndicator;

import com.microblink.entities.Entity;
import com.microblink.entities.processors.imageReturn.ImageReturnProcessor;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdDocumentType;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeDlFrontRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdFrontRecognizer;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoDebugCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.EKTPConfig;
import com.valvano.reader.Model.ScanConfig.MyDLConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeDLConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeIDConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeVPConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeWPConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of a single session; initState is called only from the constructor,
 * so a new session needs a new instance.
 */
public class ScanProcessor {

    /**
     * Assigned on a background thread started by openScannerActivity.
     */
    private FaceImageProcessor preloader;
    /**
     * Optional; every use checks it for null. It receives debugImage and the accumulated debugLog
     * whenever debugMode ends the session.
     */
    private ValvanoDebugCallback debugCallback;
    /**
     * Attached through setProgressView. Only updateProgress and the two reporting methods check it
     * for null; every other step assumes it is set.
     */
    private ProgressIndicator progressView;
    /**
     * Starts as an empty object. The commit response replaces it, and finishScan and
     * commitScanResult check it for null before passing on its three similarity flags.
     */
    private JSONObject similarityResults;

    /**
     * True until the first successful hologram upload, and passed to uploadHologramOcr on every
     * call.
     */
    private boolean hologramFirst;
    /**
     * Counts successful hologram uploads. When the server returns no score, this count drives the
     * estimated progress.
     */
    private int hologramAttempts;
    /**
     * The highest estimated hologram progress so far. It only ever grows, so the bar never moves
     * back when a random offset comes out smaller.
     */
    private double hologramPercent;
    /**
     * Together with backDone, hologramDone and multiFrameDone, this flag selects the branch
     * processFrame takes. It also selects the recognizer that setupRecognizer and updateProgress
     * choose.
     */
    private boolean frontDone;
    private boolean backDone;
    private boolean hologramDone;
    private boolean multiFrameDone;

    /**
     * The latest frame passed in through setDebugImage. processFrame waits while it is null, and
     * each front attempt rotates it into rotatedFront.
     */
    private Bitmap debugImage = null;
    /**
     * debugImage rotated by 90 degrees. It is sent next to the front image in
     * checkSingleFrameResults.
     */
    private Bitmap rotatedFront = null;

    /**
     * Grows by one line per server error that carries a '|' separated detail part. It is handed to
     * debugCallback only in debug mode.
     */
    private String debugLog = "";
    /**
     * A non-fatal warning that travels into the final result; empty means no warning. finishScan
     * uses it in place of the generic 309 message when the document number is missing.
     */
    private String errorMessage = "";
    /**
     * The middle '|' segment of a 418 error response, taken apart in the two frame-check
     * callbacks.
     */
    private String tamperCode;

    /**
     * True only when OCR-material or label checks are enabled. For scan type 1 it adds the server
     * single-frame check and starts the upload chain at the face image.
     */
    private boolean checkOcr;
    private CardConfig config;
    /**
     * Swapped by setupRecognizer and createRecognizer whenever the stage changes. getRecognizer
     * returns whichever instance is current.
     */
    private Recognizer recognizer;
    /**
     * The template-based mapper for scan types 1, 7 and 8 when they do not use the default
     * configuration. collectFrontImage, collectBackImage and processHologram cast it to the
     * concrete type they expect.
     */
    private BaseCardMapper scanner;
    /**
     * Check flags stored as the strings "true", "false" or "NA". They are merged with the server
     * check responses and sent with every commit.
     */
    private JSONObject checkResults;
    /**
     * Holds values of mixed types: Bitmaps under idFrontImage, idFaceImage and idBackImage, and
     * server reference ids under refFrontID, refFace and refBackID. The callbacks receive the
     * whole object.
     */
    private JSONObject imageResults;
    private XCardResult cardResult;
    /**
     * Filled by the landmark query and passed to the callback when the session finishes.
     */
    private JSONObject landmarkInfo;
    private ValvanoScannerCallback scannerCallback;

    /**
     * Frames collected by processMultiFrame: the front images are rotated, the back images are
     * not. Both lists always grow together, one entry per accepted frame.
     */
    private ArrayList<Bitmap> frontBitmaps;
    private ArrayList<Bitmap> backBitmaps;
    /**
     * Built as 1..maxFrames. Only its size is used, as the number of frames to collect before the
     * multi-frame upload.
     */
    private ArrayList<Integer> frameIndexes;

    /**
     * Order matters here. initState resets checkOcr to false, so checkOcr is computed after it.
     * setupRecognizer runs last because it reads the stage flags that initState has just cleared.
     * progressView is still null at this point, so updateProgress does nothing until a view is
     * attached.
     */
    public ScanProcessor(CardConfig config, ValvanoScannerCallback callback) {
        this.config = config;
        this.scannerCallback = callback;
        initState();
        this.checkOcr = this.config.isCheckOCRMaterial() || this.config.isLabelCheckOCRDetection();
        updateProgress();
        setupRecognizer();
    }

    /**
     * Builds the filter handed to the recognizers in setupRecognizer. A null type makes it reject
     * every class. A null country skips the country test.
     */
    private ClassFilter createClassFilter(final Type type, final Country country) {
        return new ClassFilter() {
            @Override
            public boolean classFilter(ClassInfo classInfo) {
                boolean valid;
                Log.d("ScannerV2Processor", "classFilter: CardType: " + type + " | CountryType: " + country);
                // Worked case: with type ID and country JORDAN, a class whose getType() is ID but
                // whose getCountry() differs fails at the second test. With a null country, the getType()
                // match alone decides.
                valid = type != null && classInfo.getType() == type;
                if (valid && country != null) {
                    valid = classInfo.getCountry() == country;
                }
                return valid;           // Return true if you want to accept the result
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        };
    }

    /**
     * Reads the default-configuration front result for the current scan type. It maps the fields
     * into cardResult and stores the front and face bitmaps. It returns false when the result is
     * not Valid or its class does not match, so processFrame retries the front. Types 1 and 2
     * return whether the mapped document number is valid. Unlisted types always return false. An
     * exception is reported as failure 310 and also returns false.
     */
    private boolean collectDefaultFront(Activity activity) {
        try {

            // get scanner result
            Entity re = recognizer;
            // Grabber-wrapped recognizers are read through getWrappedRecognizer() rather than through the wrapper
            // itself. The bare Singapore recognizers of types 6 and 9 are read directly.
            if (recognizer instanceof SuccessFrameGrabberRecognizer) {
                re = ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer();
            }

            switch (config.getScanType()) {
                case 10: { // Indonesian e-KTP
                    BlinkIdRecognizer.Result result = ((BlinkIdRecognizer.Result) re.getResult().clone());

                    if (result.getResultState() != Recognizer.Result.State.Valid ||
                            result.getClassInfo().getType() != Type.ID ||
                            result.getClassInfo().getCountry() != Country.INDONESIA) return false;

                    IndonesianIdMapper.mapIndonesianId(cardResult, result);

                    if (result.getFullDocumentImage() != null) {
                        // Only some types resize the front image: 1344 by 848 when high-res,
                        // otherwise 840 by 530. Other types store the bitmap as the recognizer
                        // returned it.
                        Bitmap bitmap = BitmapUtils.resize(result.getFullDocumentImage().convertToBitmap(), config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                        imageResults.put("idFrontImage", bitmap);
                    }
                }
                break;
                case 14: { // Jordan ID
                    BlinkIdCombinedRecognizer.Result result = ((BlinkIdCombinedRecognizer.Result) re.getResult().clone());

                    // The type 14 front result is accepted without checking the Valid state,
                    // unlike its back side.
                    if (result.getClassInfo().getType() != Type.ID || result.getClassInfo().getCountry() != Country.JORDAN) {
                        return false;
                    }

                    MrzMapper.fillJordanId(cardResult, result);

                    if (result.getFullDocumentFrontImage() != null) {
                        Bitmap bitmap = result.getFullDocumentFrontImage().convertToBitmap();
                        imageResults.put("idFrontImage", bitmap);
                    }

                    if (result.getFaceImage() != null) {
                        Bitmap bitmap = result.getFaceImage().convertToBitmap();
                        imageResults.put("idFaceImage", bitmap);
                    }
                }
                break;
                case 4: { // Malaysian driving licence
                    BlinkIdRecognizer.Result result = ((BlinkIdRecognizer.Result) re.getResult().clone());

                    if (result.getResultState() != Recognizer.Result.State.Valid ||
                            result.getClassInfo().getType() != Type.DL ||
                            result.getClassInfo().getCountry() != Country.MALAYSIA) return false;

                    DrivingLicenseMapper.fillFromDrivingLicense(cardResult, result);

                    if (result.getFullDocumentImage() != null) {
                        Bitmap bitmap = result.getFullDocumentImage().convertToBitmap();
                        imageResults.put("idFrontImage", bitmap);
                    }

                    if (result.getFaceImage() != null) {
                        Bitmap bitmap = result.getFaceImage().convertToBitmap();
                        imageResults.put("idFaceImage", bitmap);
                    }
                }
                break;
                case 0: { // passport
                    BlinkIdRecognizer.Result result = ((BlinkIdRecognizer.Result) re.getResult().clone());

                    // Passport results must also pass a third test, comparing result.getMrzResult().getDocumentType() with
                    // MRTD_TYPE_PASSPORT, on top of the class type.
                    if (result.getResultState() != Recognizer.Result.State.Valid ||
                            result.getClassInfo().getType() != Type.PASSPORT ||
                            result.getMrzResult().getDocumentType() != MrtdDocumentType.MRTD_TYPE_PASSPORT)
                        return false;

                    BlinkIdMrzParser.fillMrzFields(cardResult, result);

                    if (result.getFullDocumentImage() != null) {
                        Bitmap bitmap = result.getFullDocumentImage().convertToBitmap();
                        imageResults.put("idFrontImage", bitmap);
                    }

                    if (result.getFaceImage() != null) {
                        Bitmap bitmap = result.getFaceImage().convertToBitmap();
                        imageResults.put("idFaceImage", bitmap);
                    }
                }
                break;
                case 1: { // MyKad
                    BlinkIdCombinedRecognizer.Result result = ((BlinkIdCombinedRecognizer.Result) re.getResult().clone());

                    // Type 1 front has no Valid-state test here. Whether the attempt is accepted
                    // rests on the document number check at the end of this case.
                    if (result.getClassInfo().getType() != Type.MyKad ||
                            result.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    MyKadTemplate.fillFromViz(cardResult, result.getFrontVizResult());

                    // The face image is stored only when a front image exists, so a frame without
                    // a front image leaves both keys unset.
                    if (result.getFullDocumentFrontImage() != null && result.getFullDocumentFrontImage().convertToBitmap() != null) {
                        Bitmap frontImage = result.getFullDocumentFrontImage().convertToBitmap();
                        imageResults.put("idFrontImage", frontImage);

                        if (result.getFaceImage() != null && result.getFaceImage().convertToBitmap() != null) {
                            Bitmap faceImage = result.getFaceImage().convertToBitmap();
                            // face image too small: cut the face from the front image instead
                            if (faceImage.getWidth() < 180 || faceImage.getHeight() < 250) {
                                faceImage = BitmapUtils.cropRegion(frontImage, 0.65, 0.18, 0.32, 0.7);
                            }
                            imageResults.put("idFaceImage", faceImage);
                        }
                    }

                    // Returns here instead of breaking, so the result reflects the document number
                    // and not the fixed true at the end.
                    return BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                }
                case 2: { // MyTentera
                    BlinkIdCombinedRecognizer.Result result = ((BlinkIdCombinedRecognizer.Result) re.getResult().clone());

                    if (result.getClassInfo().getType() != Type.MyTentera ||
                            result.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    BlinkIdCombinedParser.fillFrontFields(cardResult, result);

                    if (result.getFullDocumentFrontImage() != null) {
                        Bitmap bitmap = result.getFullDocumentFrontImage().convertToBitmap();
                        imageResults.put("idFrontImage", bitmap);
                    }

                    if (result.getFaceImage() != null) {
                        Bitmap bitmap = result.getFaceImage().convertToBitmap();
                        imageResults.put("idFaceImage", bitmap);
                    }

                    return BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                }
                case 6: { // Singapore ID
                    SingaporeIdFrontRecognizer.Result result = (SingaporeIdFrontRecognizer.Result) re.getResult().clone();

                    if (result.getResultState() != Recognizer.Result.State.Valid) {
                        return false;
                    }

                    SingaporeIdParser.fillSideFields(cardResult, result, false);

                    if (result.getFullDocumentImage() != null) {
                        Bitmap bitmap = result.getFullDocumentImage().convertToBitmap();
                        bitmap = BitmapUtils.resize(
                                bitmap,
                                config.isHighRes() ? 1344 : 840,
                                config.isHighRes() ? 848 : 530
                        );

                        imageResults.put("idFrontImage", bitmap);
                    }

                    if (result.getFaceImage() != null) {
                        Bitmap bitmap = result.getFaceImage().convertToBitmap();
                        imageResults.put("idFaceImage", bitmap);
                    }
                }
                break;
                case 9: { // Singapore driving licence
                    SingaporeDlFrontRecognizer.Result result = (SingaporeDlFrontRecognizer.Result) re.getResult().clone();

                    if (result.getResultState() != Recognizer.Result.State.Valid) {
                        return false;
                    }

                    SingaporeDlFrontParser.fillFields(cardResult, result);

                    if (result.getFullDocumentImage() != null) {
                        Bitmap bitmap = result.getFullDocumentImage().convertToBitmap();
                        bitmap = BitmapUtils.resize(
                                bitmap,
                                config.isHighRes() ? 1344 : 840,
                                config.isHighRes() ? 848 : 530
                        );

                        imageResults.put("idFrontImage", bitmap);
                    }

                    if (result.getFaceImage() != null) {
                        Bitmap bitmap = result.getFaceImage().convertToBitmap();
                        imageResults.put("idFaceImage", bitmap);
                    }
                }
                break;
                // Unlisted scan types never mark the front as done in default mode.
                default:
                    return false;
            }
        } catch (Exception e) {
            Log.w("ScannerV2Processor", "getDefaultFrontRecognizerResult: Unable to query results from Scanner.", e);
            reportFailure(activity, "310-Unable to process Scanning Results from SDKs.");
            return false;
        }
        return true;
    }

    /**
     * The back-side counterpart of collectDefaultFront, for types 14, 2, 1 and 6 only. Every case
     * requires the Valid state and, where a class is present, a matching type and country. It
     * stores only idBackImage, and processFrame checks that key next.
     */
    private boolean collectDefaultBack(Activity activity) {
        try {

            // get scanner result
            Entity re = recognizer;
            if (recognizer instanceof SuccessFrameGrabberRecognizer) {
                re = ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer();
            }

            switch (config.getScanType()) {
                case 14: { // Jordan ID
                    BlinkIdCombinedRecognizer.Result result = ((BlinkIdCombinedRecognizer.Result) re.getResult().clone());

                    if (result.getResultState() != Recognizer.Result.State.Valid ||
                            result.getClassInfo().getType() != Type.ID ||
                            result.getClassInfo().getCountry() != Country.JORDAN) return false;

                    MrzMapper.fillFromMrz(cardResult, result);

                    if (result.getFullDocumentBackImage() != null) {
                        Bitmap bitmap = result.getFullDocumentBackImage().convertToBitmap();
                        imageResults.put("idBackImage", bitmap);
                    }
                }
                break;
                case 2: { // MyTentera
                    BlinkIdCombinedRecognizer.Result result = ((BlinkIdCombinedRecognizer.Result) re.getResult().clone());

                    if (result.getResultState() != Recognizer.Result.State.Valid ||
                            result.getClassInfo().getType() != Type.MyTentera ||
                            result.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    BlinkIdCombinedParser.fillBackFields(cardResult, result);

                    if (result.getFullDocumentBackImage() != null) {
                        Bitmap bitmap = result.getFullDocumentBackImage().convertToBitmap();
                        imageResults.put("idBackImage", bitmap);
                    }
                }
                break;
                case 1: { // MyKad
                    BlinkIdCombinedRecognizer.Result result = ((BlinkIdCombinedRecognizer.Result) re.getResult().clone());

                    if (result.getResultState() != Recognizer.Result.State.Valid ||
                            result.getClassInfo().getType() != Type.MyKad ||
                            result.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    // The type 1 back fields come from result.getBackVizResult(), unlike the front, which
                    // used result.getFrontVizResult().
                    MyKadTemplate.fillBackSide(cardResult, result.getBackVizResult());

                    if (result.getFullDocumentBackImage() != null) {
                        Bitmap bitmap = result.getFullDocumentBackImage().convertToBitmap();
                        imageResults.put("idBackImage", bitmap);
                    }
                }
                break;
                case 6: { // Singapore ID
                    SingaporeIdBackRecognizer.Result result = (SingaporeIdBackRecognizer.Result) re.getResult().clone();

                    if (result.getResultState() != Recognizer.Result.State.Valid) {
                        return false;
                    }

                    // The same parser as the front, called with true where the front call passed
                    // false.
                    SingaporeIdParser.fillSideFields(cardResult, result, true);

                    if (result.getFullDocumentImage() != null) {
                        Bitmap bitmap = result.getFullDocumentImage().convertToBitmap();
                        bitmap = BitmapUtils.resize(
                                bitmap,
                                config.isHighRes() ? 1344 : 840,
                                config.isHighRes() ? 848 : 530
                        );

                        imageResults.put("idBackImage", bitmap);
                    }
                }
                break;
                default:
                    return false;
            }
        } catch (Exception e) {
            Log.w("ScannerV2Processor", "getDefaultBackRecognizerResult: Unable to query results from Scanner.", e);
            reportFailure(activity, "310-Unable to process Scanning Results from SDKs.");
            return false;
        }
        return true;
    }

    /**
     * Template path for types 1, 8 and 7. The template fills cardResult from the front side
     * (isBack false). Then the document entity's image is resized and stored, and the face entity's image is
     * stored as it is. Every path, including the catch, returns true, so processFrame decides
     * success by whether idFrontImage was stored.
     */
    private boolean collectFrontImage(Activity activity) {
        try {
            Entity entity;
            switch (config.getScanType()) {
                case 1: // MyKad
                    ((MyKadTemplate) scanner).fillCardData(cardResult, false);
                    entity = ((MyKadTemplate) scanner).getFullFrameProcessor();

                    if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() != null) {
                        Bitmap frontImage = ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap();
                        frontImage = BitmapUtils.resize(
                                frontImage,
                                config.isHighRes() ? 1344 : 840,
                                config.isHighRes() ? 848 : 530
                        );

                        imageResults.put("idFrontImage", frontImage);
                    }

                    entity = ((MyKadTemplate) scanner).getPortraitProcessor();
                    // Returns early when there is no face image; the front image stored above is
                    // kept.
                    if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() == null) return true;
                    imageResults.put("idFaceImage", ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap());
                    break;
                case 8: // Singapore visit pass
                    ((SingaporeVisitPassRecognizer) scanner).fillResult(cardResult, false);

                    entity = ((SingaporeVisitPassRecognizer) scanner).getFrontImageProcessor();
                    if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() != null) {
                        Bitmap frontImage = ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap();
                        frontImage = BitmapUtils.resize(
                                frontImage,
                                config.isHighRes() ? 1344 : 840,
                                config.isHighRes() ? 848 : 530
                        );

                        imageResults.put("idFrontImage", frontImage);
                    }

                    entity = ((SingaporeVisitPassRecognizer) scanner).getBackImageProcessor();
                    if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() == null) return true;
                    imageResults.put("idFaceImage", ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap());
                    break;
                case 7: // Singapore work permit
                    ((SingaporeWorkPermitRecognizer) scanner).populateResult(cardResult, false);

                    entity = ((SingaporeWorkPermitRecognizer) scanner).getFrontImageProcessor();
                    if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() != null) {
                        Bitmap frontImage = ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap();
                        frontImage = BitmapUtils.resize(
                                frontImage,
                                config.isHighRes() ? 1344 : 840,
                                config.isHighRes() ? 848 : 530
                        );

                        imageResults.put("idFrontImage", frontImage);
                    }

                    entity = ((SingaporeWorkPermitRecognizer) scanner).getBackImageProcessor();
                    if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() == null) return true;
                    imageResults.put("idFaceImage", ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap());
                    break;
            }
        } catch (Exception e) {
            Log.w("ScannerV2Processor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            reportFailure(activity, "310-Unable to process Scanning Results from SDKs.");
        }
        return true;
    }

    /**
     * Template path for the back side: the template fills with isBack true. Type 1 stores the back
     * bitmap at its captured size, while types 8 and 7 resize it the same way the front is
     * resized. As with the front path, every path returns true, and the caller looks for
     * idBackImage.
     */
    private boolean collectBackImage(Activity activity) {
        try {
            Bitmap bitmap;
            switch (config.getScanType()) {
                case 1: { // MyKad
                    ((MyKadTemplate) scanner).fillCardData(cardResult, true);
                    Entity bw = ((MyKadTemplate) scanner).getFullFrameProcessor();

                    // A missing back image returns true without storing anything. processFrame
                    // then treats the attempt as failed because the key is absent.
                    if (((ImageReturnProcessor.Result) bw.getResult()).getRawImage() == null) return true;

                    bitmap = ((ImageReturnProcessor.Result) bw.getResult()).getRawImage().convertToBitmap();
                    imageResults.put("idBackImage", bitmap);
                }
                break;
                case 8: { // Singapore visit pass
                    ((SingaporeVisitPassRecognizer) scanner).fillResult(cardResult, true);
                    Entity bw = ((SingaporeVisitPassRecognizer) scanner).getFrontImageProcessor();
                    if (((ImageReturnProcessor.Result) bw.getResult()).getRawImage() == null) return true;

                    bitmap = ((ImageReturnProcessor.Result) bw.getResult()).getRawImage().convertToBitmap();
                    bitmap = BitmapUtils.resize(
                            bitmap,
                            config.isHighRes() ? 1344 : 840,
                            config.isHighRes() ? 848 : 530
                    );
                    imageResults.put("idBackImage", bitmap);
                }
                break;
                case 7: { // Singapore work permit
                    ((SingaporeWorkPermitRecognizer) scanner).populateResult(cardResult, true);
                    Entity bw = ((SingaporeWorkPermitRecognizer) scanner).getFrontImageProcessor();
                    if (((ImageReturnProcessor.Result) bw.getResult()).getRawImage() == null) return true;

                    bitmap = ((ImageReturnProcessor.Result) bw.getResult()).getRawImage().convertToBitmap();
                    bitmap = BitmapUtils.resize(
                            bitmap,
                            config.isHighRes() ? 1344 : 840,
                            config.isHighRes() ? 848 : 530
                    );
                    imageResults.put("idBackImage", bitmap);
                }
                break;
            }
        } catch (Exception e) {
            Log.w("ScannerV2Processor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            reportFailure(activity, "310-Unable to process Scanning Results from SDKs.");
        }
        return true;
    }

    /**
     * Used only after the hologram stage passes. It saves the current results with the hologram
     * flag set, keeps a non-empty reference id, and then calls restartScan to move on to the
     * multi-frame or OCR stages.
     */
    private void commitResult(Activity activity) {
        LoadingDialog.show(activity);

        ScannerApiClient.create(activity).saveCardDataWithImages(checkResults, cardResult, config, AppConfig.onBoardingId, true, new ApiCallback() {
            @Override
            public void onSuccess(String refId, JSONObject details, JSONObject landmarkInfo) {
                LoadingDialog.dismiss();
                // An empty refId leaves any earlier AppConfig.refId and refIdReady unchanged.
                if (!refId.isEmpty()) {
                    AppConfig.refId = refId;
                    AppConfig.resultCommitted = true;
                }
                restartScan();
            }

            @Override
            public void onError(String err) {
                LoadingDialog.dismiss();
                // Server errors use '|' as separator: the first part is the user message and the
                // second goes to debugLog.
                String[] errors = err.split("\\|");
                if (errors.length > 1) {
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);
                }
                reportFailure(activity, "311-Unable to commit Scanner Result to Server.\n" + errors[0]);
            }
        });
    }

    /**
     * Sends the front image and rotatedFront to the server frame check; scan type is always sent
     * as 1. On success the returned checks are merged in and startScan begins the upload chain. A
     * 418 tamper report is still committed, so the result is recorded with the warning. Any other
     * error ends the session with 603.
     */
    private void checkSingleFrameResults(Activity activity) {
        LoadingDialog.show(activity);
        int scanType = 1;

        ScannerApiClient.create(activity).uploadCountedBitmaps(
                (Bitmap) imageResults.opt("idFrontImage"),
                rotatedFront, scanType, config, false, new ApiCallback() {
                    @Override
                    public void onSuccess(String refId, JSONObject checkResults) {
                        LoadingDialog.dismiss();

                        AppConfig.refId = refId;

                        try {
                            ScanProcessor.this.checkResults = BitmapUtils.mergeJson(ScanProcessor.this.checkResults, checkResults);
                        } catch (JSONException e) {
                            // Unable to read Frame Check Result
                            e.printStackTrace();
                        }

                        startScan(activity);
                    }

                    @Override
                    public void onError(String err) {
                        LoadingDialog.dismiss();
                        if (err.contains("418-Scanner report high probability of tampered MyKad being detected.")) {
                            // Trace for an error "418-...|A|{json}": the first cut leaves
                            // "A|{json}", tamperCode becomes "A", and the second cut leaves
                            // "{json}", which is read for ref_id.
                            err = err.substring(err.indexOf("|") + 1);
                            tamperCode = err.substring(0, err.indexOf("|"));
                            err = err.substring(err.indexOf("|") + 1);
                            try {
                                JSONObject errorDetails = new JSONObject(err);
                                AppConfig.refId = errorDetails.optString("ref_id");
                            } catch (JSONException ignored) {
                                // Unable to load Checks results
                            }
                            errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                            commitScanResult(activity);
                        } else {
                            // For other errors the last '|' segment, not the second, is added to
                            // debugLog.
                            String[] errors = err.split("\\|");
                            if (errors.length > 1) {
                                debugLog = String.format("%s\n%s", debugLog, errors[errors.length - 1]);
                            }
                            reportFailure(activity, "603-Single frame Scanner Fail\n" + errors[0]);
                        }
                    }
                });
    }

    /**
     * Uploads the collected back and front frame lists for the version check. The error code
     * returned decides the outcome: the session is rejected, a warning is stored in errorMessage,
     * or the check passes and restartScan moves on to front capture. The 418 tamper handling
     * follows checkSingleFrameResults.
     */
    private void checkMultiFrameResults(Activity activity) {
        LoadingDialog.show(activity);

        // check MyKad Version

        int scanType = 1;
        ScannerApiClient.create(activity).uploadBitmapLists(backBitmaps, frontBitmaps, scanType, config, false, new ApiCallback() {
            @Override
            public void onSuccess(String imgType, int errorCode, JSONObject refId, HashMap<Integer, Boolean> origin, HologramScore hologramScore) {
                LoadingDialog.dismiss();

                AppConfig.refId = refId.optString("ref_id");

                MyKadConfig cfg = (MyKadConfig) config;

                // Worked cases: with reject and warn both set, code 1 only stores the 4102
                // warning, because warn wins here. Code 3 with both set is rejected with 4107,
                // because reject is tested first for that code. Codes 4 and 5 always reject,
                // whatever the flags.
                if (cfg.isRejectOldIC() || cfg.isWarnOldIC()) {
                    if (errorCode == 1 && !cfg.isWarnOldIC()) {
                        // reportResult commits with the message as a warning if the front is
                        // already done, and otherwise ends the session at once.
                        reportResult(activity, "4102-MyKad Version Checks show high probability of Old MyKad being detected.");
                        return;
                    } else if (errorCode == 1 && cfg.isWarnOldIC()) {
                        errorMessage = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                    }
                }

                if (errorCode == 3 && cfg.isRejectOldIC()) {
                    reportResult(activity, "4107-MyKad Version Checks show high probability of MyPOCA being detected.");
                    return;
                } else if (errorCode == 3 && cfg.isWarnOldIC()) {
                    errorMessage = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                }
                if (errorCode == 4) {
                    reportResult(activity, "4108-MyKad Version Checks show high probability of MyPR being detected.");
                    return;
                }
                if (errorCode == 5) {
                    reportResult(activity, "4109-MyKad Version Checks show high probability of MyKas being detected.");
                    return;
                }
                // No blocking code was returned. restartScan marks both pre-stages done and
                // switches to the front recognizer.
                restartScan();
            }

            @Override
            public void onError(String err) {
                LoadingDialog.dismiss();

                if (err.contains("418-Scanner report high probability of tampered MyKad being detected.")) {
                    err = err.substring(err.indexOf("|") + 1);
                    tamperCode = err.substring(0, err.indexOf("|"));
                    err = err.substring(err.indexOf("|") + 1);
                    try {
                        JSONObject errorDetails = new JSONObject(err);
                        AppConfig.refId = errorDetails.optString("ref_id");
                    } catch (JSONException ignored) {
                    }
                    errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                    commitScanResult(activity);
                } else {
                    String[] errors = err.split("\\|");
                    if (errors.length > 1) {
                        debugLog = String.format("%s\n%s", debugLog, errors[errors.length - 1]);
                    }
                    reportFailure(activity, "602-Multi frames Scanner Fail\n" + errors[0]);
                }
            }
        });
    }

    /**
     * Handles one multi-frame stage frame. The mapped document number and front name are copied
     * into cardResult, and the two bitmaps are added only when both exist and the class is type 1
     * from MALAYSIA. Progress is the number of collected frames divided by AppConfig.multiFrameCount.
     * Example: with maxFrames 5, the third accepted frame shows 0.6, and the fifth triggers
     * checkMultiFrameResults instead of resuming scanning.
     */
    private void processMultiFrame(Activity activity) {

        // get scanner result
        XCardResult result = new XCardResult();
        SuccessFrameGrabberRecognizer grabber = ((SuccessFrameGrabberRecognizer) recognizer);
        BlinkIdRecognizer.Result r = (BlinkIdRecognizer.Result) grabber.getWrappedRecognizer().getResult().clone();

        Bitmap frontImage = null;
        Bitmap backImage = null;

        if (r.getClassInfo().getType() == Type.MyKad && r.getClassInfo().getCountry() == Country.MALAYSIA) {
            // Fields are mapped into a scratch result first, so only the document number and front
            // name reach cardResult.
            MyKadTemplate.fillFromBlinkId(result, r);

            cardResult.mDocumentNumber = result.mDocumentNumber;
            cardResult.setFrontName(result.mFrontName);

            // collect image
            if (grabber.getResult().getSuccessFrame() != null && r.getFullDocumentImage() != null) {
                frontImage = grabber.getResult().getSuccessFrame().convertToBitmap();
                backImage = r.getFullDocumentImage().convertToBitmap();
            }

            if (frontImage != null && backImage != null) {
                // Only the front frame is rotated by 90 degrees before it is queued; the back
                // frame keeps its orientation.
                frontImage = BitmapUtils.rotate(frontImage, 90.0F);
                frontBitmaps.add(frontImage);
                backBitmaps.add(backImage);
            }
        }

        // Once more frames than expected have been collected, the progress update and the upload
        // are skipped, and the scan simply resumes.
        if (backBitmaps.size() <= frameIndexes.size()) {
            progressView.setProgress(backBitmaps.size() * (1.0 / AppConfig.multiFrameCount));
            if (backBitmaps.size() == frameIndexes.size()) {
                // submit to server for check
                checkMultiFrameResults(activity);
                return;
            }
        }

        progressView.resumeScanning(true);
    }

    /**
     * Handles one hologram-stage frame for scan type 1. It needs both a front and a back bitmap.
     * The back bitmap goes to the hologram OCR endpoint, while the rotated front is uploaded as a
     * debug image only when saveDebugImages is set. A passing score commits and advances the
     * stage. Any other score updates progress and resumes scanning. Error codes 406, 418 and 420
     * are committed as warnings.
     */
    private void processHologram(Activity activity) {

        Log.w("ScannerV2Processor", "processHologramBitmap is running");

        // get scanner result
        XCardResult result = new XCardResult();
        Bitmap backImage = null;
        Bitmap frontImage = null;

        if (config.getScanType() == 1) {
            // The hologram stage's grabber (built in either configuration) gives the images.
            // Otherwise only the back bitmap is taken, from the template's document entity.
            boolean scanDefaultConfig = ((MyKadConfig) config).isScanDefaultConfig() || recognizer instanceof SuccessFrameGrabberRecognizer;
            if (scanDefaultConfig) {
                SuccessFrameGrabberRecognizer grabber = ((SuccessFrameGrabberRecognizer) recognizer);
                BlinkIdRecognizer.Result r = (BlinkIdRecognizer.Result) grabber.getWrappedRecognizer().getResult().clone();

                MyKadTemplate.fillFromBlinkId(result, r);

                cardResult.mDocumentNumber = result.mDocumentNumber;
                cardResult.setFrontName(result.mFrontName);

                // collect image
                if (grabber.getResult().getSuccessFrame() != null) {
                    frontImage = grabber.getResult().getSuccessFrame().convertToBitmap();
                }

                if (r.getFullDocumentImage() != null) {
                    backImage = r.getFullDocumentImage().convertToBitmap();
                }
            } else {
                Entity entity = ((MyKadTemplate) scanner).getFullFrameProcessor();
                if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() != null) {
                    backImage = ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap();
                }
            }
        }

        // When either bitmap is missing the frame is dropped and scanning resumes; see the else
        // branch at the end.
        if (backImage != null && frontImage != null) {
            if (AppConfig.collectImage) {
                final Bitmap rotatedBitmap = BitmapUtils.rotate(frontImage, 90.0F);
                // The debug upload is posted to the main looper and runs independently of the
                // hologram upload below. Its failures are only logged.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ValvanoImage scanImage = new ValvanoImage();
                        scanImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
                        scanImage.fileType = 11;
                        scanImage.onBoardingID = AppConfig.onBoardingId;
                        scanImage.fileString = BitmapUtils.encodeBitmap(rotatedBitmap, AppConfig.hologramImageQuality);
                        ScannerApiClient.create(activity).createImage(scanImage, new ApiCallback() {
                            @Override
                            public void onError(String err) {
                                Log.e("ScannerV2Processor", "processHologramBitmap: Create Image -> " + err);

                            }
                        });
                    }
                });
            }
            ScannerApiClient.create(activity).uploadHologramDetail(backImage, result, config, hologramFirst, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject checkResults, HologramScore hologramScore) {
                    // hologramFirst is cleared only after a successful upload, so failed calls
                    // keep sending true.
                    hologramFirst = false;
                    hologramAttempts += 1;
                    try {
                        ScanProcessor.this.checkResults = BitmapUtils.mergeJson(ScanProcessor.this.checkResults, checkResults);
                        // HologramPass is written after the merge, so this client-side value
                        // overrides whatever the server returned under that key.
                        ScanProcessor.this.checkResults.put("HologramPass", hologramScore != null && hologramScore.labelOverallPass ? "true" : "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (hologramScore != null) {
                        // Server percentages above 1 are clamped, so 1.2 shows as 1.0.
                        if (hologramScore.labelOverallPercent > hologramPercent)
                            progressView.setProgress(hologramScore.labelOverallPercent > 1 ? 1 : hologramScore.labelOverallPercent);

                        if (hologramScore.labelOverallPass) {
                            // move to next scan with ocr enabled
                            progressView.setProgress(1.0);
                            // commitResult saves and then calls restartScan, which marks the
                            // hologram stage done.
                            commitResult(activity);
                            return;
                        }
                    } else {
                        // set imaginary progress when hologram processor score is not working
                        double p = hologramAttempts * 0.15 + ((new Random().nextInt(50) / 1000.0));
                        if (p > hologramPercent) hologramPercent = p;
                        progressView.setProgress(Math.min(hologramPercent, 0.75));
                    }
                    progressView.resumeScanning(true);
                }

                @Override
                public void onError(String err) {
                    String[] errors = err.split("\\|");
                    if (errors.length > 1) {
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);
                    }
                    // These three codes are committed while hologramDone is still false, so
                    // commitScanResult sends them with the hologram flag set. Any other error ends
                    // the session with 4101.
                    if (errors[0].contains("406-Hologram Server have detected possible different MyKad submitted for this Session.")) {
                        errorMessage = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
                        commitScanResult(activity);
                    } else if (errors[0].contains("418-Scanner report high probability of tampered MyKad being detected.")) {
                        errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                        commitScanResult(activity);
                    } else if (errors[0].contains("420-Scanner report high probability of labelled MyKad being detected.")) {
                        errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";
                        commitScanResult(activity);
                    } else {
                        reportFailure(activity, "4101-Error Processing Hologram Image.\n" + errors[0]);
                    }
                }
            });
        } else {
            progressView.resumeScanning(true);
        }
    }

    /**
     * The entry point for each recognized frame. The stages are checked in a fixed order:
     * hologram, multi-frame, the wait for a debug frame, front, then back. Each stage either
     * returns after resuming the scan or falls through. A frame reaches the final step only when
     * the front has just succeeded without front-back scanning, or when the back has succeeded.
     */
    public void processFrame(Activity activity) {

        // check for hologram
        if (!hologramDone && config.isCheckHologram() && config.getScanType() == 1) {
            boolean isHologramPass = AppConfig.getInstance(activity).getBoolean("valvano_hologram_status");

            if (isHologramPass) {
                processHologram(activity);
            } else {
                // skip the hologram step
                restartScan();
            }
            return;
        }

        // multi frames
        if (!multiFrameDone && config.isMultiFrameChecks() && config.getScanType() == 1) {
            processMultiFrame(activity);
            return;
        }

        // check frame image
        if (debugImage == null) {
            progressView.resumeScanning(false);
            return;
        }

        // check recognition result
        boolean isResultValid;
        // The front branch runs while neither side is done. The back branch below requires
        // front-back scanning, so with it disabled a frame goes straight from a successful front
        // to the final step.
        if (!frontDone && !backDone) {
            Bitmap bitmap;
            if (config.isScanDefaultConfig()) {
                isResultValid = collectDefaultFront(activity);
            } else {
                isResultValid = collectFrontImage(activity);
            }
            // Rotated on every front attempt, so rotatedFront always matches the latest attempt,
            // including failed ones.
            rotatedFront = BitmapUtils.rotate(debugImage, 90.0F);
            bitmap = ((Bitmap) imageResults.opt("idFrontImage"));
            // Needs both a true result and a stored front bitmap. In template mode the result is
            // always true, so only the bitmap decides.
            if (!isResultValid || bitmap == null) {
                frontDone = false;
                progressView.resetStep();
                progressView.resumeScanning(true);
                return;
            }

            frontDone = true;

            progressView.showFrontImage(bitmap);

            try {
                checkResults.put("OCRIDCardFront", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // createRecognizer swaps in the back-side recognizer, and resetStep hands it to the
            // screen. Because updateProgress sees frontDone set and backDone clear, it shows the
            // back step.
            if (!backDone && config.isScanFrontBack()) {
                updateProgress();
                createRecognizer();
                progressView.resetStep();
                progressView.resumeScanning(false);
                return;
            }
        } else if (frontDone && !backDone && config.isScanFrontBack()) {
            // Set before collecting and cleared again on failure, so the check below sees the
            // attempt as in progress.
            backDone = true;
            Bitmap bitmap;
            if (config.isScanDefaultConfig()) {
                isResultValid = collectDefaultBack(activity);
            } else {
                isResultValid = collectBackImage(activity);
            }

            bitmap = ((Bitmap) imageResults.opt("idBackImage"));
            if (!isResultValid || bitmap == null) {
                backDone = false;
                updateProgress();
                // The back recognizer is rebuilt on every failed back attempt.
                createRecognizer();
                progressView.resumeScanning(false);
                return;
            }

            progressView.showBackImage(bitmap);

            try {
                checkResults.put("OCRIDCardBack", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For scan type 1 with OCR checks on, the server frame check runs first and calls
        // startScan itself on success.
        if (checkOcr && config.getScanType() == 1) {
            // submit to server for check
            checkSingleFrameResults(activity);

        } else {
            startScan(activity);
        }
    }

    /**
     * The third upload in the chain. Without a back bitmap it skips straight to the face
     * comparison or the commit. Otherwise it uploads the back as file type 2 and stores the
     * returned id as refBackID. That id is what later enables the landmark query in
     * checkLandmarkThenFinish.
     */
    private void uploadBackImage(Activity activity) {
        if (imageResults.opt("idBackImage") == null) {
            ProcessingDialog.stop();
            if (config.isCheckFaceComparable()) {
                compareFace(activity);
            } else {
                commitScanResult(activity);
            }
            return;
        }

        ValvanoImage scanImage = new ValvanoImage();
        scanImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        scanImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageResults.opt("idBackImage"), AppConfig.imageQuality, config.isHighRes());
        scanImage.fileType = 2;
        scanImage.onBoardingID = AppConfig.onBoardingId;

        ProcessingDialog.start(activity);

        ScannerApiClient.create(activity).createImage(scanImage, new ApiCallback() {
            @Override
            public void onUploaded(String refID, String refGuid) {
                ProcessingDialog.stop();
                try {
                    imageResults.put("refBackID", refID);
                } catch (JSONException ignored) {
                }

                if (config.isCheckFaceComparable()) {
                    compareFace(activity);
                } else {
                    commitScanResult(activity);
                }
            }

            @Override
            public void onError(String err) {
                ProcessingDialog.stop();
                String[] errors = err.split("\\|");
                if (errors.length > 1) {
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);
                }
                String errLog = String.format("306-Unable to upload %s Image to server for processing.", "Back ID");

                reportFailure(activity, errLog + "\n" + errors[0]);
            }
        });
    }

    /**
     * A failed match is not fatal. It stores the 4103 warning and still commits, while an error
     * from the call itself ends the session with 4106.
     */
    private void compareFace(final Activity activity) {
        LoadingDialog.show(activity);

        ScannerApiClient.create(activity).faceCheck(imageResults.optString("refFace"), imageResults.optString("refFrontID"), 0, new ApiCallback() {
            @Override
            public void onSuccess(boolean pass_percentage, double confirmation, String check_id) {
                LoadingDialog.dismiss();

                if (!pass_percentage) {
                    errorMessage = "4103-ID Card's Photo image is not clear.";
                }

                commitScanResult(activity);
            }

            @Override
            public void onError(String err) {
                LoadingDialog.dismiss();
                reportFailure(activity, "4106-Unable to compare ID Card's Photo Image.\n" + err);
            }
        });
    }

    /**
     * The second upload in the chain. It prefers idFaceStructImage over idFaceImage.
     * JSONObject.optString returns "" for a missing key and the value's string form otherwise, so
     * the isEmpty tests only check whether a bitmap is present. Success stores refFace, which
     * compareFace reads.
     */
    private void uploadFaceImage(final Activity activity) {

        ValvanoImage scanImage = new ValvanoImage();
        scanImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        scanImage.fileType = 3;
        scanImage.onBoardingID = AppConfig.onBoardingId;
        if (!imageResults.optString("idFaceStructImage").isEmpty()) {
            scanImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageResults.opt("idFaceStructImage"), AppConfig.imageQuality);
        } else if (!imageResults.optString("idFaceImage").isEmpty()) {
            scanImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageResults.opt("idFaceImage"), AppConfig.imageQuality);
        }

        // With no face bitmap, the chain skips the face upload and goes on to the back image.
        if (scanImage.fileString.isEmpty()) {
            uploadBackImage(activity);
            return;
        }

        ProcessingDialog.start(activity);

        ScannerApiClient.create(activity).createImage(scanImage, new ApiCallback() {
            @Override
            public void onUploaded(String refID, String refGuid) {
                ProcessingDialog.stop();
                try {
                    imageResults.put("refFace", refID);
                } catch (JSONException ignored) {
                }
                uploadBackImage(activity);
            }

            @Override
            public void onError(String err) {
                ProcessingDialog.stop();
                String[] errors = err.split("\\|");
                if (errors.length > 1) {
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);
                }
                String errLog = String.format("306-Unable to upload %s Image to server for processing.", "Face ID");

                reportFailure(activity, errLog + "\n" + errors[0]);
            }
        });
    }

    /**
     * Shows its own progress at 75 and completes it at 100. Type 1 with the gender-religion check
     * asks the server using the mapped gender and religion. Every other case posts the given
     * parameters, which checkLandmarkThenFinish passes as an empty map. Both branches call
     * finishScan on success. On error, debug mode ends through scanCompleteDeployment(false, ...),
     * while normal mode uses reportFailure.
     */
    private void queryLandmark(final Activity activity, HashMap<String, Object> parameters) {
        ImageCache.showProgress(activity);
        ImageCache.setProgress(75);

        if (config.getScanType() == 1 && ((MyKadConfig) config).isCheckGenderReligion()) {
            ScannerApiClient.create(activity).performLandmark(cardResult.mGender, cardResult.mReligion, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    ImageCache.setProgress(100);
                    ImageCache.hideProgress();
                    landmarkInfo = data;

                    // go back
                    finishScan(activity);
                }

                @Override
                public void onError(String err) {
                    ImageCache.hideProgress();
                    String[] errors = err.split("\\|");
                    if (errors.length > 1) {
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);
                    }
                    String errLog = "308-Unable to process Landmark Details from ID Card.";

                    if (AppConfig.deploymentMode) {
                        if (debugCallback != null) {
                            debugCallback.debugInformation(debugImage, debugLog);
                        }
                        scannerCallback.scanCompleteDeployment(false, errLog + "\n" + errors[0]);
                    } else {
                        reportFailure(activity, errLog + "\n" + errors[0]);
                    }
                }
            });
        } else {
            ScannerApiClient.create(activity).uploadLandmark(parameters, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    ImageCache.setProgress(100);
                    ImageCache.hideProgress();
                    landmarkInfo = data;

                    // go back
                    finishScan(activity);
                }

                @Override
                public void onError(String err) {
                    ImageCache.hideProgress();
                    String[] errors = err.split("\\|");
                    if (errors.length > 1) {
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);
                    }
                    String errLog = "308-Unable to process Landmark Details from ID Card.";

                    if (AppConfig.deploymentMode) {
                        if (debugCallback != null) {
                            debugCallback.debugInformation(debugImage, debugLog);
                        }
                        scannerCallback.scanCompleteDeployment(false, errLog + "\n" + errors[0]);
                    } else {
                        reportFailure(activity, errLog + "\n" + errors[0]);
                    }
                }
            });
        }
    }

    /**
     * Builds the recognizer for the current stage of the configured scan type; unlisted types
     * leave recognizer unchanged. Most types wrap a recognizer in SuccessFrameGrabberRecognizer,
     * which processMultiFrame, processHologram and the default collectors then cast back. Types 6
     * and 9 use their bare recognizers, and types 7 and 8 use the front-side template recognizer.
     */
    private void setupRecognizer() {
        switch (config.getScanType()) {
            case 0: { // passport
                PassportConfig conf = (PassportConfig) config;
                BlinkIdRecognizer r = new BlinkIdRecognizer();
                r.a(createClassFilter(Type.PASSPORT, null));
                r.b(true);
                r.c(true);
                r.a(config.isHighRes() ? 400 : 250);

                recognizer = new SuccessFrameGrabberRecognizer(r);
            }
            break;
            case 1: { // MyKad
                // hologram check pending
                MyKadConfig conf = (MyKadConfig) config;
                // For type 1 the order is: hologram, then multi-frame, then default combined
                // front, then template. restartScan sets the first two flags, so the next call
                // falls through to front capture.
                if (conf.isCheckHologram() && !hologramDone) {
                    BlinkIdRecognizer r = new BlinkIdRecognizer();
                    r.a(createClassFilter(Type.MyKad, Country.MALAYSIA));
                    r.c(true);
                    r.a(config.isHighRes() ? 400 : 250);

                    recognizer = new SuccessFrameGrabberRecognizer(r);
                } else if (conf.isMultiFrameChecks() && !multiFrameDone) {
                    // Multi Frame Checks
                    BlinkIdRecognizer r = new BlinkIdRecognizer();
                    r.a(createClassFilter(Type.MyKad, Country.MALAYSIA));
                    r.c(true);
                    r.a(config.isHighRes() ? 400 : 250);

                    recognizer = new SuccessFrameGrabberRecognizer(r);
                } else if (conf.isScanDefaultConfig() && !frontDone) {
                    // default mode using the success frame grabber
                    BlinkIdCombinedRecognizer mr = new BlinkIdCombinedRecognizer();
                    mr.a(createClassFilter(Type.MyKad, Country.MALAYSIA));
                    mr.b(true);
                    mr.c(true);
                    mr.a(config.isHighRes() ? 400 : 250);

                    recognizer = new SuccessFrameGrabberRecognizer(mr);
                } else {
                    // default
                    MyKadTemplate
                            ktpScanner =
                            new MyKadTemplate(
                                    conf
                            );

                    // The front template is configured with false as its third argument.
                    // createRecognizer configures the back template with true.
                    ktpScanner.configureRecognition(true, true, false);
                    scanner = ktpScanner;
                    recognizer = ktpScanner.getDetectorRecognizer();
                }
            }
            break;
            case 2: { // MyTentera
                BlinkIdCombinedRecognizer mr = new BlinkIdCombinedRecognizer();
                mr.a(createClassFilter(Type.MyTentera, Country.MALAYSIA));
                mr.b(true);
                mr.c(true);
                mr.a(config.isHighRes() ? 400 : 250);

                recognizer = new SuccessFrameGrabberRecognizer(mr);
            }
            break;
            case 4: { // Malaysian driving licence
                MyDLConfig conf = (MyDLConfig) config;
                BlinkIdRecognizer r = new BlinkIdRecognizer();
                r.a(createClassFilter(Type.DL, Country.MALAYSIA));
                r.c(true);
                r.b(true);
                r.a(config.isHighRes() ? 400 : 250);

                recognizer = new SuccessFrameGrabberRecognizer(r);
            }
            break;
            case 7: { // Singapore work permit
                SingaporeWPConfig conf = (SingaporeWPConfig) config;
                SingaporeWorkPermitRecognizer ktpScanner = new SingaporeWorkPermitRecognizer(conf);
                ktpScanner.addScanGroups(false);
                scanner = ktpScanner;
                recognizer = ktpScanner.getDetectorRecognizer();
            }
            break;
            case 8: { // Singapore visit pass
                SingaporeVPConfig conf = (SingaporeVPConfig) config;
                SingaporeVisitPassRecognizer ktpScanner = new SingaporeVisitPassRecognizer(conf);
                ktpScanner.buildPipeline(false);
                scanner = ktpScanner;
                recognizer = ktpScanner.getDetectorRecognizer();
            }
            break;
            case 9: { // Singapore driving licence
                recognizer = singaporeDlFront((SingaporeDLConfig) config);
            }
            break;
            case 6: { // Singapore ID
                recognizer = singaporeIdFront((SingaporeIDConfig) config);
            }
            break;
            case 10: { // Indonesian e-KTP
                EKTPConfig conf = (EKTPConfig) config;
                BlinkIdRecognizer r = new BlinkIdRecognizer();
                r.a(createClassFilter(Type.ID, Country.INDONESIA));
                r.c(true);
                r.b(true);
                r.a(config.isHighRes() ? 400 : 250);

                recognizer = new SuccessFrameGrabberRecognizer(r);
            }
            break;
            case 14: { // Jordan ID
                BlinkIdCombinedRecognizer r = new BlinkIdCombinedRecognizer();
                r.a(createClassFilter(Type.ID, Country.JORDAN));
                r.b(true);
                r.c(true);
                r.a(config.isHighRes() ? 400 : 250);

                recognizer = new SuccessFrameGrabberRecognizer(r);
            }
            break;
        }
    }

    /** The Singapore driving licence's front recognizer, reading the fields its config asks for. */
    static SingaporeDlFrontRecognizer singaporeDlFront(SingaporeDLConfig conf) {
        SingaporeDlFrontRecognizer r = new SingaporeDlFrontRecognizer();
        r.setExtractName(conf.isScanName());
        r.setExtractBirthDate(conf.isScanDateOfBirth());
        r.setExtractIssueDate(conf.isScanDateIssued());
        r.setExtractValidTill(conf.isScanDateExpiry());

        r.setReturnFaceImage(true);
        r.setReturnFullDocumentImage(true);
        r.setFullDocumentImageDpi(conf.isHighRes() ? 400 : 250);
        return r;
    }

    /** The Singapore identity card's front recognizer, reading the fields its config asks for. */
    static SingaporeIdFrontRecognizer singaporeIdFront(SingaporeIDConfig conf) {
        SingaporeIdFrontRecognizer r = new SingaporeIdFrontRecognizer();
        r.setExtractName(conf.isScanName());
        r.setExtractSex(conf.isScanGender());
        r.setExtractRace(conf.isScanRace());
        r.setExtractCountryOfBirth(conf.isScanCountryOfBirth());
        r.setExtractDateOfBirth(conf.isScanDateOfBirth());

        r.setReturnFaceImage(true);
        r.setReturnFullDocumentImage(true);
        r.setFullDocumentImageDpi(conf.isHighRes() ? 400 : 250);
        return r;
    }

    /** The Singapore identity card's back recognizer, reading the fields its config asks for. */
    static SingaporeIdBackRecognizer singaporeIdBack(SingaporeIDConfig conf) {
        SingaporeIdBackRecognizer r = new SingaporeIdBackRecognizer();
        r.setExtractAddress(conf.isScanAddress());
        r.setExtractAddressChangeDate(conf.isScanAddressChangeDate());
        r.setExtractBloodGroup(conf.isScanBloodType());
        r.setExtractDateOfIssue(conf.isScanDateOfIssue());
        r.setReturnFullDocumentImage(true);
        r.setFullDocumentImageDpi(conf.isHighRes() ? 400 : 250);
        return r;
    }

    /**
     * Switches to the back-side recognizer after the front succeeds. Type 1 in default
     * configuration only clears scanner and keeps the combined recognizer, and so does any
     * unlisted type such as 2 or 14. collectDefaultBack then reads the back from that same
     * recognizer.
     */
    private void createRecognizer() {
        switch (config.getScanType()) {
            case 1: { // MyKad
                if (config.isScanDefaultConfig()) {
                    scanner = null;
                    return;
                }
                MyKadConfig conf = (MyKadConfig) config;
                MyKadTemplate
                        ktpScanner =
                        new MyKadTemplate(
                                conf
                        );

                ktpScanner.configureRecognition(true, true, true);
                scanner = ktpScanner;
                recognizer = ktpScanner.getDetectorRecognizer();
            }
            break;
            case 6: { // Singapore ID
                // Type 6 replaces its front recognizer with a bare back recognizer.
                // collectDefaultBack casts the result to SingaporeIdBackRecognizer.Result.
                recognizer = singaporeIdBack((SingaporeIDConfig) config);

            }
            break;
            case 7: { // Singapore work permit
                SingaporeWPConfig conf = (SingaporeWPConfig) config;
                SingaporeWorkPermitRecognizer ktpScanner = new SingaporeWorkPermitRecognizer(conf);
                ktpScanner.addScanGroups(true);
                scanner = ktpScanner;
                recognizer = ktpScanner.getDetectorRecognizer();
            }
            break;
            case 8: { // Singapore visit pass
                SingaporeVPConfig conf = (SingaporeVPConfig) config;
                SingaporeVisitPassRecognizer ktpScanner = new SingaporeVisitPassRecognizer(conf);
                ktpScanner.buildPipeline(true);
                scanner = ktpScanner;
                recognizer = ktpScanner.getDetectorRecognizer();
            }
            break;
        }
    }

    /**
     * Resets every result container and stage flag. buildFrameIndexes reads AppConfig.multiFrameCount
     * now, so later changes to it do not affect this session. The check keys are seeded with "NA"
     * or "false" before any stage writes them.
     */
    private void initState() {
        cardResult = new XCardResult();
        imageResults = new JSONObject();
        checkResults = new JSONObject();
        landmarkInfo = new JSONObject();
        similarityResults = new JSONObject();

        backBitmaps = new ArrayList<>();
        frontBitmaps = new ArrayList<>();
        frameIndexes = buildFrameIndexes();

        checkOcr = false;
        hologramFirst = true;
        hologramAttempts = 0;
        hologramPercent = 0.0;

        frontDone = false;
        backDone = false;
        hologramDone = false;
        multiFrameDone = false;

        try {
            checkResults.put("HologramPass", "NA");
            checkResults.put("HologramDocumentVersion", "NA");
            checkResults.put("HologramTimeout", "false");
            checkResults.put("HologramMaterial", "NA");
            checkResults.put("HologramLabelCheck", "NA");
            checkResults.put("HologramSwap", "NA");
            checkResults.put("HologramFacialSwap", "NA");
            checkResults.put("HologramCloseByUser", "false");


            checkResults.put("OCRIDNumberFormat", "NA");
            checkResults.put("OCRDocumentCheck", "NA");
            checkResults.put("OCRTimeout", "false");
            checkResults.put("HologramOCRSwap", "NA");
            checkResults.put("HologramOCRFacialSwap", "NA");
            checkResults.put("OCRMaterial", "NA");
            checkResults.put("OCRLabelCheck", "NA");
            checkResults.put("OCRCloseByUser", "false");
            checkResults.put("OCRIDCardBack", "false");
            // OCRIDCardFront and OCRIDCardBack change to "true" in processFrame once each side is
            // captured.
            checkResults.put("OCRIDCardFront", "false");

        } catch (JSONException e) {
            // Unable to init Check results packet
            e.printStackTrace();
        }
    }

    /**
     * After the front is captured, the message becomes errorMessage and the data is committed.
     * Before that, the session ends at once with the message as the error.
     */
    private void reportResult(final Activity activity, final String err) {
        if (frontDone) {
            errorMessage = err;
            commitScanResult(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressView != null) {
                        progressView.close();
                    }
                    scannerCallback.scanMetaResults(ScanProcessor.this.imageResults);
                    scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, err);
                }
            });
        }
    }

    /**
     * Ends the session on the UI thread, passing the partial results and the message to the
     * callback. Callers return straight after calling it.
     */
    private void reportFailure(final Activity activity, final String err) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    progressView.close();
                }
                scannerCallback.scanMetaResults(ScanProcessor.this.imageResults);
                scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, err);
            }
        });
    }

    /**
     * An empty document number counts as failure: the message is the earlier errorMessage if one
     * exists, otherwise 309. On success, normal mode sends similarity, landmark, meta and card
     * results. JSONObject.optBoolean yields false for any missing similarity key. Debug mode
     * instead goes through completeScan, which clears onBoardingId.
     */
    private void finishScan(Activity activity) {
        if (cardResult.mDocumentNumber.isEmpty()) {
            String finalErrorMsg = errorMessage.isEmpty() ?
                    "309-Unable to capture IC Number. Please scan again." : errorMessage;
            errorMessage = finalErrorMsg;
            if (AppConfig.deploymentMode) {
                if (debugCallback != null) {
                    debugCallback.debugInformation(debugImage, debugLog);
                }
                scannerCallback.scanCompleteDeployment(false, errorMessage);
            } else {
                reportFailure(activity, finalErrorMsg);
            }
        } else {
            AppConfig.lastOnBoardingId = AppConfig.onBoardingId;
            if (AppConfig.deploymentMode) {
                completeScan();
            } else {
                progressView.close();
                if(similarityResults != null) {
                    // contain similarity
                    scannerCallback.scanSimilarityResults(
                            similarityResults.optBoolean("name_similarity_status"),
                            similarityResults.optBoolean("document_number_similarity_status"),
                            similarityResults.optBoolean("frontback_number_similarity_status")
                    );
                }
                scannerCallback.scanLandmarkInformation(landmarkInfo);
                scannerCallback.scanMetaResults(imageResults);
                scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, errorMessage);
            }
        }
    }

    // Public functions

    public void restartScan() {
        hologramDone = true;
        multiFrameDone = true;

        if (config.isCheckHologram() || config.isMultiFrameChecks()) {
            updateProgress();
        }
        setupRecognizer();

        if (config.isCheckHologram()) {
            // Only one pre-stage step is closed: hologram when configured, otherwise multi-frame.
            progressView.finishHologramStep();
        } else if (config.isMultiFrameChecks()) {
            progressView.finishMultiFrameStep();
        }

        progressView.resetStep();

        progressView.resumeScanning(true);
    }

    /**
     * With the front captured, the upload chain begins. It starts at the face image for scan type
     * 1 with OCR checks, because the server frame check has already received the front image;
     * otherwise it starts at the front upload. Without a front capture, cardResult is filled with
     * temporary values and committed directly.
     */
    public void startScan(Activity activity) {
        if (frontDone) {
            if (checkOcr && config.getScanType() == 1) {
                uploadFaceImage(activity);
            } else {
                uploadFrontImage(AppConfig.onBoardingId, activity);
            }
        } else {
            cardResult.filledWithTempValues();
            commitScanResult(activity);
        }
    }

    public void openScannerActivity(final Activity activity, Class md) {

        // The FaceImageProcessor is created on a separate thread while the activity launches, so
        // preloader can still be null right after this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                preloader = new FaceImageProcessor(activity);
            }
        }).start();

        Intent i = new Intent(activity, md);
        activity.startActivity(i);
    }

    public void setDebugImage(Bitmap debugImage) {
        this.debugImage = debugImage;
    }

    public void setDebugCallback(ValvanoDebugCallback debugCallback) {
        this.debugCallback = debugCallback;
    }

    public void setProgressView(ProgressIndicator progressView) {
        this.progressView = progressView;
    }

    /**
     * The first upload in the chain. It overwrites the global onBoardingId with the argument. It
     * uploads the front as file type 12 for scan type 0 and 1 otherwise, preferring
     * idFrontStructImage. Without either bitmap it fails with 307. Success stores refFrontID and
     * moves on to the face upload.
     */
    public void uploadFrontImage(String onBoardingID, Activity activity) {
        AppConfig.onBoardingId = onBoardingID;
        ValvanoImage scanImage = new ValvanoImage();
        scanImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        scanImage.fileType = config.getScanType() == 0 ? 12 : 1;
        scanImage.onBoardingID = AppConfig.onBoardingId;
        if (!imageResults.optString("idFrontStructImage").isEmpty()) {
            scanImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageResults.opt("idFrontStructImage"), AppConfig.imageQuality, config.isHighRes());
        } else if (!imageResults.optString("idFrontImage").isEmpty()) {
            scanImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageResults.opt("idFrontImage"), AppConfig.imageQuality, config.isHighRes());
        }
        if (scanImage.fileString.isEmpty()) {
            String err = String.format("307-%s Image was not captured correctly. Please try again.", "Front");
            reportFailure(activity, err);
            return;
        }

        ProcessingDialog.start(activity);

        ScannerApiClient.create(activity).createImage(scanImage, new ApiCallback() {
            @Override
            public void onUploaded(String refID, String refGuid) {
                ProcessingDialog.stop();
                try {
                    imageResults.put("refFrontID", refID);
                } catch (JSONException ignored) {
                }
                uploadFaceImage(activity);
            }

            @Override
            public void onError(String err) {
                ProcessingDialog.stop();
                String[] errors = err.split("\\|");
                if (errors.length > 1) {
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);
                }
                String errLog = String.format("306-Unable to upload %s Image to server for processing.", "Front ID");

                reportFailure(activity, errLog + "\n" + errors[0]);
            }
        });
    }

    /**
     * Clears the global onboarding id and refIdReady before reporting success, so a later session
     * starts without them. The landmark and meta data go to the callback only in debug mode.
     */
    public void completeScan() {
        AppConfig.onBoardingId = "";
        AppConfig.resultCommitted = false;

        if (AppConfig.deploymentMode) {
            if (debugCallback != null) {
                debugCallback.debugInformation(debugImage, debugLog);
            }
            scannerCallback.scanLandmarkInformation(landmarkInfo);
            scannerCallback.scanMetaResults(imageResults);
        }

        scannerCallback.scanCompleteDeployment(true, "");
    }

    public void checkLandmarkThenFinish(Activity activity) {
        // All four conditions must hold. Example: if no back image was uploaded, refBackID is
        // absent and the session finishes without a landmark query.
        boolean isCheck = config.isCheckLandmark() && config.isScanFrontBack() && AppConfig.getInstance(activity).getBoolean("valvano_landmark_status") && !imageResults.optString("refBackID").isEmpty();
        if (!isCheck) {
            finishScan(activity);
        } else {
            queryLandmark(activity, new HashMap<String, Object>());
        }
    }

    public CardConfig getConfig() {
        return config;
    }

    /**
     * Example: maxFrames 3 gives [1, 2, 3]; a maxFrames below 1 gives an empty list.
     */
    public ArrayList<Integer> buildFrameIndexes() {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 1; i <= AppConfig.multiFrameCount; i++) {
            indexes.add(i);
        }

        return indexes;
    }

    /**
     * Sends the hologram flag as true only while the hologram stage is still pending, as with the
     * 406, 418 and 420 commits. On success it keeps a non-empty refID, merges the returned checks
     * and stores the similarity details. Normal mode then continues to the landmark check. Debug
     * mode reports to the callback directly, without finishScan's document-number check.
     */
    public void commitScanResult(Activity activity) {
        LoadingDialog.show(activity);

        boolean isHologram = config.isCheckHologram() && !hologramDone;

        ScannerApiClient.create(activity).saveCardDataWithImages(checkResults, cardResult, config, AppConfig.onBoardingId, isHologram, new ApiCallback() {
            @Override
            public void onSuccess(String refID, JSONObject details, JSONObject similarityDetails) {
                LoadingDialog.dismiss();
                if (!refID.isEmpty()) {
                    AppConfig.refId = refID;
                    AppConfig.resultCommitted = true;
                }

                try {
                    checkResults = BitmapUtils.mergeJson(checkResults, details);
                } catch (JSONException e) {
                    // unable to read check results
                    e.printStackTrace();
                }

                similarityResults = similarityDetails;

                if (!AppConfig.deploymentMode) {
                    checkLandmarkThenFinish(activity);

                } else {
                    progressView.close();

                    if(similarityResults != null) {
                        // contain similarity
                        scannerCallback.scanSimilarityResults(
                                similarityResults.optBoolean("name_similarity_status"),
                                similarityResults.optBoolean("document_number_similarity_status"),
                                similarityResults.optBoolean("frontback_number_similarity_status")
                        );
                    }
                    scannerCallback.scanImageResults(imageResults);
                    scannerCallback.scanResults(
                            cardResult,
                            AppConfig.refId,
                            AppConfig.onBoardingId,
                            errorMessage);
                }
            }

            @Override
            public void onError(String err) {
                LoadingDialog.dismiss();
                String[] errors = err.split("\\|");
                if (errors.length > 1) {
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);
                }
                reportFailure(activity, "311-Unable to commit Scanner Result to Server.\n" + errors[0]);
            }
        });
    }

    public Recognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Shows the first step still pending, in this order: hologram, multi-frame, front, back. Once
     * both sides are done it leaves the view unchanged.
     */
    public void updateProgress() {
        if (progressView != null) {
            if (config.isCheckHologram() && !hologramDone) {
                progressView.showHologramStep();
            } else if (config.isMultiFrameChecks() && !multiFrameDone) {
                progressView.showMultiFrameStep();
            } else if (!frontDone) {
                progressView.showFrontStep();
            } else if (!backDone) {
                progressView.showBackStep();
            }
        }
    }

    /**
     * While the hologram stage is pending, only HologramCloseByUser is set. Otherwise the OCR
     * flags are written, with "true" for a side captured. Example: with frontDone true and
     * backDone false, front becomes "true" and back "false".
     */
    public void markCloseByUser() {
        try {
            if (config.isCheckHologram() && !hologramDone) {
                checkResults.put("HologramCloseByUser", "true");
                return;
            }

            checkResults.put("OCRCloseByUser", "true");
            checkResults.put("OCRIDCardFront", frontDone ? "true" :"false");
            checkResults.put("OCRIDCardBack", backDone ? "true" :"false");
        } catch (JSONException e) {
            // Unable to store result
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rule as markCloseByUser, but writes the timeout keys instead of the
     * close-by-user keys.
     */
    public void markTimeout() {
        try {
            if (config.isCheckHologram() && !hologramDone) {
                checkResults.put("HologramTimeout", "true");
                return;
            }

            checkResults.put("OCRTimeout", "true");
            checkResults.put("OCRIDCardFront", frontDone ? "true" :"false");
            checkResults.put("OCRIDCardBack", backDone ? "true" :"false");
        } catch (JSONException e) {
            // Unable to store result
            e.printStackTrace();
        }
    }
}
