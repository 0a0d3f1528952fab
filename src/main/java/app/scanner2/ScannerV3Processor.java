/*
 * Drives an identity-document scan as a chain of stages. For scan type 1 there may first be a
 * hologram stage or a multi-frame stage; then come front capture, an optional back capture, an
 * optional single-frame server check, a series of image uploads and a server save of the card
 * data. Callers build it with a CardConfig, set a ProgressIndicator, give the recognizer from
 * getRecognizer to the camera, and call processCapturedFrame for each frame; the done flags decide
 * which stage that frame serves. Mapped fields collect in cardResult, bitmaps and returned image
 * references in images, and check outcomes in hologramData. Each server call continues the chain
 * from its success callback, and every failure ends in notifyResults or, in deployment mode,
 * scanCompleteDeployment with a numbered message.
 */
package app.scanner2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import com.microblink.entities.Entity;
import com.microblink.entities.processors.imageReturn.ImageReturnProcessor;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.AnonymizationMode;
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
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.EKTPConfig;
import com.valvano.reader.Model.ScanConfig.MyDLConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeVPConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeWPConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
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
import api.ApiCallback;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;
import image.BitmapUtils;
import ui.ProgressIndicator;

/**
 * Holds the state of one scan session. The fields are reset only by initDefaults, which runs only
 * in the constructors, so a new session needs a new instance rather than reuse of this one.
 */
public class ScannerV3Processor extends ScanProcessorBase {

    /**
     * The recognizer the camera should currently run. setupFrontRecognizer and setupRecognizer
     * replace it as stages change, and getRecognizer returns whichever is current. The extract
     * methods read results from the entity returned by getWrappedRecognizer() when it is a
     * SuccessFrameGrabberRecognizer, and from the recognizer itself otherwise.
     */
    private Recognizer recognizer;
    /**
     * Template mapper used for scan type 1 outside the default configuration and for types 7 and
     * 8. The extract methods cast it to the mapper class for the current scan type, so it must
     * have been built for that same type. It stays null for the recognizer-only types.
     */
    private BaseCardMapper processor;
    /**
     * Receives every result, error and deployment-completion callback; restoreState can swap it
     * for another.
     */
    private ValvanoScannerV2Callback scanCallback;
    /**
     * Null after the one-argument constructor until restoreState supplies a config, yet almost
     * every method reads it.
     */
    private CardConfig cardConfig;
    /**
     * Fields mapped from recognizer results, partly overwritten by the hologram and multi-frame
     * stages. deliverResults treats an empty mDocumentNumber as a failed scan.
     */
    private XCardResult cardResult;

    /**
     * Mixes captured Bitmap values under the id…Image keys with server reference strings under the
     * ref… keys. optString is used on it only as a presence test: a stored value yields a
     * non-empty string and a missing key yields an empty one.
     */
    private JSONObject images;
    /**
     * Check outcomes sent with the card-data saves and to scanIndicatorResults. It starts with the
     * placeholder keys set in initDefaults and grows as server responses are merged into it.
     */
    private JSONObject hologramData;
    /**
     * Landmark response, replaced by submitLandmarkDetails and passed to scanLandmarkInformation.
     */
    private JSONObject landmarkData;
    /**
     * Replaced by the similarity object returned from the final card-data save. If that object is
     * null, the later null checks skip scanSimilarityResults.
     */
    private JSONObject similarityData;
    /**
     * The camera frame rotated 90, saved at front capture. It becomes idUncropFrontImage for scan
     * types 6 and 9 and is the second image sent by checkSingleFrame.
     */
    private Bitmap uncropFrontBitmap = null;

    /**
     * Highest placeholder score shown while the hologram server returns no score. Real server
     * scores never raise it.
     */
    private double hologramScore;
    /**
     * Set only by advanceChecks, together with multiFrameDone. Once it is true, frames skip the
     * hologram stage and setupFrontRecognizer stops building the hologram recognizer.
     */
    private boolean hologramDone;
    /**
     * Also set only by advanceChecks, so finishing the hologram stage marks the multi-frame stage
     * done too.
     */
    private boolean multiFrameDone;
    /**
     * Set when a front result and idFrontImage are both obtained; reset when a front frame fails.
     */
    private boolean frontDone;
    /**
     * Set before back extraction and reset if extraction fails, so updateProgress then shows the
     * back step again.
     */
    private boolean backDone;
    /**
     * Set only after a successful single-frame response, so continueScan and processCapturedFrame
     * then move past that check.
     */
    private boolean singleFrameDone;
    /**
     * Counts hologram responses; each response adds 0.15 to the placeholder score.
     */
    private int hologramAttempts;
    /**
     * True when either OCR material or OCR label detection is configured. Together with scan type
     * 1, it puts the single-frame check into the chain.
     */
    private boolean ocrCheckEnabled;
    /**
     * Sent with each hologram upload and cleared by the first response, so only the first request
     * carries true.
     */
    private boolean firstHologramPending;
    /**
     * Must be set through setProgressListener before frames arrive, because most stage methods
     * call it without a null check.
     */
    private ProgressIndicator progressListener;
    /**
     * Empty means no message. compareFaces may set a photo message, and deliverResults then sends
     * it as the status text, or as the failure text when the number is missing.
     */
    private String statusMessage = "";
    /**
     * Parallel lists that processMultiFrame fills in pairs, so both always have the same length;
     * the size of backBitmaps drives the progress and the submit decision.
     */
    private ArrayList<Bitmap> frontBitmaps, backBitmaps;
    /**
     * The numbers 1 to AppConfig.multiFrameCount, sent with the multi-frame upload. Its size is
     * the number of frame pairs to collect; for example, a count of 3 gives [1, 2, 3].
     */
    private ArrayList<Integer> frameIndexes;

    /**
     * Leaves cardConfig null and builds no recognizer, so restoreState must supply a config before
     * frames or uploads are processed. ocrCheckEnabled stays false on this path.
     */
    public ScannerV3Processor(ValvanoScannerV2Callback scanCallback) {
        this.scanCallback = scanCallback;
        initDefaults();
    }

    public ScannerV3Processor(CardConfig cardConfig, ValvanoScannerV2Callback scanCallback) {

        this.cardConfig = cardConfig;
        this.scanCallback = scanCallback;
        // initDefaults must run before ocrCheckEnabled is computed, because it resets that flag to
        // false.
        initDefaults();

        this.ocrCheckEnabled = this.cardConfig.isCheckOCRMaterial() || this.cardConfig.isLabelCheckOCRDetection();
        // No listener can be set yet, so this returns at once; the first visible step comes from
        // later calls.
        updateProgress();

        // Builds the first recognizer, so getRecognizer has one right after construction for the
        // supported scan types. Any other type leaves it null.
        setupFrontRecognizer();
    }

    /**
     * Builds a class filter that accepts a classified document only when getType() equals cardType
     * and, if countryType is given, getCountry() equals countryType. A null cardType rejects every document, and
     * a null countryType accepts any country.
     */
    private ClassFilter createClassFilter(final Type cardType, final Country countryType) {

        return new ClassFilter() {
            @Override
            public boolean classFilter(ClassInfo classInfo) {
                // Logged on every classification, into both the debug log and logcat. The log
                // shows the filter's fixed parameters, not the values being classified.
                appendDebugLog("ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
                Log.d("ScannerV3Processor", "ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);

                boolean filterResult = cardType != null && classInfo.getType() == cardType;
                // a missing country accepts any country of the matching type
                if (filterResult && countryType != null)
                    filterResult = classInfo.getCountry() == countryType;

                return filterResult;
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
     * Reports to the caller on the UI thread, with successString as the status text. It serves
     * both error exits and early endings, so it sends whatever fields and images exist at that
     * moment. It tolerates a null listener.
     */
    private void notifyResults(final Activity activity, final String successString) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null)
                    progressListener.close();

                if (debugCallback != null)
                    debugCallback.debugInformation(bitmap, debugLog);

                // filterHologramData removes the hologram keys from hologramData itself when
                // hologram checks are off, so any later send sees the reduced object too.
                scanCallback.scanIndicatorResults(filterHologramData());
                scanCallback.scanMetaResults(images);
                scanCallback.scanResults(buildResultJson(), successString);
            }
        });
    }

    /**
     * Fetches landmark data before delivering results. Scan type 1 with gender/religion checking
     * sends the mapped gender and religion; any other case uploads similarityImages. Both success
     * paths store the response and call deliverResults, and both failure paths end the scan with a
     * 308 message.
     */
    private void submitLandmarkDetails(final Activity activity, HashMap<String, Object> similarityImages) {

        // The progress dialog starts at 75 and is set to 100 just before it is dismissed on
        // success.
        ImageCache.showProgress(activity);
        ImageCache.setProgress(75);
        // The cast to MyKadConfig is reached only for scan type 1, because && stops evaluating
        // when the first test fails.
        if (cardConfig.getScanType() == 1 && ((MyKadConfig) cardConfig).isCheckGenderReligion()) {

            ScannerApiClient.create(activity).performLandmark(cardResult.mGender, cardResult.mReligion, new ApiCallback() {
                @Override
                public void onLandmarkResult(JSONObject responseData) {
                    ImageCache.setProgress(100);
                    ImageCache.hideProgress();
                    landmarkData = responseData;
                    deliverResults(activity);
                }

                @Override
                public void onError(String errorMessage) {

                    ImageCache.hideProgress();
                    // Error strings carry a user message and optional debug detail separated by
                    // '|'. For "Timeout|HTTP 504", the message is "Timeout" and "HTTP 504" is
                    // appended to debugLog. The server callbacks below split the same way.
                    String[] baseError = errorMessage.split("\\|");
                    if (baseError.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                    // Deployment mode reports a failed completion instead of sending the full
                    // result callbacks.
                    if (AppConfig.deploymentMode) {

                        if (debugCallback != null)
                            debugCallback.debugInformation(bitmap, debugLog);

                        scanCallback.scanCompleteDeployment(false, "308-Unable to process Landmark Details from ID Card.\n" + baseError[0]);
                    } else {
                        notifyResults(activity, "308-Unable to process Landmark Details from ID Card.\n" + baseError[0]);
                    }
                }
            });

        } else {

            // proceedScan always passes an empty map here.
            ScannerApiClient.create(activity).uploadLandmark(similarityImages, new ApiCallback() {
                @Override
                public void onLandmarkResult(JSONObject responseData) {

                    ImageCache.setProgress(100);
                    ImageCache.hideProgress();
                    landmarkData = responseData;
                    deliverResults(activity);
                }

                @Override
                public void onError(String errorMessage) {

                    ImageCache.hideProgress();
                    String[] baseError = errorMessage.split("\\|");
                    if (baseError.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                    if (AppConfig.deploymentMode) {

                        if (debugCallback != null)
                            debugCallback.debugInformation(bitmap, debugLog);

                        scanCallback.scanCompleteDeployment(false, "308-Unable to process Landmark Details from ID Card.\n" + baseError[0]);
                    } else {
                        notifyResults(activity, "308-Unable to process Landmark Details from ID Card.\n" + baseError[0]);
                    }
                }
            });

        }
    }

    /**
     * Saves the card data during the hologram stage, always passing true as the hologram flag. On
     * success it moves on with advanceChecks instead of continuing the upload chain.
     */
    private void commitResult(final Activity activity) {

        LoadingDialog.show(activity);
        ScannerApiClient.create(activity).saveCardDataWithImages(hologramData, cardResult, cardConfig, AppConfig.onBoardingId, true, new ApiCallback() {
            @Override
            public void onCardDataSaved(String onBoardingID, JSONObject mapData, JSONObject similarityObject) {

                LoadingDialog.dismiss();

                // A non-empty ID from the server becomes the reference ID and is marked ready; an
                // empty ID keeps the previous values.
                if (!onBoardingID.isEmpty()) {
                    AppConfig.refId = onBoardingID;
                    AppConfig.resultCommitted = true;
                }

                advanceChecks();
            }

            @Override
            public void onError(String errorMessage) {

                LoadingDialog.dismiss();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                notifyResults(activity, "311-Unable to commit Scanner Result to Server.\n" + baseError[0]);
            }
        });
    }

    /**
     * Final step of the chain. An empty document number fails the scan; otherwise the full result
     * set goes to the callback, or to completeDeployment in deployment mode.
     */
    private void deliverResults(final Activity activity) {

        if (cardResult.mDocumentNumber.isEmpty()) {

            // A message set earlier, such as the photo message from compareFaces, takes priority
            // over the default 309 text.
            statusMessage = statusMessage.isEmpty() ? "309-Unable to capture IC Number. Please scan again." : statusMessage;
            if (AppConfig.deploymentMode) {

                if (debugCallback != null)
                    debugCallback.debugInformation(bitmap, debugLog);

                scanCallback.scanCompleteDeployment(false, statusMessage);
            } else {
                notifyResults(activity, statusMessage);
            }
        } else {
            // Saves the session ID before completeDeployment clears AppConfig.onBoardingId.
            AppConfig.lastOnBoardingId = AppConfig.onBoardingId;
            if (AppConfig.deploymentMode) {
                completeDeployment();
            } else {
                // A listener must be set by now, because it is called here without a null check.
                progressListener.close();

                if (debugCallback != null)
                    debugCallback.debugInformation(bitmap, debugLog);

                if (similarityData != null)
                    scanCallback.scanSimilarityResults(similarityData);

                scanCallback.scanLandmarkInformation(landmarkData);
                scanCallback.scanIndicatorResults(filterHologramData());
                scanCallback.scanMetaResults(images);
                scanCallback.scanResults(buildResultJson(), statusMessage);
            }
        }
    }

    /**
     * Back capture for the template mappers (scan type 1 outside the default configuration, 7 and
     * 8). It maps the back fields into cardResult, then reads the image from the mapper's document
     * entity and stores it as idBackImage. It returns true on every path, including a missing
     * image, an unsupported type or an exception, so the caller judges success by whether
     * idBackImage was stored.
     */
    private boolean extractBackImage(Activity activity) {

        try {

            final Bitmap backImage;
            switch (cardConfig.getScanType()) {
                case 1: // MyKad
                    MyKadTemplate myKadProcessor = (MyKadTemplate) processor;
                    // Passes true here, while extractFaceImage, the front-side counterpart, passes
                    // false to the same fillCardData call.
                    myKadProcessor.fillCardData(cardResult, true);

                    Entity combinedEntity = myKadProcessor.getFullFrameProcessor();
                    ImageReturnProcessor.Result imageResult = (ImageReturnProcessor.Result) combinedEntity.getResult();

                    // With no image, idBackImage stays unset; the caller treats that as a failed
                    // back frame and waits for another.
                    if (imageResult.getRawImage() == null)
                        return true;

                    // The scan type 1 back image is stored at the size the mapper returns, unlike
                    // types 7 and 8, which are resized.
                    backImage = imageResult.getRawImage().convertToBitmap();

                    break;
                case 7: // Singapore work pass
                    SingaporeWorkPermitRecognizer singaporeWpProcessor = (SingaporeWorkPermitRecognizer) processor;
                    singaporeWpProcessor.populateResult(cardResult, true);

                    Entity baseEntity = singaporeWpProcessor.getFrontImageProcessor();
                    ImageReturnProcessor.Result baseResult = (ImageReturnProcessor.Result) baseEntity.getResult();

                    if (baseResult.getRawImage() == null)
                        return true;

                    Bitmap weTempBitmap = baseResult.getRawImage().convertToBitmap();
                    // 1344x848 is exactly 1.6 times 840x530, so the high-res and normal targets
                    // keep the same aspect ratio.
                    backImage = BitmapUtils.resize(weTempBitmap, cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);

                    break;
                case 8: // Singapore visit pass
                    SingaporeVisitPassRecognizer singaporeVpProcessor = (SingaporeVisitPassRecognizer) processor;
                    singaporeVpProcessor.fillResult(cardResult, true);

                    Entity extraEntity = singaporeVpProcessor.getFrontImageProcessor();
                    ImageReturnProcessor.Result frontResult = (ImageReturnProcessor.Result) extraEntity.getResult();

                    if (frontResult.getRawImage() == null)
                        return true;

                    Bitmap tempBitmap = frontResult.getRawImage().convertToBitmap();
                    backImage = BitmapUtils.resize(tempBitmap, cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);

                    break;
                default:
                    return true;
            }

            images.put("idBackImage", backImage);

        } catch (Exception e) {
            // A failure reports a 310 message to the caller, yet the method still falls through
            // and returns true.
            Log.w("ScannerV3Processor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            notifyResults(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return true;
    }

    /**
     * Resets all per-session state; both constructors call it first. Every indicator starts as
     * "NA" or "false", so hologramData carries the full key set from the start. filterHologramData
     * later removes the hologram keys when hologram checks are off.
     */
    private void initDefaults() {

        cardResult = new XCardResult();
        images = new JSONObject();
        hologramData = new JSONObject();
        landmarkData = new JSONObject();
        similarityData = new JSONObject();

        backBitmaps = new ArrayList<>();
        frontBitmaps = new ArrayList<>();
        // Reads AppConfig.multiFrameCount once, so changing the count later doesn't resize this
        // list, although processMultiFrame's progress divides by the current count.
        frameIndexes = buildFrameIndexes();

        ocrCheckEnabled = false;
        firstHologramPending = true;
        hologramAttempts = 0;
        hologramScore = 0;
        hologramDone = false;
        multiFrameDone = false;
        frontDone = false;
        backDone = false;
        singleFrameDone = false;

        try {

            hologramData.put("HologramPass", "NA");
            hologramData.put("HologramDocumentVersion", "NA");
            hologramData.put("HologramTimeout", "false");
            hologramData.put("HologramMaterial", "NA");
            hologramData.put("HologramLabelCheck", "NA");
            hologramData.put("HologramSwap", "NA");
            hologramData.put("HologramFacialSwap", "NA");
            hologramData.put("HologramCloseByUser", "false");
            hologramData.put("OCRIDNumberFormat", "NA");
            hologramData.put("OCRDocumentCheck", "NA");
            hologramData.put("OCRTimeout", "false");
            hologramData.put("HologramOCRSwap", "NA");
            hologramData.put("HologramOCRFacialSwap", "NA");
            hologramData.put("OCRMaterial", "NA");
            hologramData.put("OCRLabelCheck", "NA");
            hologramData.put("OCRCloseByUser", "false");
            hologramData.put("OCRIDCardBack", "false");
            hologramData.put("OCRIDCardFront", "false");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Front capture for the template mappers. It maps the front fields, stores the document image
     * resized to 840x530 or 1344x848 as idFrontImage, then stores the face image at its own size
     * as idFaceImage. The front image is stored even when the face is missing. Like
     * extractBackImage, it returns true on every path, so the caller checks idFrontImage.
     */
    private boolean extractFaceImage(Activity activity) {

        try {

            final Bitmap faceImage;
            switch (cardConfig.getScanType()) {
                case 1: // MyKad
                    MyKadTemplate myKadProcessor = (MyKadTemplate) processor;
                    myKadProcessor.fillCardData(cardResult, false);

                    Entity frontEntity = myKadProcessor.getFullFrameProcessor();
                    ImageReturnProcessor.Result frontResult = (ImageReturnProcessor.Result) frontEntity.getResult();
                    // A missing document image is tolerated here; the caller's success then
                    // depends on whether idFrontImage is present.
                    if (frontResult.getRawImage() != null) {
                        Bitmap tempBitmap = frontResult.getRawImage().convertToBitmap();

                        Bitmap baseBitmap = BitmapUtils.resize(tempBitmap,
                                !cardConfig.isHighRes() ? 840 : 1344,
                                !cardConfig.isHighRes() ? 530 : 848);

                        images.put("idFrontImage", baseBitmap);
                    }

                    Entity faceEntity = myKadProcessor.getPortraitProcessor();
                    ImageReturnProcessor.Result faceResult = (ImageReturnProcessor.Result) faceEntity.getResult();

                    if (faceResult.getRawImage() == null)
                        return true;

                    faceImage = faceResult.getRawImage().convertToBitmap();

                    break;
                case 7: // Singapore work pass
                    SingaporeWorkPermitRecognizer singaporeWpProcessor = (SingaporeWorkPermitRecognizer) processor;
                    singaporeWpProcessor.populateResult(cardResult, false);

                    Entity frontWEntity = singaporeWpProcessor.getFrontImageProcessor();
                    ImageReturnProcessor.Result frontWResult = (ImageReturnProcessor.Result) frontWEntity.getResult();
                    if (frontWResult.getRawImage() != null) {
                        Bitmap faceTempBitmap = frontWResult.getRawImage().convertToBitmap();

                        faceTempBitmap = BitmapUtils.resize(faceTempBitmap,
                                !cardConfig.isHighRes() ? 840 : 1344,
                                !cardConfig.isHighRes() ? 530 : 848);

                        images.put("idFrontImage", faceTempBitmap);
                    }

                    Entity weReference = singaporeWpProcessor.getBackImageProcessor();
                    ImageReturnProcessor.Result finalizeResult = (ImageReturnProcessor.Result) weReference.getResult();

                    if (finalizeResult.getRawImage() == null)
                        return true;

                    faceImage = finalizeResult.getRawImage().convertToBitmap();

                    break;
                case 8: // Singapore visit pass
                    SingaporeVisitPassRecognizer singaporeVpProcessor = (SingaporeVisitPassRecognizer) processor;
                    singaporeVpProcessor.fillResult(cardResult, false);

                    Entity frontExtraEntity = singaporeVpProcessor.getFrontImageProcessor();
                    ImageReturnProcessor.Result frontExtraResult = (ImageReturnProcessor.Result) frontExtraEntity.getResult();
                    if (frontExtraResult.getRawImage() != null) {
                        Bitmap faceTempBitmap = frontExtraResult.getRawImage().convertToBitmap();

                        faceTempBitmap = BitmapUtils.resize(faceTempBitmap,
                                !cardConfig.isHighRes() ? 840 : 1344,
                                !cardConfig.isHighRes() ? 530 : 848);

                        images.put("idFrontImage", faceTempBitmap);
                    }

                    Entity extraReference = singaporeVpProcessor.getBackImageProcessor();
                    ImageReturnProcessor.Result structExtraResult = (ImageReturnProcessor.Result) extraReference.getResult();

                    if (structExtraResult.getRawImage() == null)
                        return true;

                    faceImage = structExtraResult.getRawImage().convertToBitmap();

                    break;
                default:
                    return true;
            }

            // Reached only when a face image exists; a missing face returns early above and leaves
            // idFaceImage unset.
            images.put("idFaceImage", faceImage);

        } catch (Exception e) {
            Log.w("ScannerV3Processor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            notifyResults(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return true;
    }

    /**
     * Builds the list 1 to AppConfig.multiFrameCount; a count of 0 or less gives an empty list.
     */
    private ArrayList<Integer> buildFrameIndexes() {

        ArrayList<Integer> tempResult = new ArrayList<>();
        for (int i = 1; i <= AppConfig.multiFrameCount; i++)
            tempResult.add(i);

        return tempResult;
    }

    /**
     * Back capture for the default configuration. It requires the Valid state and, for the
     * combined types, a classification matching the scan type. It then maps the back fields and
     * stores idBackImage and, where present, idUncropBackImage. An invalid or mismatched result,
     * an unsupported type or an exception returns false, so the caller waits for another back
     * frame.
     */
    private boolean extractDefaultBackResult(Activity activity) {

        // Each case then works on a clone() of the entity's getResult() result rather than on the live
        // object.
        Entity baseEntity = recognizer instanceof SuccessFrameGrabberRecognizer ?
                ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer() : recognizer;

        try {
            switch (cardConfig.getScanType()) {
                case 1: // MyKad
                    BlinkIdCombinedRecognizer.Result myKadBackResult = ((BlinkIdCombinedRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultBackRecognizerResult: myKadResult with State " + myKadBackResult.getResultState());
                    if (myKadBackResult.getResultState() == Recognizer.Result.State.Valid &&
                            myKadBackResult.getClassInfo().getType() == Type.MyKad &&
                            myKadBackResult.getClassInfo().getCountry() == Country.MALAYSIA) {

                        // MyKad back fields go through MyKadTemplate.fillBackSide using getBackVizResult(), while the
                        // other combined types hand the whole result to their parser.
                        MyKadTemplate.fillBackSide(cardResult, myKadBackResult.getBackVizResult());

                        if (myKadBackResult.getFullDocumentBackImage() != null) {
                            Bitmap backBitmap = myKadBackResult.getFullDocumentBackImage().convertToBitmap();
                            images.put("idBackImage", backBitmap);
                        }

                        if (myKadBackResult.getBackCameraFrame() != null && myKadBackResult.getBackCameraFrame().convertToBitmap() != null) {
                            // The uncropped back is rotated 90 before storing, as the uncropped
                            // fronts are.
                            Bitmap rotateUncrop = BitmapUtils.rotate(myKadBackResult.getBackCameraFrame().convertToBitmap(), 90);
                            images.put("idUncropBackImage", rotateUncrop);
                        }

                        return true;
                    } else {
                        return false;
                    }

                case 2: // MyTentera
                    BlinkIdCombinedRecognizer.Result myTenteraBackResult = ((BlinkIdCombinedRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultBackRecognizerResult: myTenteraResult with State " + myTenteraBackResult.getResultState());
                    if (myTenteraBackResult.getResultState() == Recognizer.Result.State.Valid &&
                            myTenteraBackResult.getClassInfo().getType() == Type.MyTentera &&
                            myTenteraBackResult.getClassInfo().getCountry() == Country.MALAYSIA) {

                        BlinkIdCombinedParser.fillBackFields(cardResult, myTenteraBackResult);

                        if (myTenteraBackResult.getFullDocumentBackImage() != null) {
                            Bitmap backBitmap = myTenteraBackResult.getFullDocumentBackImage().convertToBitmap();
                            images.put("idBackImage", backBitmap);
                        }

                        if (myTenteraBackResult.getBackCameraFrame() != null && myTenteraBackResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap rotateUncrop = BitmapUtils.rotate(myTenteraBackResult.getBackCameraFrame().convertToBitmap(), 90);
                            images.put("idUncropBackImage", rotateUncrop);
                        }

                        return true;
                    } else {
                        return false;
                    }

                case 6: // Singapore IC
                    SingaporeIdBackRecognizer.Result singaporeBackResult = (SingaporeIdBackRecognizer.Result) baseEntity.getResult().clone();
                    if (singaporeBackResult.getResultState() == Recognizer.Result.State.Valid) {

                        SingaporeIdParser.fillSideFields(cardResult, singaporeBackResult, true);

                        if (singaporeBackResult.getFullDocumentImage() != null) {
                            // Of the back images, only the Singapore one is resized, to the same
                            // 840x530 or 1344x848 targets the fronts use.
                            Bitmap backBitmap = BitmapUtils.resize(singaporeBackResult.getFullDocumentImage().convertToBitmap(),
                                    cardConfig.isHighRes() ? 1344 : 840,
                                    cardConfig.isHighRes() ? 848 : 530);
                            images.put("idBackImage", backBitmap);
                        }

                        return true;
                    } else {
                        return false;
                    }

                case 14: // Jordan ID
                    BlinkIdCombinedRecognizer.Result jordanResult = ((BlinkIdCombinedRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultBackRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    if (jordanResult.getResultState() == Recognizer.Result.State.Valid &&
                            jordanResult.getClassInfo().getType() == Type.ID &&
                            jordanResult.getClassInfo().getCountry() == Country.JORDAN) {

                        // Jordan back fields are mapped by MrzMapper, the same mapper its front
                        // uses.
                        MrzMapper.fillFromMrz(cardResult, jordanResult);

                        if (jordanResult.getFullDocumentBackImage() != null) {
                            Bitmap backBitmap = jordanResult.getFullDocumentBackImage().convertToBitmap();
                            images.put("idBackImage", backBitmap);
                        }


                        if (jordanResult.getBackCameraFrame() != null && jordanResult.getBackCameraFrame().convertToBitmap() != null) {
                            Bitmap rotateUncrop = BitmapUtils.rotate(jordanResult.getBackCameraFrame().convertToBitmap(), 90);
                            images.put("idUncropBackImage", rotateUncrop);
                        }

                        return true;
                    } else {
                        return false;
                    }

                default:
                    return false;
            }
        } catch (Exception e) {
            // After the 310 report, control falls to the false return below.
            Log.w("ScannerV3Processor", "getDefaultBackRecognizerResult: Unable to query results from Scanner.", e);
            notifyResults(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return false;
    }

    /**
     * Parses cardResult.toString() as JSON and adds the current reference and onboarding IDs. If
     * parsing fails, the exception skips both puts and an empty object is returned. A null
     * cardResult yields an object with just the two IDs.
     */
    private JSONObject buildResultJson() {

        JSONObject result = new JSONObject();
        try {

            if (cardResult != null)
                result = new JSONObject(cardResult.toString());

            result.put("ReferenceID", AppConfig.refId);
            result.put("OnBoardingID", AppConfig.onBoardingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Front capture for the default configuration. It picks the result type for the scan type,
     * checks it, maps fields into cardResult and stores the front, face and uncropped front
     * images. Types 1 and 2 accept a class match with a valid document number, and type 14 accepts
     * a class match alone. Types 0, 4, 6, 9 and 10 require the Valid state plus their coded type
     * or class check. Any rejection returns false, and the caller resets and waits for the next
     * frame.
     */
    private boolean extractDefaultFrontResult(Activity activity) {

        boolean isValidResult = false;
        try {

            Entity baseEntity = recognizer instanceof SuccessFrameGrabberRecognizer ?
                    ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer() : recognizer;

            switch (cardConfig.getScanType()) {
                case 0: // passport

                    BlinkIdRecognizer.Result passportResult = ((BlinkIdRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultFrontRecognizerResult: passportResult with State " + passportResult.getResultState());
                    // Passport acceptance needs both the Valid state and getMrzResult().getDocumentType() equal to
                    // MrtdDocumentType.MRTD_TYPE_PASSPORT.
                    if (passportResult.getResultState() != Recognizer.Result.State.Valid ||
                            passportResult.getMrzResult().getDocumentType() != MrtdDocumentType.MRTD_TYPE_PASSPORT)
                        return isValidResult;

                    BlinkIdMrzParser.fillMrzFields(cardResult, passportResult);

                    if (passportResult.getFullDocumentImage() != null) {
                        Bitmap fullBitmap = passportResult.getFullDocumentImage().convertToBitmap();
                        images.put("idFrontImage", fullBitmap);
                    }

                    if (passportResult.getFaceImage() != null)
                        images.put("idFaceImage", passportResult.getFaceImage().convertToBitmap());

                    if (passportResult.getCameraFrame() != null && passportResult.getCameraFrame().convertToBitmap() != null) {
                        Bitmap rotateUncrop = BitmapUtils.rotate(passportResult.getCameraFrame().convertToBitmap(), 90);
                        images.put("idUncropFrontImage", rotateUncrop);
                    }

                    break;
                case 1: // MyKad
                    BlinkIdCombinedRecognizer.Result myKadFrontResult = ((BlinkIdCombinedRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultFrontRecognizerResult: myKadResult with State " + myKadFrontResult.getResultState());
                    // There is no Valid-state check here; acceptance rests on the classification
                    // and the document-number check below.
                    if (myKadFrontResult.getClassInfo().getType() != Type.MyKad ||
                            myKadFrontResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return isValidResult;

                    MyKadTemplate.fillFromViz(cardResult, myKadFrontResult.getFrontVizResult());

                    // The face and uncropped images are stored only when the full document image
                    // exists.
                    if (myKadFrontResult.getFullDocumentFrontImage() != null && myKadFrontResult.getFullDocumentFrontImage().convertToBitmap() != null) {
                        Bitmap fullBitmap = myKadFrontResult.getFullDocumentFrontImage().convertToBitmap();
                        images.put("idFrontImage", fullBitmap);

                        if (myKadFrontResult.getFaceImage() != null && myKadFrontResult.getFaceImage().convertToBitmap() != null) {
                            Bitmap faceBitmap = myKadFrontResult.getFaceImage().convertToBitmap();
                            // fall back to cropping the face from the full document when the detected face is too small
                            if (faceBitmap.getWidth() < 180 || faceBitmap.getHeight() < 250)
                                faceBitmap = BitmapUtils.cropRegion(fullBitmap, .65, .18, .32, .70);

                            images.put("idFaceImage", faceBitmap);
                        }

                        if (myKadFrontResult.getFrontCameraFrame() != null && myKadFrontResult.getFrontCameraFrame().convertToBitmap() != null) {
                            Bitmap rotateUncrop = BitmapUtils.rotate(myKadFrontResult.getFrontCameraFrame().convertToBitmap(), 90);
                            images.put("idUncropFrontImage", rotateUncrop);
                        }
                    }

                    // Returns directly instead of breaking. A frame with the right class but an
                    // invalid number returns false and leaves the images it stored in images.
                    isValidResult = BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                    appendDebugLog("getDefaultFrontRecognizerResult: isValidResult " + (!isValidResult ? "False" : "True") + " -> " + cardResult.mDocumentNumber);
                    return isValidResult;

                case 2: // MyTentera
                    BlinkIdCombinedRecognizer.Result myTenteraFrontResult = ((BlinkIdCombinedRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultFrontRecognizerResult: myTenteraResult with State " + myTenteraFrontResult.getResultState());
                    if (myTenteraFrontResult.getClassInfo().getType() != Type.MyTentera ||
                            myTenteraFrontResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return isValidResult;

                    BlinkIdCombinedParser.fillFrontFields(cardResult, myTenteraFrontResult);

                    if (myTenteraFrontResult.getFullDocumentFrontImage() != null) {
                        Bitmap fullBitmap = myTenteraFrontResult.getFullDocumentFrontImage().convertToBitmap();
                        images.put("idFrontImage", fullBitmap);
                    }

                    if (myTenteraFrontResult.getFaceImage() != null)
                        images.put("idFaceImage", myTenteraFrontResult.getFaceImage().convertToBitmap());

                    if (myTenteraFrontResult.getFrontCameraFrame() != null && myTenteraFrontResult.getFrontCameraFrame().convertToBitmap() != null) {
                        Bitmap rotateUncrop = BitmapUtils.rotate(myTenteraFrontResult.getFrontCameraFrame().convertToBitmap(), 90);
                        images.put("idUncropFrontImage", rotateUncrop);
                    }

                    isValidResult = BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                    appendDebugLog("getDefaultFrontRecognizerResult: isValidResult " + (!isValidResult ? "False" : "True") + " -> " + cardResult.mDocumentNumber);
                    return isValidResult;

                case 4: // Malaysian driving licence

                    BlinkIdRecognizer.Result myDlFrontResult = ((BlinkIdRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultFrontRecognizerResult: myDLResult with State " + myDlFrontResult.getResultState());
                    if (myDlFrontResult.getResultState() != Recognizer.Result.State.Valid ||
                            myDlFrontResult.getClassInfo().getType() != Type.DL ||
                            myDlFrontResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return isValidResult;

                    DrivingLicenseMapper.fillFromDrivingLicense(cardResult, myDlFrontResult);

                    if (myDlFrontResult.getFullDocumentImage() != null) {
                        Bitmap fullBitmap = myDlFrontResult.getFullDocumentImage().convertToBitmap();
                        images.put("idFrontImage", fullBitmap);
                    }

                    if (myDlFrontResult.getFaceImage() != null)
                        images.put("idFaceImage", myDlFrontResult.getFaceImage().convertToBitmap());

                    if (myDlFrontResult.getCameraFrame() != null && myDlFrontResult.getCameraFrame().convertToBitmap() != null) {
                        Bitmap rotateUncrop = BitmapUtils.rotate(myDlFrontResult.getCameraFrame().convertToBitmap(), 90);
                        images.put("idUncropFrontImage", rotateUncrop);
                    }

                    break;
                case 6: // Singapore IC

                    SingaporeIdFrontRecognizer.Result singaporeFrontResult = (SingaporeIdFrontRecognizer.Result) baseEntity.getResult().clone();
                    if (singaporeFrontResult.getResultState() != Recognizer.Result.State.Valid)
                        return isValidResult;

                    SingaporeIdParser.fillSideFields(cardResult, singaporeFrontResult, false);

                    // For types 6 and 9, the uncropped front is the rotated camera frame saved by
                    // processCapturedFrame, not an image from the result.
                    if (singaporeFrontResult.getFullDocumentImage() != null) {
                        Bitmap fullBitmap = BitmapUtils.resize(singaporeFrontResult.getFullDocumentImage().convertToBitmap(),
                                !cardConfig.isHighRes() ? 840 : 1344,
                                !cardConfig.isHighRes() ? 530 : 848);
                        images.put("idFrontImage", fullBitmap);
                        images.put("idUncropFrontImage", uncropFrontBitmap);
                    }

                    if (singaporeFrontResult.getFaceImage() != null)
                        images.put("idFaceImage", singaporeFrontResult.getFaceImage().convertToBitmap());

                    break;
                case 9: // Singapore driving licence

                    SingaporeDlFrontRecognizer.Result singaporeDlResult = (SingaporeDlFrontRecognizer.Result) baseEntity.getResult().clone();
                    if (singaporeDlResult.getResultState() != Recognizer.Result.State.Valid)
                        return isValidResult;

                    SingaporeDlFrontParser.fillFields(cardResult, singaporeDlResult);

                    if (singaporeDlResult.getFullDocumentImage() != null) {
                        Bitmap fullBitmap = BitmapUtils.resize(singaporeDlResult.getFullDocumentImage().convertToBitmap(),
                                !cardConfig.isHighRes() ? 840 : 1344,
                                !cardConfig.isHighRes() ? 530 : 848);
                        images.put("idFrontImage", fullBitmap);
                        images.put("idUncropFrontImage", uncropFrontBitmap);
                    }

                    if (singaporeDlResult.getFaceImage() != null)
                        images.put("idFaceImage", singaporeDlResult.getFaceImage().convertToBitmap());

                    break;
                case 10: // Indonesian e-KTP

                    BlinkIdRecognizer.Result ektpResult = ((BlinkIdRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultFrontRecognizerResult: ektpResult with State " + ektpResult.getResultState());
                    if (ektpResult.getResultState() != Recognizer.Result.State.Valid ||
                            ektpResult.getClassInfo().getType() != Type.ID ||
                            ektpResult.getClassInfo().getCountry() != Country.INDONESIA)
                        return isValidResult;

                    IndonesianIdMapper.mapIndonesianId(cardResult, ektpResult);

                    // e-KTP stores no face image here, so the face upload later finds none for it.
                    if (ektpResult.getFullDocumentImage() != null) {
                        Bitmap fullBitmap = ektpResult.getFullDocumentImage().convertToBitmap();
                        fullBitmap = BitmapUtils.resize(fullBitmap,
                                !cardConfig.isHighRes() ? 840 : 1344,
                                !cardConfig.isHighRes() ? 530 : 848);

                        images.put("idFrontImage", fullBitmap);
                    }

                    if (ektpResult.getCameraFrame() != null && ektpResult.getCameraFrame().convertToBitmap() != null) {
                        Bitmap rotateUncrop = BitmapUtils.rotate(ektpResult.getCameraFrame().convertToBitmap(), 90);
                        images.put("idUncropFrontImage", rotateUncrop);
                    }

                    break;
                case 14: // Jordan ID

                    BlinkIdCombinedRecognizer.Result jordanResult = ((BlinkIdCombinedRecognizer.Result) baseEntity.getResult().clone());
                    appendDebugLog("getDefaultFrontRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    // Like MyKad, Jordan skips the Valid-state check, but it has no
                    // document-number check, so the break below accepts any class match.
                    if (jordanResult.getClassInfo().getType() != Type.ID ||
                            jordanResult.getClassInfo().getCountry() != Country.JORDAN)
                        return isValidResult;

                    MrzMapper.fillJordanId(cardResult, jordanResult);

                    if (jordanResult.getFullDocumentFrontImage() != null) {
                        Bitmap fullBitmap = jordanResult.getFullDocumentFrontImage().convertToBitmap();
                        images.put("idFrontImage", fullBitmap);
                    }

                    if (jordanResult.getFaceImage() != null) {
                        Bitmap faceBitmap = jordanResult.getFaceImage().convertToBitmap();
                        images.put("idFaceImage", faceBitmap);
                    }

                    if (jordanResult.getFrontCameraFrame() != null) {
                        Bitmap rotateUncrop = BitmapUtils.rotate(jordanResult.getFrontCameraFrame().convertToBitmap(), 90);
                        images.put("idUncropFrontImage", rotateUncrop);
                    }

                    break;
                default:
                    return isValidResult;
            }

            // Reached only by the break cases, each after its own checks passed.
            isValidResult = true;

        } catch (Exception e) {
            Log.w("ScannerV3Processor", "getDefaultFrontRecognizerResult: Unable to query results from Scanner.", e);
            // Reports a 310 message but still returns false, so the caller also resets the front
            // step.
            notifyResults(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return isValidResult;
    }

    /**
     * Removes the eight hologram keys from hologramData itself, not from a copy, when hologram
     * checks are off, and returns that same object. The removal lasts for the rest of this
     * instance.
     */
    private JSONObject filterHologramData() {

        if (!cardConfig.isCheckHologram()) {
            hologramData.remove("HologramPass");
            hologramData.remove("HologramDocumentVersion");
            hologramData.remove("HologramTimeout");
            hologramData.remove("HologramMaterial");
            hologramData.remove("HologramLabelCheck");
            hologramData.remove("HologramSwap");
            hologramData.remove("HologramFacialSwap");
            hologramData.remove("HologramCloseByUser");
        }

        return hologramData;
    }

    /**
     * Upload chain step after the face image. It sends idBackImage, stores its reference as
     * refBackID, then continues with the uncropped back. With no back image, both back uploads are
     * skipped and the chain goes straight to face comparison or the final save.
     */
    private void uploadBackImage(final Activity activity) {

        if (images.opt("idBackImage") == null) {
            ProcessingDialog.stop();
            if (cardConfig.isCheckFaceComparable())
                compareFaces(activity);
            else
                commitScanResults(activity);

            return;
        }

        ValvanoImage backImageFile = new ValvanoImage();
        backImageFile.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        // Card images, front and back, go through encodeCardImage with the high-res flag, while
        // face and uncropped images use encodeImage.
        backImageFile.fileString = BitmapUtils.encodeBitmap((Bitmap) images.opt("idBackImage"), AppConfig.imageQuality, cardConfig.isHighRes());
        backImageFile.fileType = 2;
        backImageFile.onBoardingID = AppConfig.onBoardingId;

        ProcessingDialog.start(activity);
        ScannerApiClient.create(activity).createImage(backImageFile, new ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                ProcessingDialog.stop();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                notifyResults(activity, String.format("306-Unable to upload %s Image to server for processing.", "Back ID") + "\n" + baseError[0]);
            }

            @Override
            public void onImageCreated(String resultUrl, String base64Format) {
                ProcessingDialog.stop();
                try {
                    images.put("refBackID", resultUrl);
                } catch (JSONException ignored) {
                }

                uploadUncropBackImage(activity);
            }
        });
    }

    /**
     * Prepares the back-side recognizer after a front capture. Types 7 and 8 get a new mapper set
     * for the back, and type 1 outside the default configuration gets a new MyKadTemplate. Type 1
     * in the default configuration clears processor and keeps the current recognizer. All other
     * types keep their front recognizer unchanged.
     */
    private void setupRecognizer() {

        switch (cardConfig.getScanType()) {
            case 1: // MyKad
                if (cardConfig.isScanDefaultConfig()) {
                    processor = null;
                } else {
                    MyKadConfig myKadConfig = (MyKadConfig) cardConfig;
                    MyKadTemplate myKadProcessor = new MyKadTemplate(myKadConfig);
                    // The front setup calls configureRecognition(true, true, false); the third
                    // argument is the only difference between the front and back setups.
                    myKadProcessor.configureRecognition(true, true, true);

                    processor = myKadProcessor;
                    recognizer = myKadProcessor.getDetectorRecognizer();
                }

                return;
            case 7: // Singapore work pass
                SingaporeWPConfig singaporeWPConfig = (SingaporeWPConfig) cardConfig;
                SingaporeWorkPermitRecognizer singaporeWpProcessor = new SingaporeWorkPermitRecognizer(singaporeWPConfig);
                // Passes true for the back; the front setup passes false.
                singaporeWpProcessor.addScanGroups(true);

                processor = singaporeWpProcessor;
                recognizer = singaporeWpProcessor.getDetectorRecognizer();
                return;
            case 8: // Singapore visit pass
                SingaporeVPConfig singaporeVPConfig = (SingaporeVPConfig) cardConfig;
                SingaporeVisitPassRecognizer singaporeVpProcessor = new SingaporeVisitPassRecognizer(singaporeVPConfig);
                singaporeVpProcessor.buildPipeline(true);

                processor = singaporeVpProcessor;
                recognizer = singaporeVpProcessor.getDetectorRecognizer();
                return;
            default:
                return;
        }
    }

    /**
     * Sends idUncropBackImage and stores refUncropBackID, then runs face comparison when
     * configured, otherwise the final save. Scan types 6 to 9 skip this upload.
     */
    private void uploadUncropBackImage(final Activity activity) {

        // Singapore documents have no uncropped back image to upload
        if (cardConfig.getScanType() == 6 || cardConfig.getScanType() == 7
                || cardConfig.getScanType() == 8 || cardConfig.getScanType() == 9) {
            if (cardConfig.isCheckFaceComparable())
                compareFaces(activity);
            else
                commitScanResults(activity);

            return;
        }

        ValvanoImage uncropBackImageFile = new ValvanoImage();
        uncropBackImageFile.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        uncropBackImageFile.fileString = BitmapUtils.encodeBitmap((Bitmap) images.opt("idUncropBackImage"), AppConfig.imageQuality);
        uncropBackImageFile.fileType = 16;
        uncropBackImageFile.onBoardingID = AppConfig.onBoardingId;

        ProcessingDialog.start(activity);
        ScannerApiClient.create(activity).createImage(uncropBackImageFile, new ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                ProcessingDialog.stop();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                notifyResults(activity, String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Back ID") + "\n" + baseError[0]);
            }

            @Override
            public void onImageCreated(String resultUrl, String base64Format) {
                ProcessingDialog.stop();
                try {
                    images.put("refUncropBackID", resultUrl);
                } catch (JSONException ignored) {
                }

                if (cardConfig.isCheckFaceComparable())
                    compareFaces(activity);
                else
                    commitScanResults(activity);
            }
        });
    }

    /**
     * Chooses and builds the recognizer for the current stage. Most types get a class-filtered
     * recognizer wrapped in a SuccessFrameGrabberRecognizer. Types 7 and 8, and type 1 outside the
     * default configuration once its earlier stages are done, use a mapper's detector recognizer
     * and return before the final log line. It runs from the constructor and again from
     * advanceChecks.
     */
    private void setupFrontRecognizer() {

        switch (cardConfig.getScanType()) {
            case 0: // passport

                PassportConfig passportConfig = (PassportConfig) cardConfig;
                BlinkIdRecognizer passportBlinkIdRecognizer = new BlinkIdRecognizer();

                // Passport gets no class filter; acceptance is checked later in
                // extractDefaultFrontResult.
                passportBlinkIdRecognizer.b(true);
                passportBlinkIdRecognizer.c(true);
                passportBlinkIdRecognizer.d(true);
                // This numeric setting is 400 in high-res mode and 250 otherwise, for every type
                // below.
                passportBlinkIdRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                passportBlinkIdRecognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup Passport BlinkID Recognizer -> " + passportBlinkIdRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer(passportBlinkIdRecognizer);

                break;
            case 1: // MyKad

                MyKadConfig myKadConfig = (MyKadConfig) cardConfig;
                // Stage order for type 1 follows the flags: hologram, then multi-frame, then the
                // default combined recognizer, then the template mapper. The hologram and
                // multi-frame branches build identical recognizers, so processCapturedFrame, not
                // this method, decides which stage a frame serves.
                if (myKadConfig.isCheckHologram() && !hologramDone) {

                    BlinkIdRecognizer myKadBlinkIdRecognizer = new BlinkIdRecognizer();
                    ClassFilter myKadFilter = createClassFilter(Type.MyKad, Country.MALAYSIA);

                    myKadBlinkIdRecognizer.a(myKadFilter);
                    myKadBlinkIdRecognizer.c(true);
                    myKadBlinkIdRecognizer.d(true);
                    myKadBlinkIdRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                    myKadBlinkIdRecognizer.a(AnonymizationMode.None);

                    appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + myKadBlinkIdRecognizer.toString());
                    recognizer = new SuccessFrameGrabberRecognizer(myKadBlinkIdRecognizer);

                } else if (myKadConfig.isMultiFrameChecks() && !multiFrameDone) {

                    BlinkIdRecognizer myKadBlinkIdRecognizer = new BlinkIdRecognizer();
                    ClassFilter myKadFilter = createClassFilter(Type.MyKad, Country.MALAYSIA);

                    myKadBlinkIdRecognizer.a(myKadFilter);
                    myKadBlinkIdRecognizer.c(true);
                    myKadBlinkIdRecognizer.d(true);
                    myKadBlinkIdRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                    myKadBlinkIdRecognizer.a(AnonymizationMode.None);

                    appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + myKadBlinkIdRecognizer.toString());
                    recognizer = new SuccessFrameGrabberRecognizer(myKadBlinkIdRecognizer);

                } else if (myKadConfig.isScanDefaultConfig() && !frontDone) {

                    BlinkIdCombinedRecognizer myKadRecognizer = new BlinkIdCombinedRecognizer();
                    ClassFilter myKadFilter = createClassFilter(Type.MyKad, Country.MALAYSIA);

                    myKadRecognizer.a(myKadFilter);
                    myKadRecognizer.b(true);
                    myKadRecognizer.c(true);
                    myKadRecognizer.d(true);
                    myKadRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                    myKadRecognizer.a(AnonymizationMode.None);

                    appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkIDCombined Recognizer -> " + myKadRecognizer.toString());
                    recognizer = new SuccessFrameGrabberRecognizer(myKadRecognizer);

                } else {

                    MyKadTemplate myKadProcessor = new MyKadTemplate(myKadConfig);
                    myKadProcessor.configureRecognition(true, true, false);

                    processor = myKadProcessor;
                    recognizer = myKadProcessor.getDetectorRecognizer();
                    // Returns before the shared log line, which covers only the wrapped
                    // recognizers.
                    return;
                }

                break;
            case 2: // MyTentera

                BlinkIdCombinedRecognizer myTenteraRecognizer = new BlinkIdCombinedRecognizer();
                ClassFilter myTenteraFilter = createClassFilter(Type.MyTentera, Country.MALAYSIA);

                myTenteraRecognizer.a(myTenteraFilter);
                myTenteraRecognizer.b(true);
                myTenteraRecognizer.c(true);
                myTenteraRecognizer.d(true);
                myTenteraRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                myTenteraRecognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup MyTentera BlinkIDCombined Recognizer -> " + myTenteraRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer(myTenteraRecognizer);

                break;
            case 4: // Malaysian driving licence

                MyDLConfig myDLConfig = (MyDLConfig) cardConfig;
                BlinkIdRecognizer myDLBlinkIdRecognizer = new BlinkIdRecognizer();
                ClassFilter myDLFilter = createClassFilter(Type.DL, Country.MALAYSIA);

                myDLBlinkIdRecognizer.a(myDLFilter);
                myDLBlinkIdRecognizer.c(true);
                myDLBlinkIdRecognizer.b(true);
                myDLBlinkIdRecognizer.d(true);
                myDLBlinkIdRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                myDLBlinkIdRecognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup MyDL BlinkID Recognizer -> " + myDLBlinkIdRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer(myDLBlinkIdRecognizer);

                break;
            case 7: // Singapore work pass
                SingaporeWPConfig singaporeWPConfig = (SingaporeWPConfig) cardConfig;
                SingaporeWorkPermitRecognizer singaporeWpProcessor = new SingaporeWorkPermitRecognizer(singaporeWPConfig);
                singaporeWpProcessor.addScanGroups(false);

                processor = singaporeWpProcessor;
                recognizer = singaporeWpProcessor.getDetectorRecognizer();
                return;
            case 8: // Singapore visit pass

                SingaporeVPConfig singaporeVPConfig = (SingaporeVPConfig) cardConfig;
                SingaporeVisitPassRecognizer singaporeVpProcessor = new SingaporeVisitPassRecognizer(singaporeVPConfig);
                singaporeVpProcessor.buildPipeline(false);

                processor = singaporeVpProcessor;
                recognizer = singaporeVpProcessor.getDetectorRecognizer();
                return;
            case 10: // Indonesian e-KTP

                EKTPConfig ektpConfig = (EKTPConfig) cardConfig;
                BlinkIdRecognizer ektpBlinkIdRecognizer = new BlinkIdRecognizer();
                ClassFilter ektpFilter = createClassFilter(Type.ID, Country.INDONESIA);

                ektpBlinkIdRecognizer.a(ektpFilter);
                ektpBlinkIdRecognizer.c(true);
                ektpBlinkIdRecognizer.b(true);
                ektpBlinkIdRecognizer.d(true);
                ektpBlinkIdRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                ektpBlinkIdRecognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup EKTP BlinkID Recognizer -> " + ektpBlinkIdRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer(ektpBlinkIdRecognizer);

                break;
            case 14: // Jordan ID

                BlinkIdCombinedRecognizer jordanBlinkIdRecognizer = new BlinkIdCombinedRecognizer();
                ClassFilter jordanFilter = createClassFilter(Type.ID, Country.JORDAN);

                jordanBlinkIdRecognizer.a(jordanFilter);
                jordanBlinkIdRecognizer.b(true);
                jordanBlinkIdRecognizer.c(true);
                jordanBlinkIdRecognizer.d(true);
                jordanBlinkIdRecognizer.a(!cardConfig.isHighRes() ? 250 : 400);
                jordanBlinkIdRecognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup Jordan BlinkIDCombined Recognizer -> " + jordanBlinkIdRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer(jordanBlinkIdRecognizer);

                break;
            default:
                return;
        }

        appendDebugLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + recognizer.toString());
    }

    /**
     * Asks the server to compare faces, passing the refFace reference as both image arguments and
     * 0 as the third, then continues to the final save. A failed comparison only sets
     * statusMessage. An error ends the scan with a 4106 message that includes the whole unsplit
     * error string.
     */
    private void compareFaces(final Activity activity) {

        LoadingDialog.show(activity);
        ScannerApiClient.create(activity).faceCheck(images.optString("refFace"), images.optString("refFrontID"), 0, new ApiCallback() {
            @Override
            public void onFaceCompared(boolean faceResult, double similarityResult, String similarityRequestId) {
                LoadingDialog.dismiss();
                // This message reaches deliverResults, which sends it as the status text or as the
                // failure message.
                if (!faceResult)
                    statusMessage = "4103-ID Card's Photo image is not clear.";

                commitScanResults(activity);
            }

            @Override
            public void onError(String errorMessage) {
                LoadingDialog.dismiss();
                notifyResults(activity, "4106-Unable to compare ID Card's Photo Image.\n" + errorMessage);
            }
        });
    }

    /**
     * Upload chain step after the uncropped front. It prefers idFaceStructImage over idFaceImage
     * and stores the returned reference as refFace for compareFaces, then uploads the back. An
     * empty encoding skips straight to the back upload instead of failing the scan.
     */
    private void uploadFaceImage(final Activity activity) {

        ValvanoImage faceImageFile = new ValvanoImage();
        faceImageFile.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        faceImageFile.fileType = 3;
        faceImageFile.onBoardingID = AppConfig.onBoardingId;

        if (!images.optString("idFaceStructImage").isEmpty()) {

            faceImageFile.fileString = BitmapUtils.encodeBitmap((Bitmap) images.opt("idFaceStructImage"), AppConfig.imageQuality);
        } else if (!images.optString("idFaceImage").isEmpty()) {

            faceImageFile.fileString = BitmapUtils.encodeBitmap((Bitmap) images.opt("idFaceImage"), AppConfig.imageQuality);
        }

        if (faceImageFile.fileString.isEmpty()) {

            uploadBackImage(activity);
            return;
        }

        ProcessingDialog.start(activity);
        ScannerApiClient.create(activity).createImage(faceImageFile, new ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                ProcessingDialog.stop();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                notifyResults(activity, String.format("306-Unable to upload %s Image to server for processing.", "Face ID") + "\n" + baseError[0]);
            }

            @Override
            public void onImageCreated(String resultUrl, String base64Format) {
                ProcessingDialog.stop();
                try {
                    images.put("refFace", resultUrl);
                } catch (JSONException ignored) {
                }

                uploadBackImage(activity);
            }
        });
    }

    /**
     * Sends the uncropped front and stores refUncropFrontID, then uploads the face. Scan types 6
     * to 9 go straight to the face upload. An empty encoding ends the scan with a 307 message, so
     * unlike the face image this one is required.
     */
    private void uploadUncropFrontImage(final Activity activity) {

        // Singapore documents have no uncropped front image to upload
        if (cardConfig.getScanType() == 6 || cardConfig.getScanType() == 7
                || cardConfig.getScanType() == 8 || cardConfig.getScanType() == 9) {

            uploadFaceImage(activity);
            return;
        }

        ValvanoImage uncropFrontImageFile = new ValvanoImage();
        uncropFrontImageFile.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        uncropFrontImageFile.fileType = 15;
        uncropFrontImageFile.onBoardingID = AppConfig.onBoardingId;
        uncropFrontImageFile.fileString = BitmapUtils.encodeBitmap((Bitmap) images.opt("idUncropFrontImage"), AppConfig.imageQuality);

        if (uncropFrontImageFile.fileString.isEmpty()) {
            notifyResults(activity, String.format("307-%s Image was not captured correctly. Please try again.", "Uncrop Front"));
            return;
        }

        ProcessingDialog.start(activity);
        ScannerApiClient.create(activity).createImage(uncropFrontImageFile, new ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                ProcessingDialog.stop();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                notifyResults(activity, String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Front ID") + "\n" + baseError[0]);
            }

            @Override
            public void onImageCreated(String resultUrl, String base64Format) {
                ProcessingDialog.stop();
                try {
                    images.put("refUncropFrontID", resultUrl);
                } catch (JSONException ignored) {
                }

                uploadFaceImage(activity);
            }
        });
    }

    /**
     * Handles one frame of the type 1 hologram stage. In the default configuration it copies the
     * document number and front name from the wrapped recognizer's result into cardResult, taking
     * the frame bitmap from the grabber and the hologram bitmap from that result. The hologram
     * image is sent only when both bitmaps exist; otherwise scanning just resumes. A passing label
     * score saves through commitResult, and any other response resumes scanning for another frame.
     */
    private void processHologram(final Activity activity) {

        Log.w("ScannerV3Processor", "processHologramBitmap is running");

        Bitmap hologramBitmap = null;
        Bitmap frameBitmap = null;
        XCardResult partialResult = new XCardResult();
        if (cardConfig.getScanType() == 1) {

            if (((MyKadConfig) cardConfig).isScanDefaultConfig()) {

                // These casts rely on setupFrontRecognizer having built the wrapped
                // BlinkIdRecognizer, which it does while hologramDone is false.
                SuccessFrameGrabberRecognizer frameGrabber = (SuccessFrameGrabberRecognizer) recognizer;
                BlinkIdRecognizer.Result recognizerResult = (BlinkIdRecognizer.Result) ((Recognizer.Result) frameGrabber.getWrappedRecognizer().getResult()).clone();
                appendDebugLog("processHologramBitmap: BlinkIdRecognizerResult with State " + recognizerResult.getResultState());

                MyKadTemplate.fillFromBlinkId(partialResult, recognizerResult);
                // Only the number and front name are copied; the rest of cardResult stays as
                // earlier stages left it.
                cardResult.mDocumentNumber = partialResult.mDocumentNumber;
                cardResult.setFrontName(partialResult.mFrontName);

                if (frameGrabber.getResult().getSuccessFrame() != null)
                    frameBitmap = frameGrabber.getResult().getSuccessFrame().convertToBitmap();

                if (recognizerResult.getFullDocumentImage() != null)
                    hologramBitmap = recognizerResult.getFullDocumentImage().convertToBitmap();
            } else {

                // frameBitmap is set only in the branch above, and the condition below needs both
                // bitmaps.
                Entity currentEntity = ((MyKadTemplate) processor).getFullFrameProcessor();
                if (((ImageReturnProcessor.Result) currentEntity.getResult()).getRawImage() != null)
                    hologramBitmap = ((ImageReturnProcessor.Result) currentEntity.getResult()).getRawImage().convertToBitmap();
            }
        }

        if (hologramBitmap != null && frameBitmap != null) {

            // The rotated frame upload is posted to the main looper and not awaited; its errors
            // are only logged and never stop the hologram check.
            if (AppConfig.collectImage) {
                final Bitmap thumbnail = BitmapUtils.rotate(frameBitmap, 90);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        ValvanoImage faceImageFile = new ValvanoImage();
                        faceImageFile.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
                        faceImageFile.fileType = 11;
                        faceImageFile.onBoardingID = AppConfig.onBoardingId;
                        faceImageFile.fileString = BitmapUtils.encodeBitmap(thumbnail, AppConfig.hologramImageQuality);

                        ScannerApiClient.create(activity).createImage(faceImageFile, new ApiCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                Log.e("ScannerV3Processor", "processHologramBitmap: Create Image -> " + errorMessage);
                            }
                        });
                    }
                });
            }

            ScannerApiClient.create(activity).uploadHologramDetail(hologramBitmap, partialResult, cardConfig, firstHologramPending, new ApiCallback() {
                @Override
                public void onHologramResult(JSONObject responseData, HologramScore hologramResult) {

                    // Cleared on the first response, so every later upload sends false.
                    firstHologramPending = false;
                    hologramAttempts++;

                    try {
                        hologramData = BitmapUtils.mergeJson(hologramData, responseData);
                        // HologramPass is rewritten after the merge, so it reflects this
                        // response's labelOverallPass, or "false" when no score object came back.
                        hologramData.put("HologramPass", (hologramResult != null && hologramResult.labelOverallPass) ? "true" : "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (hologramResult != null) {
                        // The bar moves only when the score beats hologramScore, which this branch
                        // never raises, and it is capped at 1; for example, a score of 1.3 shows
                        // as 1.
                        if (hologramResult.labelOverallPercent > hologramScore)
                            progressListener.setProgress(hologramResult.labelOverallPercent > 1 ? 1 : hologramResult.labelOverallPercent);

                        // A pass fills the bar and saves the card data; commitResult's callback
                        // then calls advanceChecks, so scanning is not resumed here.
                        if (hologramResult.labelOverallPass) {
                            progressListener.setProgress(1);
                            commitResult(activity);
                            return;
                        }

                    } else {

                        // no score from the server: show a gradually rising placeholder progress
                        double dummyScore = ((hologramAttempts * .15) + ((new Random().nextInt(50)) / 1000.0));
                        // Worked example: the third response gives 3 × 0.15 plus 0 to 0.049, so
                        // 0.45 to 0.499. The kept score never falls, and from the fifth response
                        // on the display stays at 0.75.
                        if (dummyScore > hologramScore)
                            hologramScore = dummyScore;

                        progressListener.setProgress(Math.min(hologramScore, .75));
                    }

                    // Resumes after every non-passing response, including one with no score
                    // object.
                    progressListener.resumeScanning(true);
                }

                @Override
                public void onError(String errorMessage) {
                    String[] baseError = errorMessage.split("\\|");
                    if (baseError.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                    // A server error ends the whole scan, not just the hologram stage.
                    notifyResults(activity, "4101-Error Processing Hologram Image.\n" + baseError[0]);
                }
            });
        } else {
            // Without both bitmaps, nothing is sent and the next frame is awaited.
            progressListener.resumeScanning(true);
        }
    }

    /**
     * Handles one frame of the type 1 multi-frame stage using the wrapped BlinkIdRecognizer's
     * current result. When getClassInfo() has Type.MyKad and Country.MALAYSIA, it copies the
     * number and front name into cardResult. If both getCameraFrame() and getFullDocumentImage() images exist, it
     * adds the rotated camera frame to frontBitmaps and the document image to backBitmaps. Once the pair count reaches the
     * frameIndexes size, the frames are submitted; otherwise scanning resumes.
     */
    private void processMultiFrame(final Activity activity) {

        XCardResult partialResult = new XCardResult();

        BlinkIdRecognizer currentRecognizer = (BlinkIdRecognizer) ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer();
        // Reapplies d(true) on the live recognizer each frame, the same setting
        // setupFrontRecognizer applied.
        currentRecognizer.d(true);
        appendDebugLog("processMultiFrame: BlinkIdRecognizerResult with State " + currentRecognizer.getResult().getResultState());
        if (currentRecognizer.getResult().getClassInfo().getType() == Type.MyKad &&
                currentRecognizer.getResult().getClassInfo().getCountry() == Country.MALAYSIA) {

            MyKadTemplate.fillFromBlinkId(partialResult, currentRecognizer.getResult());
            cardResult.mDocumentNumber = partialResult.mDocumentNumber;
            cardResult.setFrontName(partialResult.mFrontName);

            if (currentRecognizer.getResult().getCameraFrame() != null && currentRecognizer.getResult().getFullDocumentImage() != null) {
                Bitmap faceBitmap = currentRecognizer.getResult().getCameraFrame().convertToBitmap();
                Bitmap backBitmap = currentRecognizer.getResult().getFullDocumentImage().convertToBitmap();

                if (faceBitmap != null && backBitmap != null) {

                    faceBitmap = BitmapUtils.rotate(faceBitmap, 90);
                    frontBitmaps.add(faceBitmap);
                    backBitmaps.add(backBitmap);
                }
            }
        }

        // Progress is pairs divided by multiFrameCount: with a count of 4 and 3 pairs, it shows
        // 0.75. When the sizes match, the frames are submitted and scanning is not resumed here.
        if (backBitmaps.size() <= frameIndexes.size()) {
            progressListener.setProgress(backBitmaps.size() * (1.0 / AppConfig.multiFrameCount));

            if (backBitmaps.size() == frameIndexes.size()) {
                submitMultiFrames(activity);
                return;
            }
        }

        progressListener.resumeScanning(true);
    }

    /**
     * Uploads the indexed frame pairs. On success, the response's ref_id becomes the reference ID
     * (empty if the key is absent), and advanceChecks moves on to front capture. On error, the
     * debug detail taken is the last '|'-separated part rather than the second.
     */
    private void submitMultiFrames(final Activity activity) {

        LoadingDialog.show(activity);
        ScannerApiClient.create(activity).uploadIndexedBitmaps(frameIndexes, backBitmaps, frontBitmaps, cardConfig, false, new ApiCallback() {
            @Override
            public void onMultiFrameResult(String aggregate, int attemptCounts, JSONObject responseData, HashMap<Integer, Boolean> conflicts, HologramScore hologramResult) {
                LoadingDialog.dismiss();
                AppConfig.refId = responseData.optString("ref_id");
                advanceChecks();
            }

            @Override
            public void onError(String errorMessage) {
                LoadingDialog.dismiss();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[baseError.length - 1]);

                notifyResults(activity, "602-Multi frames Scanner Fail\n" + baseError[0]);
            }
        });
    }

    /**
     * Sends the front image and the rotated camera frame as a single counted upload. The two OCR
     * flags on cardConfig are switched off for this request and restored on both success and
     * error, so the later saves, which also receive cardConfig, see the original values.
     */
    private void checkSingleFrame(final Activity activity) {

        final boolean oldOCRMaterial = cardConfig.isCheckOCRMaterial();
        final boolean oldOCRLabel = cardConfig.isLabelCheckOCRDetection();
        cardConfig.setCheckOCRMaterial(false);
        cardConfig.setLabelCheckOCRDetection(false);

        LoadingDialog.show(activity);
        ScannerApiClient.create(activity).uploadCountedBitmaps((Bitmap) images.opt("idFrontImage"),
                uncropFrontBitmap, 1, cardConfig, false, new ApiCallback() {
            @Override
            public void onSingleFrameResult(String aggregate, JSONObject responseData) {

                LoadingDialog.dismiss();
                cardConfig.setCheckOCRMaterial(oldOCRMaterial);
                cardConfig.setLabelCheckOCRDetection(oldOCRLabel);
                // The aggregate string becomes the reference ID, and only OCRDocumentCheck is
                // copied from the response into hologramData.
                AppConfig.refId = aggregate;
                try {
                    hologramData.put("OCRDocumentCheck", responseData.opt("OCRDocumentCheck"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Marked done before continueScan, so continueScan moves on to the front upload
                // instead of calling this check again.
                singleFrameDone = true;
                continueScan(activity);
            }

            @Override
            public void onError(String errorMessage) {
                LoadingDialog.dismiss();
                cardConfig.setCheckOCRMaterial(oldOCRMaterial);
                cardConfig.setLabelCheckOCRDetection(oldOCRLabel);

                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[baseError.length - 1]);

                notifyResults(activity, "603-Single frame Scanner Fail\n" + baseError[0]);
            }
        });
    }

    /**
     * Ends the hologram or multi-frame stage. Both flags are set before setupFrontRecognizer, so
     * it builds the front recognizer rather than the stage one again. Because they are set
     * together, a config with both checks runs only the hologram stage. Called after a passing
     * hologram save, after the multi-frame upload, and when the app-level hologram flag is off.
     */
    public void advanceChecks() {

        hologramDone = true;
        multiFrameDone = true;

        // With both flags now set, updateProgress shows the front step or a later one.
        if (cardConfig.isCheckHologram() || cardConfig.isMultiFrameChecks())
            updateProgress();

        setupFrontRecognizer();

        // Only one completion event is sent; hologram takes precedence when both checks are
        // configured.
        if (cardConfig.isCheckHologram())
            progressListener.onHologramComplete();
        else if (cardConfig.isMultiFrameChecks())
            progressListener.onMultiFrameComplete();

        progressListener.resetStatus();
        progressListener.resumeScanning(true);
    }

    /**
     * Decides the step after capture. Without a front capture, it fills cardResult through
     * filledWithTempValues and saves directly, skipping every upload. Otherwise it uploads the
     * front image, unless a type 1 single-frame check is still pending; in that case it runs the
     * check, whose success calls back here.
     */
    public void continueScan(Activity activity) {

        if (!frontDone)
        {
            cardResult.filledWithTempValues();
            commitScanResults(activity);
        }
        else if (singleFrameDone || !ocrCheckEnabled || cardConfig.getScanType() != 1) {
            // Passes the current onboarding ID, so uploadFrontImage writes the same value back to
            // AppConfig.onBoardingId.
            uploadFrontImage(AppConfig.onBoardingId, activity);
        } else {

            checkSingleFrame(activity);
        }
    }

    /**
     * Starts targetObject as a new activity from the given activity, with no extras.
     */
    public void openActivity(Activity activity, Class targetObject) {
        activity.startActivity(new Intent(activity, targetObject));
    }

    public void setProgressListener(ProgressIndicator progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * First upload of the chain. The front image is sent with file type 12 for scan type 0 and 1
     * otherwise, preferring idFrontStructImage over idFrontImage, and its reference is stored as
     * refFrontID before the uncropped front upload. It also sets AppConfig.onBoardingId to
     * onboardId, which every later upload and save reads.
     */
    public void uploadFrontImage(String onboardId, final Activity activity) {

        ValvanoImage frontImageFile = new ValvanoImage();
        frontImageFile.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        frontImageFile.fileType = cardConfig.getScanType() == 0 ? 12 : 1;
        frontImageFile.onBoardingID = AppConfig.onBoardingId = onboardId;

        if (!images.optString("idFrontStructImage").isEmpty()) {

            frontImageFile.fileString = BitmapUtils.encodeBitmap((Bitmap) images.opt("idFrontStructImage"), AppConfig.imageQuality, cardConfig.isHighRes());
        } else if (!images.optString("idFrontImage").isEmpty()) {

            frontImageFile.fileString = BitmapUtils.encodeBitmap((Bitmap) images.opt("idFrontImage"), AppConfig.imageQuality, cardConfig.isHighRes());
        }

        // A missing front image ends the scan with a 307 message before any dialog is shown.
        if (frontImageFile.fileString.isEmpty()) {
            notifyResults(activity, String.format("307-%s Image was not captured correctly. Please try again.", "Front"));
            return;
        }

        ProcessingDialog.start(activity);
        ScannerApiClient.create(activity).createImage(frontImageFile, new ApiCallback() {
            @Override
            public void onError(String errorMessage) {
                ProcessingDialog.stop();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                notifyResults(activity, String.format("306-Unable to upload %s Image to server for processing.", "Front ID") + "\n" + baseError[0]);
            }

            @Override
            public void onImageCreated(String resultUrl, String base64Format) {
                ProcessingDialog.stop();
                try {
                    images.put("refFrontID", resultUrl);
                } catch (JSONException ignored) {
                }

                uploadUncropFrontImage(activity);
            }
        });
    }

    /**
     * Restores a session from saved data. savedData loses the ReferenceID and OnBoardingID keys
     * that buildResultJson adds, which modifies the caller's object. images and cardResult are
     * replaced only while empty (no entries, or an empty mDocumentType); a null config keeps the
     * current one, and the callback is always replaced.
     */
    public void restoreState(JSONObject savedImages, JSONObject savedData, CardConfig savedConfig, ValvanoScannerV2Callback savedCallback) {
        savedData.remove("ReferenceID");
        savedData.remove("OnBoardingID");
        images = images.length() == 0 ? savedImages : images;
        cardResult = cardResult.mDocumentType.isEmpty() ? XCardResult.convert(savedData) : cardResult;
        cardConfig = savedConfig == null ? cardConfig : savedConfig;
        scanCallback = savedCallback;
    }

    /**
     * Clears the onboarding ID and the reference-ready flag for the next session. In deployment
     * mode it first sends the debug info, landmark data and image metadata; in every mode it ends
     * with scanCompleteDeployment(true, "").
     */
    public void completeDeployment() {

        AppConfig.onBoardingId = "";
        AppConfig.resultCommitted = false;

        if (AppConfig.deploymentMode) {

            if (debugCallback != null)
                debugCallback.debugInformation(bitmap, debugLog);

            scanCallback.scanLandmarkInformation(landmarkData);
            scanCallback.scanMetaResults(images);
        }

        scanCallback.scanCompleteDeployment(true, "");
    }

    /**
     * Runs after the final save outside deployment mode. Landmark details are fetched only when
     * landmarks and front-back scanning are configured, the app-level landmark flag is on and a
     * back image reference exists; otherwise results are delivered directly.
     */
    public void proceedScan(Activity activity) {

        if (cardConfig.isCheckLandmark() && cardConfig.isScanFrontBack() && AppConfig.getInstance(activity).getBoolean("valvano_landmark_status")
                && !images.optString("refBackID").isEmpty()) {

            submitLandmarkDetails(activity, new HashMap<String, Object>());

        } else {
            deliverResults(activity);
        }
    }

    public CardConfig getCardConfig() {
        return cardConfig;
    }

    /**
     * Entry point for each frame the camera hands over. Stages are tried in order: hologram, then
     * multi-frame (both only for scan type 1), then front, then back, and each frame serves
     * exactly one stage. A front or back failure resets that side and resumes scanning. Once every
     * needed side is captured, control moves to the single-frame check or continueScan.
     */
    public void processCapturedFrame(Activity activity) {

        if (!hologramDone && cardConfig.isCheckHologram() && cardConfig.getScanType() == 1) {

            // With the app-level hologram flag off, the stage is skipped entirely and the front
            // recognizer is built.
            if (!AppConfig.getInstance(activity).getBoolean("valvano_hologram_status")) {
                advanceChecks();
                return;
            }

            processHologram(activity);
            return;
        } else if (!multiFrameDone && cardConfig.isMultiFrameChecks() && cardConfig.getScanType() == 1) {

            processMultiFrame(activity);
            return;
        } else if (bitmap == null) {

            progressListener.resumeScanning(false);
            return;
        }

        boolean idCaptureStatus = false;
        Bitmap captureBitmap = null;
        if (!frontDone && !backDone) {

            // Saved before extraction, because the default path for types 6 and 9 stores it as
            // idUncropFrontImage and checkSingleFrame sends it later.
            uncropFrontBitmap = BitmapUtils.rotate(bitmap, 90);
            idCaptureStatus = cardConfig.isScanDefaultConfig() ? extractDefaultFrontResult(activity) : extractFaceImage(activity);
            captureBitmap = (Bitmap) images.opt("idFrontImage");

            // Both tests are needed, because the template extractors return true even when they
            // stored no image.
            if (idCaptureStatus && captureBitmap != null) {
                frontDone = true;
                progressListener.showFrontImage(captureBitmap);

                try {
                    hologramData.put("OCRIDCardFront", "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // For front-back scans, the back recognizer is prepared and the method returns.
                // Front-only scans fall through to the final step below.
                if (!backDone && cardConfig.isScanFrontBack()) {
                    updateProgress();

                    setupRecognizer();
                    progressListener.resumeScanning(false);
                    return;
                }
            } else {
                // Resetting the status and resuming lets the next frame retry the front.
                frontDone = false;
                progressListener.resetStatus();
                progressListener.resumeScanning(true);
                return;
            }
        } else if (frontDone && !backDone && cardConfig.isScanFrontBack()) {

            // Set before extraction and cleared on failure, so a failed back frame leaves the
            // session waiting for the back again.
            backDone = true;
            idCaptureStatus = cardConfig.isScanDefaultConfig() ? extractDefaultBackResult(activity) : extractBackImage(activity);
            captureBitmap = (Bitmap) images.opt("idBackImage");

            if (idCaptureStatus && captureBitmap != null) {
                progressListener.showBackImage(captureBitmap);

                try {
                    hologramData.put("OCRIDCardBack", "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                backDone = false;
                updateProgress();

                // Called again on failure, giving types 1 (non-default), 7 and 8 a fresh back
                // mapper.
                setupRecognizer();
                progressListener.resumeScanning(false);
                return;
            }
        }

        // Same condition as in continueScan: the single-frame check runs only for scan type 1 with
        // OCR checks on and not yet done.
        if (singleFrameDone || !ocrCheckEnabled || cardConfig.getScanType() != 1) {
            continueScan(activity);
        } else {

            checkSingleFrame(activity);
        }
    }

    public Recognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Final save of card data, check results and images. The hologram flag is true only while the
     * hologram stage is still pending, so it is false once advanceChecks has run. On success,
     * mapData is merged into hologramData and similarityData is replaced. Outside deployment mode,
     * proceedScan continues; in deployment mode the results go straight to the callback, using
     * scanImageResults where the other paths use scanMetaResults.
     */
    public void commitScanResults(final Activity activity) {

        LoadingDialog.show(activity);
        boolean hologramCheck = cardConfig.isCheckHologram() && !hologramDone;
        ScannerApiClient.create(activity).saveCardDataWithImages(hologramData, cardResult, cardConfig, AppConfig.onBoardingId, hologramCheck, new ApiCallback() {
            @Override
            public void onCardDataSaved(String onBoardingID, JSONObject mapData, JSONObject similarityObject) {
                LoadingDialog.dismiss();

                if (!onBoardingID.isEmpty()) {
                    AppConfig.refId = onBoardingID;
                    AppConfig.resultCommitted = true;
                }

                try {
                    hologramData = BitmapUtils.mergeJson(hologramData, mapData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                similarityData = similarityObject;

                if (!AppConfig.deploymentMode) {
                    proceedScan(activity);
                } else {

                    progressListener.close();
                    if (debugCallback != null)
                        debugCallback.debugInformation(bitmap, debugLog);

                    if (similarityData != null)
                        scanCallback.scanSimilarityResults(similarityData);

                    scanCallback.scanIndicatorResults(filterHologramData());
                    scanCallback.scanImageResults(images);
                    scanCallback.scanResults(buildResultJson(), statusMessage);
                }
            }

            @Override
            public void onError(String errorMessage) {
                LoadingDialog.dismiss();
                String[] baseError = errorMessage.split("\\|");
                if (baseError.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, baseError[1]);

                notifyResults(activity, "311-Unable to commit Scanner Result to Server.\n" + baseError[0]);
            }
        });
    }

    /**
     * Shows the first unfinished step in the order hologram, multi-frame, front, back. It shows
     * nothing when all are done or no listener is set. For example, with hologram done,
     * multi-frame not configured and the front captured, the back step is shown.
     */
    public void updateProgress() {

        if (progressListener == null)
            return;

        if (cardConfig.isCheckHologram() && !hologramDone)
            progressListener.showHologramStep();
        else if (cardConfig.isMultiFrameChecks() && !multiFrameDone)
            progressListener.showMultiFrameStep();
        else if (!frontDone)
            progressListener.showFrontStep();
        else if (!backDone)
            progressListener.showBackStep();
    }

    /**
     * Records that the user closed the scanner. While the hologram stage is pending, this goes
     * under the hologram key; otherwise it goes under the OCR keys together with which sides were
     * captured. It then logs the recognizer's last status.
     */
    public void markCloseByUser() {

        try {
            if (cardConfig.isCheckHologram() && !hologramDone)
                hologramData.put("HologramCloseByUser", "true");
            else {
                hologramData.put("OCRCloseByUser", "true");
                hologramData.put("OCRIDCardFront", frontDone ? "true" : "false");
                hologramData.put("OCRIDCardBack", backDone ? "true" : "false");
            }

            appendDebugLog(String.format("Last Processing Status: %s", describeRecognizer(recognizer)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same split as markCloseByUser, recording a timeout instead.
     */
    public void markTimeout() {

        try {
            if (cardConfig.isCheckHologram() && !hologramDone)
                hologramData.put("HologramTimeout", "true");
            else {
                hologramData.put("OCRTimeout", "true");
                hologramData.put("OCRIDCardFront", frontDone ? "true" : "false");
                hologramData.put("OCRIDCardBack", backDone ? "true" : "false");
            }

            appendDebugLog(String.format("Last Processing Status: %s", describeRecognizer(recognizer)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
