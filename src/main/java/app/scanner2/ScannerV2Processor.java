/*
 * Drives an Android ID-card scan session from recognizer setup to the final callback. It picks a
 * BlinkID or template recognizer for the configured card type, reads each captured frame into an
 * XCardResult and a JSON map of images, then sends images and results to the server before
 * reporting to the scanner callback. processNextStep handles every captured frame and walks staged
 * checks in order: hologram, multi-frame, front side, back side. Boolean flags record finished
 * stages, and resetScan or createRecognizer swap the recognizer between them. Once capture ends,
 * finishScan starts a chain of asynchronous uploads, each success callback starting the next, that
 * ends in commitResult, the landmark check and finishProcessing. imageJson, cardResult and
 * errorMessage are shared by all these callbacks, and a progress listener must be attached before
 * frames are processed.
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
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;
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
import com.microblink.entities.recognizers.detector.DetectorRecognizer;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.microblink.image.Image;
import com.valvano.reader.Callback.ValvanoScannerCallback;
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

import image.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ProgressIndicator;

/**
 * Uses bitmap, debugLog, debugCallback, appendDebugLog and describeRecognizer without declaring
 * them, so they are inherited from ScanProcessorBase; bitmap must hold the current frame when
 * processNextStep runs.
 */
public class ScannerV2Processor extends ScanProcessorBase {

    /**
     * True until the first hologram server response of any kind arrives; it is passed with every
     * uploadHologram call, so only the first call of a session sends true.
     */
    private boolean hologramChecking;
    /**
     * Counts every failed hologram check; when the server returns no score, this count times 0.15
     * drives the fallback progress value.
     */
    private int hologramFailCount;
    /**
     * Highest fallback hologram progress value so far; processHologram only ever raises it, so the
     * bar never moves backwards between failed attempts.
     */
    private double hologramScore;
    /**
     * Holds captured Bitmaps under keys such as idFrontImage, idFaceImage and idBackImage, plus
     * upload reference strings such as refFrontID and refFace; the upload steps read both kinds
     * back, and the whole map goes to the callback at the end.
     */
    private JSONObject imageJson;
    /**
     * Recognizer for the current stage; setupFrontRecognizer and createRecognizer replace it, and
     * the extract methods unwrap it when it is a SuccessFrameGrabberRecognizer.
     */
    private Recognizer recognizer;
    private ProgressIndicator progressListener;
    /**
     * Template object for template scans (non-default MyKad, Singapore work permit and visit
     * pass); the extract, hologram and version methods cast it to the matching template class, so
     * it must agree with the scan type.
     */
    private BaseCardMapper resultProcessor;
    /**
     * Card fields filled by the mappers and parsers as each side is read; it is sent to the server
     * in commitResult and handed to the callback.
     */
    private XCardResult cardResult;
    /**
     * ocrCheckEnabled turns on the single-frame OCR check for MyKad; the other flags mark finished
     * stages, and processNextStep and updateProgress pick the next stage from the first flag still
     * false.
     */
    private boolean ocrCheckEnabled, hologramDone, multiFrameDone, frontDone, backDone, landmarkDone;
    /**
     * Filled from the landmark API response in verifyLandmark and passed to
     * scanLandmarkInformation.
     */
    private JSONObject landmarkJson;
    /**
     * Filled from the confirmScanner response; its three similarity booleans are read with
     * optBoolean, which yields false for an absent key.
     */
    private JSONObject similarityJson;


    private ValvanoScannerCallback callback;
    /**
     * Stays null after the callback-only constructor until updateState supplies one; almost every
     * method reads it without a null check.
     */
    private CardConfig config;
    /**
     * Taken from the middle segment of a 418 error returned by a frame upload and passed to
     * confirmScanner; empty otherwise.
     */
    private String tamperedInfo = "";
    /**
     * Full frame rotated 90 degrees, saved by processNextStep before the front is read; the
     * Singapore readers store it as the uncropped front, and commitSingleFrame sends it with the
     * front image.
     */
    private Bitmap frontCropBitmap = null;

    /**
     * Coded failure text such as a 309 or 4102 message that travels to scanResults; empty means no
     * failure, and commitResult only adds its own codes while it is still empty.
     */
    private String errorMessage = "";
    /**
     * Multi-frame captures; processMultiFrame always adds to both lists together, so index i of
     * each list comes from the same frame.
     */
    private ArrayList<Bitmap> backBitmaps;
    private ArrayList<Bitmap> frontBitmaps;
    /**
     * Frame numbers 1 to multiFrameCount, fixed when initState runs; its size is the number of
     * frame pairs collected before commitMultiFrame.
     */
    private ArrayList<Integer> frameIndexes;


    /**
     * Leaves config null, so updateState has to provide one before any scanning method runs.
     */
    public ScannerV2Processor(ValvanoScannerCallback callback){
        this.callback = callback;
        initState();
    }

    /**
     * initState runs before ocrCheckEnabled is computed because it resets that flag to false;
     * setupFrontRecognizer runs last, with all stage flags cleared, so MyKad starts on the
     * hologram or multi-frame recognizer when those checks are on.
     */
    public ScannerV2Processor(CardConfig config, ValvanoScannerCallback callback){

        this.config = config;
        this.callback = callback;
        initState();
        this.ocrCheckEnabled = this.config.isCheckOCRMaterial() || this.config.isLabelCheckOCRDetection();
        updateProgress();
        setupFrontRecognizer();
    }

    /**
     * Notify Results to Callback from the Scanning Result
     * @param errorMessage 307 -> Front Image not captured correctly.
     *                     306 -> Unable to upload Desired Image from the Scanner.
     *                     310 -> Getting Results from Scanned Result have problems.
     *                     308 -> Unable to check Landmark with ID Card Results.
     *                     309 -> Unable to capture IC Number in document scanning.
     *                     311 -> Unable to commit to server.
     *                     413 -> Scanner unable to OCR ID Card for processing.
     *                     4102 -> MyKad version check detects Old MyKad.
     *                     4107 -> MyKad version check detects POCA.
     *                     4108 -> MyKad version check detects MyPR.
     *                     4109 -> MyKad version check detects MyKAS.
     *                     406 -> Hologram server detected a different MyKad for this session.
     *                     418 -> Scanner reports a possibly tampered MyKad.
     *                     420 -> Scanner reports a possibly labelled MyKad.
     */
    private void notifyResults(Activity activity , String errorMessage){

        // Once the front side has been read the outcome still goes to the server: the message is
        // stored and commitResult sends the card data. Before that there is nothing to commit, so
        // the callback gets the results and message directly on the UI thread.
        if (frontDone) { this.errorMessage = errorMessage; commitResult(activity); }

        else
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (progressListener != null) progressListener.hide();
                    if (debugCallback != null)
                        debugCallback.debugInformation(bitmap,debugLog);

                    // scanMetaResults is delivered before scanResults, the same order reportError
                    // and finishProcessing use.
                    callback.scanMetaResults(imageJson);
                    callback.scanResults(cardResult,AppConfig.refId, AppConfig.onBoardingId,errorMessage);

                }
            });
    }

    /**
     * Get Landmark Information from the Scanned Result.
     */
    private void verifyLandmark(Activity activity, HashMap<String,Object> stringObj){

        // Progress is set to 75 before the request and to 100 on success; on error the indicator
        // is hidden without reaching 100.
        ImageCache.showProgress(activity);
        ImageCache.setProgress(75);

        // For MyKad with the gender/religion check only cardResult's gender and religion go to
        // performLandmark; every other case posts stringObj to uploadLandmark, and checkLandmark
        // always passes an empty map.
        if (config.getScanType() == 1 && ((MyKadConfig) config).isCheckGenderReligion()){

            ScannerApiClient.create(activity).performLandmark(cardResult.mGender, cardResult.mReligion, new ApiCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ImageCache.setProgress(100);
                    ImageCache.hideProgress();
                    // Stored before finishProcessing, which passes it on to
                    // scanLandmarkInformation.
                    landmarkJson = jsonObject;

                    finishProcessing(activity);
                }

                @Override
                public void onError(String errorMessage) {

                    ImageCache.hideProgress();

                    // Server errors arrive as "user text|detail": the detail is appended to the
                    // debug log and only the first segment goes into the message. For "A|B"
                    // debugLog gains "B" and the message ends with "A"; with no '|' the whole text
                    // is used.
                    String[] errors = errorMessage.split("\\|");
                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);

                    String message = "308-Unable to process Landmark Details from ID Card.\n";

                    if (AppConfig.deploymentMode){

                        if (debugCallback != null)
                            debugCallback.debugInformation(bitmap,debugLog);

                        // In debug mode a failure ends through scanCompleteDeployment(false, ...)
                        // instead of scanResults, so no card data is delivered.
                        callback.scanCompleteDeployment(false, message + errors[0]);

                    } else reportError(activity, message + errors[0]);

                }
            });
        }

        else ScannerApiClient.create(activity).uploadLandmark(stringObj, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ImageCache.setProgress(100);
                ImageCache.hideProgress();
                // Same success path as the gender/religion request: keep the response, then
                // continue to finishProcessing.
                landmarkJson = jsonObject;

                finishProcessing(activity);

            }

            @Override
            public void onError(String errorMessage) {

                ImageCache.hideProgress();

                // Error handling matches the performLandmark branch and reports code 308.
                String[] errors = errorMessage.split("\\|");
                if (errors.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);

                String message = "308-Unable to process Landmark Details from ID Card.\n";

                if (AppConfig.deploymentMode){

                    if (debugCallback != null)
                        debugCallback.debugInformation(bitmap,debugLog);

                    callback.scanCompleteDeployment(false, message + errors[0]);

                } else reportError(activity, message + errors[0]);

            }
        });
    }

    /**
     * Report Error
     */
    private void reportError(Activity activity, String message){

        // Ends the session as a failure: reportError never commits to the server, and cardResult
        // is passed as it stands, possibly only partly filled.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (progressListener != null) progressListener.hide();
                if (debugCallback != null) debugCallback.debugInformation(bitmap,debugLog);

                callback.scanMetaResults(imageJson);
                // AppConfig.refId and onBoardingId are sent with their current values, so an id
                // set by an earlier server step is still reported.
                callback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, message);

            }

        });
    }

    /**
     * Finish Scan Final processing and Perform Error Chekcs
     */
    private void finishProcessing(Activity activity){

        // An empty document number fails the scan even when every upload and the landmark check
        // succeeded.
        if (cardResult.mDocumentNumber.isEmpty()){

            String message;
            // A specific earlier message is kept in preference to the generic 309, so the callback
            // sees the more precise reason.
            if (errorMessage.isEmpty())
                message = "309-Unable to capture IC Number. Please scan again.";

            else message = errorMessage;

            errorMessage = message;
            if (AppConfig.deploymentMode){

                if (debugCallback != null)
                    debugCallback.debugInformation(bitmap,debugLog);

                callback.scanCompleteDeployment(false, errorMessage);

            } else reportError(activity, message);

        } else  {

            // Copied before completeSession, which clears AppConfig.onBoardingId; without this
            // step the id would be lost in debug mode.
            AppConfig.lastOnBoardingId = AppConfig.onBoardingId;
            if (AppConfig.deploymentMode) completeSession();
            else {

                // Unlike reportError this path calls the listener directly on the current thread
                // and without a null check, so a listener must be set.
                progressListener.hide();

                if (debugCallback != null)
                    debugCallback.debugInformation(bitmap,debugLog);

                // similarityJson is null only when the confirmScanner response object was null;
                // initState otherwise leaves an empty object whose optBoolean calls all return
                // false.
                if (similarityJson != null){

                    callback.scanSimilarityResults(similarityJson.optBoolean("name_similarity_status"),
                            similarityJson.optBoolean("document_number_similarity_status"),
                            similarityJson.optBoolean("frontback_number_similarity_status"));
                }

                // Delivery order is similarity, landmark, meta, then scanResults; scanResults
                // carries errorMessage even on this successful path, for example a 4102 warning.
                callback.scanLandmarkInformation(landmarkJson);
                callback.scanMetaResults(imageJson);
                callback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, errorMessage);
            }

        }
    }

    /**
     * Initialize the state
     */
    private void initState(){

        // Every per-session object is rebuilt, so a processor starts with no images, no card data
        // and empty JSON responses.
        cardResult = new XCardResult();
        imageJson = new JSONObject();
        landmarkJson = new JSONObject();
        similarityJson = new JSONObject();

        backBitmaps = new ArrayList<>();
        frontBitmaps = new ArrayList<>();
        // Built from AppConfig.multiFrameCount at this moment; changing that setting later does
        // not resize the list.
        frameIndexes = createFrameIndexes();

        // Cleared here and recomputed by the config constructor right after; with the
        // callback-only constructor it stays false.
        this.ocrCheckEnabled = false;
        // A new session sends true with its first hologram upload.
        this.hologramChecking = true;
        this.hologramFailCount = 0;
        this.hologramScore = 0;
        this.hologramDone = false;
        this.multiFrameDone = false;
        this.frontDone = false;
        this.backDone = false;
        this.landmarkDone = false;

    }

    /**
     * Extract back side results from the custom template processors.
     */
    private boolean extractBackImage(Activity activity){

        // Reads back-side data from the template processors into cardResult and stores the back
        // image. Every path returns true, including when no image was produced, so processNextStep
        // judges success by checking for idBackImage.
        try {

            JSONObject imageJSON;
            Bitmap backImage;

            // Only scan types 1, 7 and 8 use templates here; any other type stores nothing.
            switch (config.getScanType()){

                case 1: // MyKad

                    MyKadTemplate defaultProcessor = (MyKadTemplate) resultProcessor;
                    // Passed true here and false in extractFrontImages, so one fill method serves
                    // both sides.
                    defaultProcessor.fillCardData(cardResult, true);

                    Entity<ImageReturnProcessor.Result> fullFrameProcessor = defaultProcessor.getFullFrameProcessor();

                    // With no full-frame image there is no back image, and processNextStep's
                    // idBackImage check then rebuilds the back recognizer.
                    if (fullFrameProcessor.getResult().getRawImage() == null) return true;

                    imageJSON = imageJson;
                    backImage = fullFrameProcessor.getResult().getRawImage().convertToBitmap();
                    break;

                case 7: // Singapore work permit

                    SingaporeWorkPermitRecognizer singaporeWorkPermitProcessor = (SingaporeWorkPermitRecognizer) resultProcessor;
                    singaporeWorkPermitProcessor.populateResult(cardResult, true);
                    Entity<ImageReturnProcessor.Result> singaporeFullFrameProcessor = singaporeWorkPermitProcessor.getFrontImageProcessor();

                    if (singaporeFullFrameProcessor.getResult().getRawImage() == null) return true;

                    imageJSON = imageJson;
                    // Singapore back images are resized to 1344x848 for high-res configs and
                    // 840x530 otherwise; the MyKad back image is stored at its original size.
                    backImage = BitmapUtils.resize(singaporeFullFrameProcessor.getResult().getRawImage().convertToBitmap(), config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                    break;

                case 8: // Singapore visit pass

                    SingaporeVisitPassRecognizer singaporeProcessor = (SingaporeVisitPassRecognizer)resultProcessor;
                    singaporeProcessor.fillResult(cardResult, true);
                    Entity<ImageReturnProcessor.Result> imageSingaporeProcessor = singaporeProcessor.getFrontImageProcessor();

                    if (imageSingaporeProcessor.getResult().getRawImage() == null) return true;

                    imageJSON = imageJson;
                    backImage = BitmapUtils.resize(imageSingaporeProcessor.getResult().getRawImage().convertToBitmap(), config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530 );
                    break;

                default:

                    return true;
            }
            // imageJSON is the same object as imageJson, so this writes idBackImage into the
            // shared map.
            imageJSON.put("idBackImage", backImage);
        } catch (Exception e) {

            Log.w("ScannerV2Processor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            // After the 310 report the method still returns true; the absent idBackImage makes
            // processNextStep treat the side as unread.
            reportError(activity,"310-Unable to process Scanning Results from SDKs.");
        }
        return true;
    }

    /**
     * Create Frame Indexes
     * @return frameIndexes
     */
    private ArrayList<Integer> createFrameIndexes(){

        // With multiFrameCount 3 the list is [1, 2, 3]; a count of 0 or less gives an empty list.
        ArrayList<Integer> frameIndexes = new ArrayList<>();
        for (int i = 1; i <= AppConfig.multiFrameCount; i++) frameIndexes.add(i);

        return frameIndexes;
    }

    /**
     * Extract front side results from the custom template processors.
     */
    private boolean extractFrontImages(Activity activity){

        // Template counterpart of extractFrontResult: fills front fields into cardResult, stores
        // the resized full frame as idFrontImage and a second image as idFaceImage. Every path
        // returns true, so processNextStep also checks that idFrontImage exists.
        try {

            JSONObject imageJSON;
            Bitmap frontImage;
            Bitmap backImage;

            switch (config.getScanType()){

                case 1 : // Malaysia
                    MyKadTemplate defaultProcessor = (MyKadTemplate) resultProcessor;
                    defaultProcessor.fillCardData(cardResult, false);

                    Entity<ImageReturnProcessor.Result> fullFrameProcessor = defaultProcessor.getFullFrameProcessor();
                    // idFrontImage is stored before the second image is checked, so an early
                    // return at the next null check still leaves a usable front image.
                    if (fullFrameProcessor.getResult().getRawImage() != null) {

                        Bitmap tempImage = fullFrameProcessor.getResult().getRawImage().convertToBitmap();
                        // With isHighRes the frame is resized to 1344x848, otherwise to 840x530;
                        // all three template types use the same sizes.
                        frontImage = BitmapUtils.resize(tempImage, config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                        imageJson.put("idFrontImage", frontImage);
                    }

                    Entity<ImageReturnProcessor.Result> portraitProcessor = defaultProcessor.getPortraitProcessor();
                    if (portraitProcessor.getResult().getRawImage() == null) return true;

                    imageJSON = imageJson;
                    backImage = portraitProcessor.getResult().getRawImage().convertToBitmap();
                    break;

                case 7: // Singapore work permit

                    SingaporeWorkPermitRecognizer singaporeWorkPermitProcessor = (SingaporeWorkPermitRecognizer) resultProcessor;
                    singaporeWorkPermitProcessor.populateResult(cardResult, false);

                    Entity<ImageReturnProcessor.Result> singaporeFullFrameProcessor = singaporeWorkPermitProcessor.getFrontImageProcessor();
                    if (singaporeFullFrameProcessor.getResult().getRawImage() != null) {

                        Bitmap tempImage = singaporeFullFrameProcessor.getResult().getRawImage().convertToBitmap();
                        frontImage = BitmapUtils.resize(tempImage, config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                        imageJson.put("idFrontImage", frontImage);

                    }

                    // For the work permit the image stored as idFaceImage comes from
                    // getBackImageProcessor, while MyKad uses its portrait processor.
                    Entity<ImageReturnProcessor.Result> singaporeFullFrameProcessor2 = singaporeWorkPermitProcessor.getBackImageProcessor();
                    if (singaporeFullFrameProcessor2.getResult().getRawImage() == null) return true;

                    imageJSON = imageJson;
                    backImage = singaporeFullFrameProcessor2.getResult().getRawImage().convertToBitmap();
                    break;

                case 8: // Singapore visit pass

                    SingaporeVisitPassRecognizer singaporeProcessor = (SingaporeVisitPassRecognizer)resultProcessor;
                    singaporeProcessor.fillResult(cardResult, false);

                    Entity<ImageReturnProcessor.Result> imageSingaporeProcessor = singaporeProcessor.getFrontImageProcessor();
                    if (imageSingaporeProcessor.getResult().getRawImage() != null) {

                        frontImage = BitmapUtils.resize(imageSingaporeProcessor.getResult().getRawImage().convertToBitmap(), config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                        imageJson.put("idFrontImage", frontImage);
                    }

                    Entity<ImageReturnProcessor.Result> imageSingaporeProcessor3 = singaporeProcessor.getBackImageProcessor();
                    if (imageSingaporeProcessor3.getResult().getRawImage() == null) return true;

                    imageJSON = imageJson;
                    backImage = imageSingaporeProcessor3.getResult().getRawImage().convertToBitmap();
                    break;

                // Types without a template read nothing and report true; the absent idFrontImage
                // then fails the front step.
                default:

                    return true;
            }

            imageJSON.put("idFaceImage", backImage);

        } catch (Exception e) {

            Log.w("ScannerV2Processor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            reportError(activity,"310-Unable to process Scanning Results from SDKs.");
        }
        return true;
    }

    /**
     * Create Recognizer for the back side
     */
    private void createRecognizer() {

        // Switches to the back-side recognizer after a front read. Template types build a fresh
        // template in back mode (true as the last argument to configureRecognition, or true to
        // addScanGroups and buildPipeline) and use its detector as the recognizer.
        DetectorRecognizer detectorRecognizer;

        switch (config.getScanType()){

            case 1: // MyKad

                // Default-config MyKad drops the template and returns, so the current recognizer
                // stays in place for the back side.
                if (config.isScanDefaultConfig()) {
                    resultProcessor = null;
                    return;
                }

                MyKadConfig myKadConfig = (MyKadConfig) config;
                MyKadTemplate myKadTemplate = new MyKadTemplate(myKadConfig);
                myKadTemplate.configureRecognition(true, true ,true);
                resultProcessor = myKadTemplate;
                detectorRecognizer = myKadTemplate.getDetectorRecognizer();

                break;

            case 7: // Singapore work permit

                SingaporeWPConfig singaporeWPConfig = (SingaporeWPConfig) config;
                SingaporeWorkPermitRecognizer singaporeWorkPermitRecognizer = new SingaporeWorkPermitRecognizer(singaporeWPConfig);
                singaporeWorkPermitRecognizer.addScanGroups(true);
                resultProcessor = singaporeWorkPermitRecognizer;
                detectorRecognizer = singaporeWorkPermitRecognizer.getDetectorRecognizer();

                break;

            case 8: // Singapore visit pass

                SingaporeVPConfig singaporeVPConfig = (SingaporeVPConfig) config;
                SingaporeVisitPassRecognizer singaporeVisitPassRecognizer = new SingaporeVisitPassRecognizer(singaporeVPConfig);
                singaporeVisitPassRecognizer.buildPipeline(true);
                resultProcessor = singaporeVisitPassRecognizer;
                detectorRecognizer = singaporeVisitPassRecognizer.getDetectorRecognizer();

                break;

            // Non-template types leave recognizer and resultProcessor as they were.
            default:

                return;
        }

        recognizer = detectorRecognizer;
    }

    /**
     * Extract Back Recognizer Results from the BlinkID Recognizer.
     * @return success
     */
    private boolean extractBackResult(Activity activity) {

        // A grabber wraps the real recognizer, so results are read from the one returned by getWrappedRecognizer(); a
        // recognizer of any other class is read directly.
        Entity latest = recognizer;
        if (recognizer instanceof SuccessFrameGrabberRecognizer) {
            SuccessFrameGrabberRecognizer successFrameGrabber = (SuccessFrameGrabberRecognizer) recognizer;
            Recognizer<Recognizer.Result> realRecognizer = successFrameGrabber.getWrappedRecognizer();
            latest = realRecognizer;
        }

        try {

            Image backImage;
            Bitmap cropBackImage = null;

            // A false return from any case makes processNextStep clear backDone and rebuild the
            // back recognizer.
            switch (config.getScanType()){

                case 1: // MyKad

                    BlinkIdCombinedRecognizer.Result myKadResult = (BlinkIdCombinedRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultBackRecognizerResult: myKadResult with State " + myKadResult.getResultState());
                    // All three conditions must hold: getResultState() must be Valid and the class values from
                    // getClassInfo() must be MyKad and MALAYSIA; failing any one rejects the frame.
                    if (myKadResult.getResultState() != Recognizer.Result.State.Valid ||
                            myKadResult.getClassInfo().getType() != Type.MyKad ||
                            myKadResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    // MyKad back fields come from getBackVizResult() of the combined result, passed to
                    // fillBackSide.
                    MyKadTemplate.fillBackSide(cardResult, myKadResult.getBackVizResult());

                    // The getFullDocumentBackImage() image becomes idBackImage and the getBackCameraFrame() image, rotated 90 degrees,
                    // becomes idUncropBackImage; each is stored only when present.
                    backImage = myKadResult.getFullDocumentBackImage();
                    if (backImage != null) {
                        cropBackImage = backImage.convertToBitmap();
                        imageJson.put("idBackImage", cropBackImage);
                    }

                    if (myKadResult.getBackCameraFrame() != null && myKadResult.getBackCameraFrame().convertToBitmap() != null) {
                        cropBackImage = BitmapUtils.rotate(myKadResult.getBackCameraFrame().convertToBitmap(), 90);
                        imageJson.put("idUncropBackImage", cropBackImage);
                    }
                    break;

                case 14: // Jordan ID

                    BlinkIdCombinedRecognizer.Result jordanResult = (BlinkIdCombinedRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultBackRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    if (jordanResult.getResultState() != Recognizer.Result.State.Valid ||
                            jordanResult.getClassInfo().getType() != Type.ID ||
                            jordanResult.getClassInfo().getCountry() != Country.JORDAN)
                        return false;

                    MrzMapper.fillFromMrz(cardResult, jordanResult);

                    backImage = jordanResult.getFullDocumentBackImage();
                    if (backImage != null) {
                        cropBackImage = backImage.convertToBitmap();
                        imageJson.put("idBackImage", cropBackImage);
                    }

                    if (jordanResult.getBackCameraFrame() != null && jordanResult.getBackCameraFrame().convertToBitmap() != null) {
                        cropBackImage = BitmapUtils.rotate(jordanResult.getBackCameraFrame().convertToBitmap(), 90);
                        imageJson.put("idUncropBackImage", cropBackImage);
                    }
                    break;


                case 2: // MyTentera

                    BlinkIdCombinedRecognizer.Result myTenteraResult = (BlinkIdCombinedRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultBackRecognizerResult: myTenteraResult with State " + myTenteraResult.getResultState());
                    if (myTenteraResult.getResultState() != Recognizer.Result.State.Valid ||
                            myTenteraResult.getClassInfo().getType() != Type.MyTentera ||
                            myTenteraResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    BlinkIdCombinedParser.fillBackFields(cardResult, myTenteraResult);

                    backImage = myTenteraResult.getFullDocumentBackImage();
                    if (backImage != null) {
                        cropBackImage = backImage.convertToBitmap();
                        imageJson.put("idBackImage", cropBackImage);
                    }

                    if (myTenteraResult.getBackCameraFrame() != null && myTenteraResult.getBackCameraFrame().convertToBitmap() != null) {
                        cropBackImage = BitmapUtils.rotate(myTenteraResult.getBackCameraFrame().convertToBitmap(), 90);
                        imageJson.put("idUncropBackImage", cropBackImage);
                    }
                    break;


                // The Singapore back result is checked only for the Valid state, with no class
                // check, and its image is resized to 1344x848 or 840x530.
                case 6: // Singapore ID

                    SingaporeIdBackRecognizer.Result singapore1BackResult = (SingaporeIdBackRecognizer.Result) latest.getResult().clone();

                    if (singapore1BackResult.getResultState() != Recognizer.Result.State.Valid) return false;

                    SingaporeIdParser.fillSideFields(cardResult, singapore1BackResult, true);

                    backImage = singapore1BackResult.getFullDocumentImage();
                    if (backImage != null) {

                        cropBackImage = backImage.convertToBitmap();
                        Bitmap resize = BitmapUtils.resize(cropBackImage, config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530 );
                        imageJson.put("idBackImage", resize);
                    }

                    break;

                // Other scan types have no back reader here, so a back read for them always fails.
                default:

                    return false;
            }

        } catch (Exception e) {

            // On an exception both things happen: the 310 error goes to the callback and false
            // goes back to processNextStep.
            Log.w("ScannerV2Processor", "getDefaultBackRecognizerResult: Unable to query results from Scanner.", e);
            reportError(activity,"310-Unable to process Scanning Results from SDKs.");

            return false;
        }
        return true;
    }

    /**
     * Setup Front Recognizer for Scanning the ID
     */
    private void setupFrontRecognizer(){
        // Builds the front recognizer for the scan type and current stage. BlinkID cases share one
        // pattern: a class filter for the expected card, boolean options through b(), c() and d(),
        // the integer 400 for high-res configs or 250 otherwise, no anonymization, and a
        // SuccessFrameGrabberRecognizer around the result.
        BlinkIdRecognizer blinkIdRecognizer;

        switch (config.getScanType()) {

            // MyTentera and Jordan use BlinkIdCombinedRecognizer; the other BlinkID types use the
            // single-side BlinkIdRecognizer.
            case 2: // MyTentera
                BlinkIdCombinedRecognizer blinkIdCombinedRecognizer = new BlinkIdCombinedRecognizer();

                blinkIdCombinedRecognizer.a(makeClassFilter(Type.MyTentera, Country.MALAYSIA));
                blinkIdCombinedRecognizer.b(true);
                blinkIdCombinedRecognizer.c(true);
                blinkIdCombinedRecognizer.d(true);

                blinkIdCombinedRecognizer.a(!config.isHighRes() ? 250 : 400);
                blinkIdCombinedRecognizer.a(AnonymizationMode.None);
                appendDebugLog("setupFrontRecognizer: Setup MyTentera BlinkIDCombined Recognizer -> " + blinkIdCombinedRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer(blinkIdCombinedRecognizer);

                break;

            case 0: // Passport
                PassportConfig passportConfig = (PassportConfig) config;
                blinkIdRecognizer = new BlinkIdRecognizer();

                // A null country lets a passport from any country pass the filter.
                blinkIdRecognizer.a(makeClassFilter(Type.PASSPORT, null));
                blinkIdRecognizer.b(true);
                blinkIdRecognizer.c(true);
                blinkIdRecognizer.d(true);

                blinkIdRecognizer.a(!config.isHighRes() ? 250 : 400);
                blinkIdRecognizer.a(AnonymizationMode.None);
                appendDebugLog("setupFrontRecognizer: Setup Passport BlinkID Recognizer -> " + blinkIdRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer<>(blinkIdRecognizer);

                break;

            // MyKad picks by stage: a BlinkIdRecognizer for the hologram check, the same kind for
            // the multi-frame check, then the combined recognizer for default config, and the
            // template otherwise. The two check-stage recognizers skip the b(true) call the
            // combined one makes.
            case 1: // MyKad

                MyKadConfig myKadConfig = (MyKadConfig) config;
                if (myKadConfig.isCheckHologram() && !hologramDone){

                    blinkIdRecognizer = new BlinkIdRecognizer();
                    blinkIdRecognizer.a(makeClassFilter(Type.MyKad, Country.MALAYSIA));
                    blinkIdRecognizer.c(true);
                    blinkIdRecognizer.d(true);

                    blinkIdRecognizer.a(!config.isHighRes() ? 250 : 400);
                    blinkIdRecognizer.a(AnonymizationMode.None);
                    appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + blinkIdRecognizer.toString());
                    recognizer = new SuccessFrameGrabberRecognizer<>(blinkIdRecognizer);

                } else if (myKadConfig.isMultiFrameChecks() && !multiFrameDone) {

                    blinkIdRecognizer = new BlinkIdRecognizer();
                    blinkIdRecognizer.a(makeClassFilter(Type.MyKad, Country.MALAYSIA));
                    blinkIdRecognizer.c(true);
                    blinkIdRecognizer.d(true);

                    blinkIdRecognizer.a(!config.isHighRes() ? 250 : 400);
                    blinkIdRecognizer.a(AnonymizationMode.None);
                    appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + blinkIdRecognizer.toString());
                    recognizer = new SuccessFrameGrabberRecognizer<>(blinkIdRecognizer);

                } else {

                    // Once the front is read, default-config MyKad also falls through to the
                    // template branch.
                    if (myKadConfig.isScanDefaultConfig() && !frontDone) {

                        BlinkIdCombinedRecognizer combinedRecognizer = new BlinkIdCombinedRecognizer();
                        combinedRecognizer.a(makeClassFilter(Type.MyKad, Country.MALAYSIA));
                        combinedRecognizer.b(true);
                        combinedRecognizer.c(true);
                        combinedRecognizer.d(true);

                        combinedRecognizer.a(!config.isHighRes() ? 250 : 400);
                        combinedRecognizer.a(AnonymizationMode.None);
                        appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkIDCombined Recognizer -> " + combinedRecognizer.toString());
                        recognizer = new SuccessFrameGrabberRecognizer<>(combinedRecognizer);

                    }

                    else {

                        MyKadTemplate myKadTemplate = new MyKadTemplate(myKadConfig);
                        // false as the last argument builds the front-side template;
                        // createRecognizer passes true for the back.
                        myKadTemplate.configureRecognition(true, true ,false);
                        resultProcessor = myKadTemplate;
                        recognizer = myKadTemplate.getDetectorRecognizer();
                        // Template cases return early, so only grabber-wrapped recognizers reach
                        // the debug log line at the end.
                        return;
                    }

                }
                break;

            case 4: // MyDL

                MyDLConfig myDLConfig = (MyDLConfig) config;
                BlinkIdRecognizer dlRecognizer = new BlinkIdRecognizer();

                dlRecognizer.a(makeClassFilter(Type.DL, Country.MALAYSIA));
                dlRecognizer.c(true);
                dlRecognizer.d(true);
                dlRecognizer.b(true);

                dlRecognizer.a(!config.isHighRes() ? 250 : 400);
                dlRecognizer.a(AnonymizationMode.None);
                appendDebugLog("setupFrontRecognizer: Setup MyDL BlinkID Recognizer -> " + dlRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer<>(dlRecognizer);

                break;

            case 14: // Jordan ID

                BlinkIdCombinedRecognizer jordanRecognizer = new BlinkIdCombinedRecognizer();

                jordanRecognizer.a(makeClassFilter(Type.ID, Country.JORDAN));
                jordanRecognizer.b(true);
                jordanRecognizer.c(true);
                jordanRecognizer.d(true);

                jordanRecognizer.a(!config.isHighRes() ? 250 : 400);
                jordanRecognizer.a(AnonymizationMode.None);
                appendDebugLog("setupFrontRecognizer: Setup Jordan BlinkIDCombined Recognizer -> " + jordanRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer(jordanRecognizer);

                break;

            case 10: // EKTP

                EKTPConfig ktpConfig = (EKTPConfig) config;
                BlinkIdRecognizer ktpRecognizer = new BlinkIdRecognizer();

                ktpRecognizer.a(makeClassFilter(Type.ID, Country.INDONESIA));
                ktpRecognizer.c(true);
                ktpRecognizer.d(true);
                ktpRecognizer.b(true);

                ktpRecognizer.a(!config.isHighRes() ? 250 : 400);
                ktpRecognizer.a(AnonymizationMode.None);
                appendDebugLog("setupFrontRecognizer: Setup EKTP BlinkID Recognizer -> " + ktpRecognizer.toString());
                recognizer = new SuccessFrameGrabberRecognizer<>(ktpRecognizer);

                break;

            case 7: // Singapore work permit

                SingaporeWPConfig singaporeWPConfig = (SingaporeWPConfig) config;
                SingaporeWorkPermitRecognizer singaporeWorkPermitRecognizer =
                        new SingaporeWorkPermitRecognizer(singaporeWPConfig);
                singaporeWorkPermitRecognizer.addScanGroups(false);
                resultProcessor = singaporeWorkPermitRecognizer;
                recognizer = singaporeWorkPermitRecognizer.getDetectorRecognizer();

                return;

            case 8: // Singapore visit pass

                SingaporeVPConfig singaporeVPConfig = (SingaporeVPConfig) config;
                SingaporeVisitPassRecognizer singaporeVisitPassRecognizer = new SingaporeVisitPassRecognizer(singaporeVPConfig);
                singaporeVisitPassRecognizer.buildPipeline(false);
                resultProcessor = singaporeVisitPassRecognizer;
                recognizer = singaporeVisitPassRecognizer.getDetectorRecognizer();

                return;

            // Unlisted scan types keep the previous recognizer, which is null for a new processor.
            default:
                return;
        }
        appendDebugLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + recognizer.toString());
    }

    /**
     * Extract Front Recognizer Results from the BlinkID Recognizer.
     * @return success
     */
    private boolean extractFrontResult(Activity activity) {

        // Reads front results from the BlinkID recognizers into cardResult and imageJson. Most
        // cases need the Valid state and a matching class, then return true. MyKad and MyTentera
        // check only the class and return whether the parsed document number passes
        // isValidDocumentNumber; Jordan checks only the class and returns true.
        boolean success = false;

        try {

            Entity latest = recognizer;
            if (recognizer instanceof SuccessFrameGrabberRecognizer) {
                SuccessFrameGrabberRecognizer successFrameGrabber = (SuccessFrameGrabberRecognizer) recognizer;
                Recognizer<Recognizer.Result> realRecognizer = successFrameGrabber.getWrappedRecognizer();
                latest = realRecognizer;
            }

            Image frontImage;
            Bitmap cropFaceImage, cropFrontImage;

            // Only types set up with BlinkID recognizers are handled here; template types are read
            // by extractFrontImages, and any other type returns false.
            switch (config.getScanType()) {

                case 0: // Passport

                    BlinkIdRecognizer.Result passportResult = (BlinkIdRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: passportResult with State " + passportResult.getResultState());
                    // A passport also needs the MRTD type from getMrzResult() to be MRTD_TYPE_PASSPORT,
                    // besides the Valid state and the PASSPORT class.
                    if (passportResult.getResultState() != Recognizer.Result.State.Valid ||
                            passportResult.getClassInfo().getType() != Type.PASSPORT ||
                            passportResult.getMrzResult().getDocumentType() != MrtdDocumentType.MRTD_TYPE_PASSPORT)
                        return false;

                    BlinkIdMrzParser.fillMrzFields(cardResult, passportResult);

                    // Passport images: getFullDocumentImage() gives idFrontImage, getFaceImage() gives idFaceImage
                    // and getCameraFrame(), rotated 90 degrees, gives idUncropFrontImage, each stored
                    // only when present.
                    frontImage = passportResult.getFullDocumentImage();
                    if (frontImage != null) {
                        cropFrontImage = frontImage.convertToBitmap();
                        imageJson.put("idFrontImage", cropFrontImage);
                    }

                    frontImage = passportResult.getFaceImage();
                    if (frontImage != null) {
                        cropFaceImage = frontImage.convertToBitmap();
                        imageJson.put("idFaceImage", cropFaceImage);
                    }

                    frontImage = passportResult.getCameraFrame();
                    if (frontImage != null && frontImage.convertToBitmap() != null) {

                        cropFaceImage = BitmapUtils.rotate(frontImage.convertToBitmap(), 90);
                        imageJson.put("idUncropFrontImage", cropFaceImage);
                    }

                    break;

                case 10: // EKTP

                    BlinkIdRecognizer.Result ektpResult = (BlinkIdRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: ektpResult with State " + ektpResult.getResultState());
                    if (ektpResult.getResultState() != Recognizer.Result.State.Valid ||
                            ektpResult.getClassInfo().getType() != Type.ID ||
                            ektpResult.getClassInfo().getCountry() != Country.INDONESIA)
                        return false;

                    IndonesianIdMapper.mapIndonesianId(cardResult, ektpResult);

                    frontImage = ektpResult.getFullDocumentImage();
                    if (frontImage != null) {

                        cropFrontImage = frontImage.convertToBitmap();
                        // The EKTP front is resized to 1344x848 or 840x530, and EKTP stores no
                        // face image.
                        Bitmap resize = BitmapUtils.resize(cropFrontImage, config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                        imageJson.put("idFrontImage", resize);
                    }

                    frontImage = ektpResult.getCameraFrame();
                    if (frontImage != null && frontImage.convertToBitmap() != null) {

                        cropFaceImage = BitmapUtils.rotate(frontImage.convertToBitmap(), 90);
                        imageJson.put("idUncropFrontImage", cropFaceImage);
                    }

                    break;

                case 2: // MyTentera

                    BlinkIdCombinedRecognizer.Result myTenteraResult = (BlinkIdCombinedRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: myTenteraResult with State " + myTenteraResult.getResultState());
                    if (myTenteraResult.getClassInfo().getType() != Type.MyTentera ||
                            myTenteraResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    BlinkIdCombinedParser.fillFrontFields(cardResult, myTenteraResult);

                    frontImage = myTenteraResult.getFullDocumentFrontImage();
                    if (frontImage != null) {
                        cropFrontImage = frontImage.convertToBitmap();
                        imageJson.put("idFrontImage", cropFrontImage);
                    }

                    frontImage = myTenteraResult.getFaceImage();
                    if (frontImage != null) {
                        cropFaceImage = frontImage.convertToBitmap();
                        imageJson.put("idFaceImage", cropFaceImage);
                    }

                    frontImage = myTenteraResult.getFrontCameraFrame();
                    if (frontImage != null && frontImage.convertToBitmap() != null) {

                        cropFaceImage = BitmapUtils.rotate(frontImage.convertToBitmap(), 90);
                        imageJson.put("idUncropFrontImage", cropFaceImage);
                    }

                    // Fields are parsed before the number check, so cardResult can hold partial
                    // data even after a false return.
                    success = BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                    appendDebugLog("getDefaultFrontRecognizerResult: isValidResult " + (success ? "True" : "False") + " -> " + cardResult.mDocumentNumber);
                    return success;


                case 1: // MyKad

                    BlinkIdCombinedRecognizer.Result myKadResult = (BlinkIdCombinedRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: myKadResult with State " + myKadResult.getResultState());
                    // No Valid-state check for MyKad: the class match and a valid document number
                    // alone decide success.
                    if (myKadResult.getClassInfo().getType() != Type.MyKad ||
                            myKadResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    MyKadTemplate.fillFromViz(cardResult, myKadResult.getFrontVizResult());

                    // The face and uncropped images are stored only inside this block, so they
                    // never appear without idFrontImage.
                    frontImage = myKadResult.getFullDocumentFrontImage();
                    if (frontImage != null && frontImage.convertToBitmap() != null) {

                        cropFrontImage = frontImage.convertToBitmap();
                        imageJson.put("idFrontImage", cropFrontImage);

                        frontImage = myKadResult.getFaceImage();
                        if (frontImage != null && frontImage.convertToBitmap() != null) {

                            // A 160x240 portrait fails both limits and a 200x240 one fails the
                            // height limit alone; either is replaced by the cropRegion of the
                            // front image.
                            cropFaceImage = frontImage.convertToBitmap();
                            // Fall back to cropping the face from the document when the portrait is too small
                            if (cropFaceImage.getWidth() < 180 || cropFaceImage.getHeight() < 250)
                                cropFaceImage = BitmapUtils.cropRegion(cropFrontImage, 0.65, 0.18, 0.32, 0.7);

                            imageJson.put("idFaceImage", cropFaceImage);
                        }

                        frontImage = myKadResult.getFrontCameraFrame();
                        if (frontImage != null && frontImage.convertToBitmap() != null) {

                            cropFaceImage = BitmapUtils.rotate(frontImage.convertToBitmap(), 90);
                            imageJson.put("idUncropFrontImage", cropFaceImage);
                        }
                    }

                    success = BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                    appendDebugLog("getDefaultFrontRecognizerResult: isValidResult " + (success ? "True" : "False") + " -> " + cardResult.mDocumentNumber);
                    return success;

                case 4: // MyDL

                    BlinkIdRecognizer.Result myDLResult = (BlinkIdRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: myDLResult with State " + myDLResult.getResultState());
                    if (myDLResult.getResultState() != Recognizer.Result.State.Valid ||
                            myDLResult.getClassInfo().getType() != Type.DL ||
                            myDLResult.getClassInfo().getCountry() != Country.MALAYSIA)
                        return false;

                    DrivingLicenseMapper.fillFromDrivingLicense(cardResult, myDLResult);

                    frontImage = myDLResult.getFullDocumentImage();
                    if (frontImage != null) {
                        cropFrontImage = frontImage.convertToBitmap();
                        imageJson.put("idFrontImage", cropFrontImage);
                    }

                    frontImage = myDLResult.getFaceImage();
                    if (frontImage != null) {
                        cropFaceImage = frontImage.convertToBitmap();
                        imageJson.put("idFaceImage", cropFaceImage);
                    }

                    frontImage = myDLResult.getCameraFrame();
                    if (frontImage != null && frontImage.convertToBitmap() != null) {

                        cropFaceImage = BitmapUtils.rotate(frontImage.convertToBitmap(), 90);
                        imageJson.put("idUncropFrontImage", cropFaceImage);
                    }

                    break;

                case 6: // Singapore ID

                    SingaporeIdFrontRecognizer.Result singaporeIdFrontSingaporeIdFrontResult = (SingaporeIdFrontRecognizer.Result) latest.getResult().clone();

                    // Singapore ID and DL fronts need only the Valid state, with no class check.
                    if (singaporeIdFrontSingaporeIdFrontResult.getResultState() != Recognizer.Result.State.Valid)
                        return false;

                    SingaporeIdParser.fillSideFields(cardResult, singaporeIdFrontSingaporeIdFrontResult, false);

                    frontImage = singaporeIdFrontSingaporeIdFrontResult.getFullDocumentImage();
                    if (frontImage != null) {

                        cropFaceImage = frontImage.convertToBitmap();
                        Bitmap resize = BitmapUtils.resize(cropFaceImage, config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                        imageJson.put("idFrontImage", resize);
                        // idUncropFrontImage is frontCropBitmap, the rotated full frame
                        // processNextStep saved just before this call.
                        imageJson.put("idUncropFrontImage", frontCropBitmap);
                    }

                    frontImage = singaporeIdFrontSingaporeIdFrontResult.getFaceImage();
                    if (frontImage != null) {

                        cropFaceImage = frontImage.convertToBitmap();
                        imageJson.put("idFaceImage", cropFaceImage);
                    }
                    break;

                case 9: // Singapore DL

                    SingaporeDlFrontRecognizer.Result singaporeDlFrontSingaporeDlFrontResult = (SingaporeDlFrontRecognizer.Result) latest.getResult().clone();

                    if (singaporeDlFrontSingaporeDlFrontResult.getResultState() != Recognizer.Result.State.Valid)
                        return false;

                    SingaporeDlFrontParser.fillFields(cardResult, singaporeDlFrontSingaporeDlFrontResult);

                    frontImage = singaporeDlFrontSingaporeDlFrontResult.getFullDocumentImage();
                    if (frontImage != null) {

                        cropFaceImage = frontImage.convertToBitmap();

                        Bitmap resize = BitmapUtils.resize(cropFaceImage, config.isHighRes() ? 1344 : 840, config.isHighRes() ? 848 : 530);
                        imageJson.put("idFrontImage", resize);
                        imageJson.put("idUncropFrontImage", frontCropBitmap);
                    }

                    frontImage = singaporeDlFrontSingaporeDlFrontResult.getFaceImage();
                    if (frontImage != null) {

                        cropFaceImage = frontImage.convertToBitmap();
                        imageJson.put("idFaceImage", cropFaceImage);
                    }
                    break;

                case 14: // Jordan ID

                    BlinkIdCombinedRecognizer.Result jordanResult = (BlinkIdCombinedRecognizer.Result) latest.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: jordanResult with State " + jordanResult.getResultState());
                    if (jordanResult.getClassInfo().getType() != Type.ID || jordanResult.getClassInfo().getCountry() != Country.JORDAN)
                        return false;

                    MrzMapper.fillJordanId(cardResult, jordanResult);

                    frontImage = jordanResult.getFullDocumentFrontImage();
                    if (frontImage != null) {
                        cropFrontImage = frontImage.convertToBitmap();
                        imageJson.put("idFrontImage", cropFrontImage);
                    }

                    frontImage = jordanResult.getFaceImage();
                    if (frontImage != null) {
                        cropFaceImage = frontImage.convertToBitmap();
                        imageJson.put("idFaceImage", cropFaceImage);
                    }

                    frontImage = jordanResult.getFrontCameraFrame();
                    if (frontImage != null && frontImage.convertToBitmap() != null) {

                        cropFaceImage = BitmapUtils.rotate(frontImage.convertToBitmap(), 90);
                        imageJson.put("idUncropFrontImage", cropFaceImage);
                    }

                    break;

                default: return false;
            }
            // Reached only by cases that break out of the switch, so true here means their checks
            // passed and their images are stored.
            success = true;
        }

        catch (Exception e) {

            // On an exception success stays false and the 310 error is also reported, so the
            // callback hears of the failure while processNextStep resets the front step.
            Log.w("ScannerV2Processor", "getDefaultFrontRecognizerResult: Unable to query results from Scanner.", e);
            reportError(activity,"310-Unable to process Scanning Results from SDKs.");
        }

        return success;
    }

    /**
     * Upload BackImage to the Server
     */
    private void uploadBackImage(Activity activity){

        // With no back image the back uploads are skipped and the chain goes straight on to face
        // comparison or commit.
        if (imageJson.opt("idBackImage") == null) {

            ProcessingDialog.stop();

            if (config.isCheckFaceComparable()) compareFace(activity);
            else commitResult(activity);

        } else {


            // Every upload request has the same shape: the stored local API key, the encoded
            // image, a file type number and the current onboarding id.
            ValvanoImage valvanoImage = new ValvanoImage();
            valvanoImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
            // Only the front and back uploads pass isHighRes to encode.
            valvanoImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageJson.opt("idBackImage"), AppConfig.imageQuality, config.isHighRes());
            valvanoImage.fileType = 2;
            valvanoImage.onBoardingID = AppConfig.onBoardingId;

            // ProcessingDialog.start brackets each upload, and both callbacks call stop before
            // anything else.
            ProcessingDialog.start(activity);

            ScannerApiClient.create(activity).createImage(valvanoImage, new ApiCallback() {

                @Override
                public void onSuccess(String onBoardingId, String referenceID) {

                    ProcessingDialog.stop();

                    try {
                        // The returned reference is kept as refBackID; checkLandmark later
                        // requires it to be non-empty.
                        imageJson.put("refBackID", onBoardingId);
                    } catch (JSONException e) {}

                    // Each success callback starts the next upload, so the steps run strictly one
                    // after another.
                    uploadUncropBack(activity);

                }
                @Override
                public void onError(String errorMessage) {

                    ProcessingDialog.stop();

                    String[] errors = errorMessage.split("\\|");
                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);

                    // A failed upload ends the session through reportError with code 306; the
                    // later uploads and the commit do not run.
                    reportError(activity,String.format("306-Unable to upload %s Image to server for processing.", "Back ID") + "\n" + errors[0]);
                }
            });

        }

    }


    /**
     * Upload UncropBackImage to the Server
     */
    private void uploadUncropBack(Activity activity){

        // Singapore documents have no uncropped image
        if (config.getScanType() == 6 || config.getScanType() == 7 ||
                config.getScanType() == 8 || config.getScanType() == 9){

            // Singapore types continue exactly as after a successful uncropped upload.
            if (config.isCheckFaceComparable()) compareFace(activity);
            else commitResult(activity);

        }

        else {

            ValvanoImage valvanoImage = new ValvanoImage();
            valvanoImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
            valvanoImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageJson.opt("idUncropBackImage"), AppConfig.imageQuality);
            valvanoImage.fileType = 16;
            valvanoImage.onBoardingID = AppConfig.onBoardingId;

            ProcessingDialog.start(activity);
            ScannerApiClient.create(activity).createImage(valvanoImage, new ApiCallback() {

                @Override
                public void onSuccess(String onBoardingId, String referenceID) {

                    ProcessingDialog.stop();

                    try {
                        imageJson.put("refUncropBackID", onBoardingId);
                    } catch (JSONException e) {}

                    // Face comparison runs only when isCheckFaceComparable is set; otherwise the
                    // result is committed at once.
                    if (config.isCheckFaceComparable()) compareFace(activity);
                    else commitResult(activity);
                }

                @Override
                public void onError(String errorMessage) {

                    ProcessingDialog.stop();

                    String[] errors = errorMessage.split("\\|");
                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);

                    // Same 306 handling as the cropped back upload.
                    reportError(activity,String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Back ID") + "\n" + errors[0]);

                }
            });
        }

    }

    /**
     * Compare Faces for Facial Matching Percentage
     */
    private void compareFace(Activity activity){

        // Runs after all uploads and reads refFace, which uploadFace stored.
        LoadingDialog.show(activity);

        ScannerApiClient.create(activity).faceCheck(imageJson.optString("refFace"), imageJson.optString("refFrontID"), 0, new ApiCallback() {
            @Override
            public void onFaceCompared(boolean hasMatched, double percentage, String note) {

                LoadingDialog.dismiss();

                // A mismatch does not stop the session: 4103 replaces any earlier errorMessage and
                // the result is still committed.
                if (!hasMatched)
                    errorMessage =  "4103-ID Card's Photo image is not clear.";
                commitResult(activity);
            }

            @Override
            public void onError(String errorMessage) {

                LoadingDialog.dismiss();
                // A failed comparison, unlike a mismatch, ends the session without committing.
                reportError(activity,"4106-Unable to compare ID Card's Photo Image.\n" + errorMessage);

            }
        });
    }

    /**
     * Upload Face Image to the server
     */
    private void uploadFace(Activity activity){

        // Third upload in the chain: sends the face image, then always continues to
        // uploadBackImage.
        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        valvanoImage.fileType = 3;
        valvanoImage.onBoardingID = AppConfig.onBoardingId;

        // idFaceStructImage wins over idFaceImage. optString turns a stored Bitmap into its
        // non-empty toString text, so isEmpty() only tests whether the key holds anything.
        if (imageJson.optString("idFaceStructImage").isEmpty()) {
            if (!imageJson.optString("idFaceImage").isEmpty()) {

                valvanoImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageJson.opt("idFaceImage"), AppConfig.imageQuality);
            }
        }
        else valvanoImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageJson.opt("idFaceStructImage"), AppConfig.imageQuality);

        // With no face image the upload is skipped rather than reported, and the chain goes on to
        // the back image.
        if (valvanoImage.fileString.isEmpty()) uploadBackImage(activity);

        else {

            ProcessingDialog.start(activity);
            ScannerApiClient.create(activity).createImage(valvanoImage, new ApiCallback() {

            @Override
            public void onSuccess(String onBoardingId, String referenceID) {

                ProcessingDialog.stop();

                try {
                    // Kept as refFace for compareFace.
                    imageJson.put("refFace", onBoardingId);
                } catch (JSONException e) {}

                uploadBackImage(activity);

            }
            @Override
            public void onError(String errorMessage) {

                ProcessingDialog.stop();

                String[] errors = errorMessage.split("\\|");
                if (errors.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);

                // Same 306 handling as the other uploads.
                reportError(activity,String.format("306-Unable to upload %s Image to server for processing.", "Face ID") + "\n" + errors[0]);
                }
            });
        }

    }

    /**
     * Upload Uncrop Front Image to the Server
     */
    private void uploadUncropFront(Activity activity){

        // Singapore documents have no uncropped image
        if (config.getScanType() == 6 || config.getScanType() == 7 ||
                config.getScanType() == 8 || config.getScanType() == 9){

            // Singapore types skip this upload and go straight to the face upload.
            uploadFace(activity);
        }

        else {

            ValvanoImage valvanoImage = new ValvanoImage();
            valvanoImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
            valvanoImage.fileType = 15;
            valvanoImage.onBoardingID = AppConfig.onBoardingId;

            valvanoImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageJson.opt("idUncropFrontImage"), AppConfig.imageQuality);
            // A missing uncropped front stops the chain with 307, while a missing face or back
            // image is only skipped.
            if (valvanoImage.fileString.isEmpty())
                reportError(activity,String.format("307-%s Image was not captured correctly. Please try again.", "Uncrop Front"));

            else {

                ProcessingDialog.start(activity);
                ScannerApiClient.create(activity).createImage(valvanoImage, new ApiCallback() {

                    @Override
                    public void onSuccess(String onBoardingId, String referenceID) {

                        ProcessingDialog.stop();

                        try {
                            imageJson.put("refUncropFrontID", onBoardingId);
                        } catch (JSONException e) {}

                        // The face upload follows only after this one succeeds.
                        uploadFace(activity);
                    }
                    @Override
                    public void onError(String errorMessage) {

                        ProcessingDialog.stop();

                        String[] errors = errorMessage.split("\\|");
                        if (errors.length > 1)
                            debugLog = String.format("%s\n%s", debugLog, errors[1]);

                        reportError(activity,String.format("306-Unable to upload %s Image to server for processing.", "Uncrop Front ID") + "\n" + errors[0]);
                    }
                });
            }
        }

    }

    /**
     * Process Hologram from Image
     */
    private void processHologram(Activity activity){

        // Runs the MyKad hologram check on the current frame. Only scan type 1 is handled; for
        // other types both bitmaps stay null and the listener is just marked finished.
        Log.w("ScannerV2Processor", "processHologramBitmap is running");
        // cardData is a scratch result sent with the hologram upload; only its document number and
        // front name are copied into cardResult.
        XCardResult cardData = new XCardResult();
        Image hologramImage, fullFrameProcessor = null;

        Bitmap hologramScannedBitmap = null;
        Bitmap fullFrameProcessorBitmap = null;

        switch (config.getScanType()) {

            case 1: // MyKad
                MyKadConfig myKadConfig = (MyKadConfig) config;

                if (myKadConfig.isScanDefaultConfig() || recognizer instanceof SuccessFrameGrabberRecognizer){

                    // In either config the recognizer here is the grabber over the
                    // BlinkIdRecognizer that setupFrontRecognizer built for the hologram stage.
                    SuccessFrameGrabberRecognizer<BlinkIdRecognizer> successFrameGrabber = (SuccessFrameGrabberRecognizer<BlinkIdRecognizer>) recognizer;

                    BlinkIdRecognizer blinkIdRecognizer = successFrameGrabber.getWrappedRecognizer();
                    BlinkIdRecognizer.Result realRecognizer = blinkIdRecognizer.getResult();

                    BlinkIdRecognizer.Result myKadResult = (BlinkIdRecognizer.Result) realRecognizer.clone();

                    appendDebugLog("processHologramBitmap: BlinkIdRecognizerResult with State " + myKadResult.getResultState());
                    MyKadTemplate.fillFromBlinkId(cardData, myKadResult);
                    cardResult.mDocumentNumber = cardData.mDocumentNumber;
                    cardResult.setFrontName(cardData.mFrontName);

                    // fullFrameProcessorBitmap comes from the grabber and hologramScannedBitmap
                    // from getFullDocumentImage() of the recognizer result.
                    fullFrameProcessor = successFrameGrabber.getResult().getSuccessFrame();
                    if (fullFrameProcessor != null)
                        fullFrameProcessorBitmap = fullFrameProcessor.convertToBitmap();

                    hologramImage = myKadResult.getFullDocumentImage();
                    if (hologramImage != null) {
                        hologramScannedBitmap = hologramImage.convertToBitmap();
                    }

                }

                else {

                    // In template config the template's full-frame image is the bitmap sent for
                    // the hologram check.
                    Entity<ImageReturnProcessor.Result> resultImageReturnProcessor = ((MyKadTemplate) resultProcessor).getFullFrameProcessor();

                    fullFrameProcessor = resultImageReturnProcessor.getResult().getRawImage();
                    if (fullFrameProcessor != null) {
                        hologramScannedBitmap = fullFrameProcessor.convertToBitmap();
                    }
                }

                break;
        }

        // Both images must exist before anything is sent; otherwise the attempt ends with
        // setFinished(true).
        if (hologramScannedBitmap != null && fullFrameProcessorBitmap != null){

            if (AppConfig.collectImage){

                // Rotate Requires here
                Bitmap rotateImage90 = BitmapUtils.rotate(fullFrameProcessorBitmap, 90);
                // The optional upload of the rotated full frame is posted to the main thread and
                // only logs its errors; the hologram check below does not wait for it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        ValvanoImage valvanoImage = new ValvanoImage();
                        valvanoImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
                        valvanoImage.fileType = 11;
                        valvanoImage.onBoardingID = AppConfig.onBoardingId;

                        valvanoImage.fileString = BitmapUtils.encodeBitmap(rotateImage90, AppConfig.hologramImageQuality);
                        ScannerApiClient.create(activity).createImage(valvanoImage, new ApiCallback() {

                            @Override
                            public void onError(String errorMessage) {

                                Log.e("ScannerV2Processor", "processHologramBitmap: Create Image -> " + errorMessage);
                            }
                        });
                    }
                });
            }

            // hologramChecking is true only for the first call of a session.
            ScannerApiClient.create(activity).uploadHologram(hologramScannedBitmap, cardData, config, hologramChecking, new ApiCallback() {

                @Override
                public void onHologramChecked(String message, HologramScore hologramScore, boolean success) {

                    // Any response, pass or fail, clears the first-submission flag.
                    hologramChecking = false;
                    if (success) {

                        if (config.getScanType() == 1){

                            MyKadConfig myKadConfig = (MyKadConfig) config;
                            if (myKadConfig != null && myKadConfig.isRejectOldIC()){

                                reportError(activity, "4102-MyKad Version Checks show high probability of Old MyKad being detected.");
                                return;
                            }
                        }

                        // A pass finishes the hologram stage: resetScan marks it done and sets up
                        // the front recognizer.
                        resetScan();

                    } else {

                        hologramFailCount ++;
                        // With a server score the bar shows labelOverallPercent capped at 1, and
                        // labelOverallPass is handled as a pass even though success was false.
                        if (hologramScore != null){

                            if (hologramScore.labelOverallPercent > ScannerV2Processor.this.hologramScore)
                                progressListener.setProgress(hologramScore.labelOverallPercent > 1 ? 1 :
                                        hologramScore.labelOverallPercent);

                            if (hologramScore.labelOverallPass) {

                                progressListener.setProgress(1);
                                resetScan();
                                return;
                            }

                        } else {

                            // Without a server score the bar shows a synthetic value: failures
                            // times 0.15 plus 0 to 0.049. On the third failure it is 0.45 to
                            // 0.499; it is kept only if higher than before and shown capped at
                            // 0.75, which the fifth failure reaches.
                            double newScore = hologramFailCount * 0.15 + new Random().nextInt(50) / 1000.0;

                            if (newScore > ScannerV2Processor.this.hologramScore)
                                ScannerV2Processor.this.hologramScore = newScore;
                            progressListener.setProgress(Math.min(ScannerV2Processor.this.hologramScore, 0.75));
                        }

                        // Every failed attempt not passed on its label score ends with
                        // setFinished(true).
                        progressListener.setFinished(true);
                    }
                }

                @Override
                public void onError(String errorMessage) {

                    // The first '|' segment is matched against three known server messages.
                    String[] errors = errorMessage.split("\\|");

                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);

                    // A different card (406), tampering (418) or labelling (420) is not treated as
                    // a request failure: the code becomes errorMessage and the card data is still
                    // committed. Any other error ends the session with 4101 and no commit.
                    if ((errors[0]).contains("406-Hologram Server have detected possible different MyKad submitted for this Session.")) {

                        ScannerV2Processor.this.errorMessage = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
                        commitResult(activity);


                    }

                    else if ((errors[0]).contains("418-Scanner report high probability of tampered MyKad being detected.")) {

                        ScannerV2Processor.this.errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                        commitResult(activity);
                    }

                    else if ((errors[0]).contains("420-Scanner report high probability of labelled MyKad being detected.")) {

                        ScannerV2Processor.this.errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";
                        commitResult(activity);
                    }

                    else reportError(activity, "4101-Error Processing Hologram Image.\n" + errors[0]);
                }
            });

        } else progressListener.setFinished(true);
    }

    /**
     * Process scanned frames for multiple image checks.
     */
    private void processMultiFrame(Activity activity){

        // Collects one frame pair per call for the multi-frame check and commits once enough pairs
        // exist.
        XCardResult cardData = new XCardResult();
        // processNextStep calls this only in the multi-frame stage, where setupFrontRecognizer
        // built a grabber over a BlinkIdRecognizer; these casts depend on that.
        SuccessFrameGrabberRecognizer successFrameGrabber = (SuccessFrameGrabberRecognizer<BlinkIdRecognizer>) recognizer;

        BlinkIdRecognizer blinkIdRecognizer = (BlinkIdRecognizer) successFrameGrabber.getWrappedRecognizer();
        blinkIdRecognizer.d(true);

        BlinkIdRecognizer.Result blinkIdRecognizerResult = blinkIdRecognizer.getResult();

        appendDebugLog("processMultiFrame: BlinkIdRecognizerResult with State " + blinkIdRecognizerResult.getResultState());
        // A frame whose class is not MyKad from Malaysia adds nothing, though progress is still
        // updated below.
        if (blinkIdRecognizerResult.getClassInfo().getType() != Type.MyKad ||
                blinkIdRecognizerResult.getClassInfo().getCountry() != Country.MALAYSIA)
        { } else {

            MyKadTemplate.fillFromBlinkId(cardData, blinkIdRecognizerResult);
            cardResult.mDocumentNumber = cardData.mDocumentNumber;
            cardResult.setFrontName(cardData.mFrontName);

            // Both images must be present; the front is rotated 90 degrees before storing, and the
            // two lists grow together.
            if (blinkIdRecognizer.getResult().getCameraFrame() != null && blinkIdRecognizer.getResult().getFullDocumentImage() != null) {

                Bitmap frontBitmap = blinkIdRecognizer.getResult().getCameraFrame().convertToBitmap();
                Bitmap backBitmap = blinkIdRecognizer.getResult().getFullDocumentImage().convertToBitmap();

                if (frontBitmap != null && backBitmap != null) {

                    Bitmap frontBitmap90 = BitmapUtils.rotate(frontBitmap, 90);
                    frontBitmaps.add(frontBitmap90);
                    backBitmaps.add(backBitmap);
                }
            }
        }

        // Progress is pairs collected over multiFrameCount: with a count of 4 and two pairs it is
        // 0.5. When the lists reach frameIndexes' size the frames are committed and no setFinished
        // call follows.
        if (backBitmaps.size() <= frameIndexes.size()){

            progressListener.setProgress(backBitmaps.size() * (1.0 / AppConfig.multiFrameCount));
            if (backBitmaps.size() == frameIndexes.size()) { commitMultiFrame(activity); return; }
        }

        progressListener.setFinished(true);
    }

    /**
     * Process scanned image for MyKad Version checks.
     */
    private void processMyKadVersion(Activity activity){

        Log.w("ScannerV2Processor", "processMyKadVersion is running");
        // Sends the front image for the MyKad version check, then ends the scan, records a warning
        // or continues with processNextStep.
        Image image = null;
        Bitmap bitmap = null;

        // Default config takes the getFullDocumentFrontImage() image from the combined result, but only when its class is
        // MyKad from Malaysia; template config uses the full-frame image.
        if (config.isScanDefaultConfig()){

            SuccessFrameGrabberRecognizer successFrameGrabber = (SuccessFrameGrabberRecognizer) recognizer;

            Entity<BlinkIdCombinedRecognizer.Result> resultEntity = successFrameGrabber.getWrappedRecognizer();
            BlinkIdCombinedRecognizer.Result myKadClassResult = (BlinkIdCombinedRecognizer.Result) resultEntity.getResult().clone();

            appendDebugLog("processMyKadVersion: BlinkIdCombinedRecognizerResult with State " + myKadClassResult.getResultState());

            if (myKadClassResult.getClassInfo().getType() != Type.MyKad ||
                    myKadClassResult.getClassInfo().getCountry() != Country.MALAYSIA) { }

            else image = myKadClassResult.getFullDocumentFrontImage();
        }

        else {

            Entity<ImageReturnProcessor.Result> resultImageReturnProcessor = ((MyKadTemplate) resultProcessor).getFullFrameProcessor();
            image = resultImageReturnProcessor.getResult().getRawImage();
        }

        if (image != null) bitmap = image.convertToBitmap();
        // Without an image nothing is sent and the listener is marked finished.
        if (bitmap != null) {

            ProcessingDialog.start(activity);
            ScannerApiClient.create(activity).checkHologramVersion(bitmap, config.isHighRes(), new ApiCallback() {

                @Override
                public void onMyKadVersion(int version) {



                    ProcessingDialog.stop();

                    MyKadConfig myKadConfig = (MyKadConfig) config;

                    if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()){

                        String message = "";
                        // Version 1 gives 4102, 3 gives 4107, 4 gives 4108 and 5 gives 4109;
                        // version 2 and any other value give no message.
                        switch (version) {

                            case 1:
                                message = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                                break;

                            case 2:
                                break;

                            case 3:
                                message = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                                break;

                            case 4:
                                message = "4108-MyKad Version Checks show high probability of MyPR being detected.";
                                break;

                            case 5:
                                message = "4109-MyKad Version Checks show high probability of MyKas being detected.";
                                break;
                        }

                        // Reject mode ends the scan here on a message through notifyResults,
                        // which, with the front already read, commits the card data with it.
                        // Warn mode keeps a non-empty message and carries on.
                        if (!message.isEmpty() && !myKadConfig.isWarnOldIC()){

                            notifyResults(activity, message);
                            return;

                        } else if (!message.isEmpty())
                            errorMessage = message;
                    }
                    // processNextStep is entered again with frontDone already set, so it moves on
                    // to the back side or the final submission.
                    processNextStep(activity);
                }

                @Override
                public void onError(String errorMessage) {


                    ProcessingDialog.stop();

                    String[] errors = errorMessage.split("\\|");
                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);

                    // A failed version request ends the session with 412 and no commit.
                    reportError(activity,"412-Error Processing MyKad Version Check.\n"+ errors[0]);

                }
            });

        } else progressListener.setFinished(true);
    }

    /**
     * Commit Multi Frame to the Server
     */
    private void commitMultiFrame(Activity activity){

        LoadingDialog.show(activity);

        // Uploads every collected pair with frameIndexes; the same position in all three lists
        // refers to one frame.
        ScannerApiClient.create(activity).uploadIndexedBitmaps(frameIndexes, backBitmaps, frontBitmaps, config, false,new ApiCallback() {

            @Override
            public void onScanVerified(String message, int version, JSONObject jsonObject, HashMap<Integer, Boolean> hashMap, HologramScore hologramScore) {

                LoadingDialog.dismiss();

                // The ref_id from the response replaces AppConfig.refId, or makes it empty when
                // the key is absent.
                AppConfig.refId = jsonObject.optString("ref_id");

                MyKadConfig myKadConfig = (MyKadConfig) config;

                // Same version mapping and reject or warn handling as processMyKadVersion; this
                // stage runs before the front is read, so notifyResults reports straight to the
                // callback.
                if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()){

                    String errorMessage = "";
                    switch (version) {

                        case 1:
                            errorMessage = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                            break;

                        case 2:
                            break;

                        case 3:
                            errorMessage = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                            break;

                        case 4:
                            errorMessage = "4108-MyKad Version Checks show high probability of MyPR being detected.";
                            break;

                        case 5:
                            errorMessage = "4109-MyKad Version Checks show high probability of MyKas being detected.";
                            break;
                    }

                    if (!errorMessage.isEmpty() && !myKadConfig.isWarnOldIC()){

                        notifyResults(activity, errorMessage);
                        return;

                    } else if (!errorMessage.isEmpty())
                        ScannerV2Processor.this.errorMessage = errorMessage;
                }
                // A pass ends the multi-frame stage through resetScan.
                resetScan();
            }

            @Override
            public void onError(String errorMessage) {

                LoadingDialog.dismiss();
                if (errorMessage.contains("418-Scanner report high probability of tampered MyKad being detected.")) {

                    // A 418 error has the form "text|tamperedInfo|json". For
                    // "418-...|T|{"ref_id":"R"}" tamperedInfo becomes "T" and refId "R"; with
                    // fewer than two '|' separators the substring calls throw.
                    String errorStruct = errorMessage.substring(errorMessage.indexOf("|") + 1);
                    tamperedInfo = errorStruct.substring(0, errorStruct.indexOf("|"));
                    String jsonString = errorStruct.substring(errorStruct.indexOf("|") + 1);

                    try {

                        JSONObject jsonObject = new JSONObject(jsonString);
                        AppConfig.refId = jsonObject.optString("ref_id");

                    } catch (JSONException e) {}

                    // Tampering is reported through the committed result rather than as a failed
                    // request.
                    ScannerV2Processor.this.errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                    commitResult(activity);
                }

                else {

                    // Here the last '|' segment, not the second, goes to the debug log.
                    String[] errors = errorMessage.split("\\|");
                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[errors.length - 1]);

                    // Any other multi-frame failure ends the session with 602.
                    reportError(activity, "602-Multi frames Scanner Fail\n" + errors[0]);
                }

            }
        });

    }

    /**
     * Commit Single Frame Checks Here
     */
    private void commitSingleFrame(Activity activity){

        LoadingDialog.show(activity);

        // Sends the resized front image together with frontCropBitmap, the rotated full frame, for
        // the single-frame OCR check.
        ScannerApiClient.create(activity).uploadBitmaps((Bitmap) imageJson.opt("idFrontImage"), frontCropBitmap, config, false,new ApiCallback() {

            @Override
            public void onScanVerified(String message, int version, JSONObject jsonObject, HashMap<Integer, Boolean> hashMap, HologramScore hologramScore) {

                LoadingDialog.dismiss();

                // As in commitMultiFrame, the response's ref_id replaces AppConfig.refId.
                AppConfig.refId = jsonObject.optString("ref_id");

                MyKadConfig myKadConfig = (MyKadConfig) config;
                if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()){

                    String errorMessage = "";
                    switch (version) {

                        case 1:
                            errorMessage = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                            break;

                        case 2:
                            break;

                        case 3:
                            errorMessage = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                            break;

                        case 4:
                            errorMessage = "4108-MyKad Version Checks show high probability of MyPR being detected.";
                            break;

                        case 5:
                            errorMessage = "4109-MyKad Version Checks show high probability of MyKas being detected.";
                            break;
                    }

                    if (!errorMessage.isEmpty() && !myKadConfig.isWarnOldIC()){

                        notifyResults(activity, errorMessage);
                        return;

                    } else if (!errorMessage.isEmpty())
                        ScannerV2Processor.this.errorMessage = errorMessage;
                }

                // landmarkDone is set before finishScan so that finishScan does not call
                // commitSingleFrame again.
                landmarkDone = true;
                finishScan(activity);
            }

            @Override
            public void onError(String errorMessage) {

                LoadingDialog.dismiss();
                // A 418 error is parsed as in commitMultiFrame but then continues through
                // finishScan, so the images are still uploaded.
                if (errorMessage.contains("418-Scanner report high probability of tampered MyKad being detected.")) {

                    String errorStruct = errorMessage.substring(errorMessage.indexOf("|") + 1);
                    tamperedInfo = errorStruct.substring(0, errorStruct.indexOf("|"));
                    String jsonString = errorStruct.substring(errorStruct.indexOf("|") + 1);

                    try {

                        JSONObject jsonObject = new JSONObject(jsonString);
                        AppConfig.refId = jsonObject.optString("ref_id");

                    } catch (JSONException e) {}

                    ScannerV2Processor.this.errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";

                    landmarkDone = true;
                    finishScan(activity);
                }

                else {

                    String[] errors = errorMessage.split("\\|");
                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[errors.length - 1]);

                    // Any other single-frame failure ends the session with 603.
                    reportError(activity, "603-Single frame Scanner Fail\n" + errors[0]);
                }

            }
        });
    }

    /**
     * Reset Scan
     */
    public void resetScan(){

        // Both stage flags are set together, so passing either check ends both; updateProgress
        // then shows the next step and setupFrontRecognizer builds the front recognizer.
        hologramDone = true;
        multiFrameDone = true;

        if (config.isCheckHologram() || config.isMultiFrameChecks()) updateProgress();

        setupFrontRecognizer();

        // The done indicator names whichever check is configured, the hologram check taking
        // precedence.
        if (config.isCheckHologram())
            progressListener.showHologramDone();
        else if (config.isMultiFrameChecks())
            progressListener.showMultiFrameDone();

        progressListener.reset();
        progressListener.setFinished(true);
    }

    /**
     * Finish Scan
     */
    public void finishScan(Activity activity){

        // Called once capture is over, from processNextStep or from the single-frame check
        // callbacks.
        appendDebugLog(String.format("Last Processing Status: %s", describeRecognizer(recognizer)));
        if (frontDone) {

            // A required but unread back side sets 415, replacing any earlier message, yet the
            // front data still goes on to upload.
            if (!backDone &&
                    config.isScanFrontBack()) errorMessage = "415-Scanner unable to detect the correct structure in the back ID Card.";

            // The single-frame OCR check runs first when enabled for MyKad; its callbacks set
            // landmarkDone and call back into this method.
            if (!landmarkDone && ocrCheckEnabled &&
                    config.getScanType() == 1)
                commitSingleFrame(activity);

            else uploadFrontImage(AppConfig.onBoardingId, activity);

        } else {

            // Without a front read the card result is filled by filledWithTempValues and committed
            // with 4104 if the hologram stage never finished, or 413 otherwise.
            cardResult.filledWithTempValues();

            errorMessage = config.isCheckHologram() && !hologramDone ? "4104-App side decided to close the scanner for fail reason." :
                    "413-Scanner unable to OCR ID Card for processing.";

            commitResult(activity);
        }
    }

    /**
     * Start the given activity screen
     */
    public void startScreen(Activity activity, Class screen){

        Intent intent = new Intent(activity, screen);
        activity.startActivity(intent);
    }

    /**
     * Must be set before processNextStep and the check methods run, since they call the listener
     * without null checks.
     */
    public void setProgressListener(ProgressIndicator progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Upload Front Image from Extracted Bitmap
     */
    public void uploadFrontImage(String onBoardingId, Activity activity){

        // The given id replaces AppConfig.onBoardingId before it is copied into the request;
        // finishScan passes the current value.
        AppConfig.onBoardingId = onBoardingId;

        ValvanoImage valvanoImage = new ValvanoImage();
        valvanoImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        // Passports (type 0) upload as file type 12 and every other card as 1.
        valvanoImage.fileType = config.getScanType() == 0 ? 12 : 1;
        valvanoImage.onBoardingID = AppConfig.onBoardingId;


        // idFrontStructImage takes precedence over idFrontImage, with the same optString presence
        // test as uploadFace.
        if (imageJson.optString("idFrontStructImage").isEmpty()) {
            if (!imageJson.optString("idFrontImage").isEmpty())
                valvanoImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageJson.opt("idFrontImage"), AppConfig.imageQuality, config.isHighRes());
        }
        else valvanoImage.fileString = BitmapUtils.encodeBitmap((Bitmap) imageJson.opt("idFrontStructImage"), AppConfig.imageQuality, config.isHighRes());

        // The front image is required: an empty encoding stops the chain with 307.
        if (valvanoImage.fileString.isEmpty())
            reportError(activity,String.format("307-%s Image was not captured correctly. Please try again.", "Front"));

        else {

            ProcessingDialog.start(activity);
            ScannerApiClient.create(activity).createImage(valvanoImage, new ApiCallback() {

                @Override
                public void onSuccess(String onBoardingId, String referenceID) {

                    ProcessingDialog.stop();

                    try {
                        // refFrontID is stored, then the uncropped front upload follows.
                        imageJson.put("refFrontID", onBoardingId);
                    } catch (JSONException e) {}

                    uploadUncropFront(activity);

                }
                @Override
                public void onError(String errorMessage) {

                    ProcessingDialog.stop();

                    String[] errors = errorMessage.split("\\|");
                    if (errors.length > 1)
                        debugLog = String.format("%s\n%s", debugLog, errors[1]);

                    reportError(activity,String.format("306-Unable to upload %s Image to server for processing.", "Front ID") + "\n" + errors[0]);
                }
            });

        }
    }

    /**
     * Update state, keeping values that are already set.
     */
    public void updateState(JSONObject imageJson, XCardResult cardResult, CardConfig config, ValvanoScannerCallback callback){

        // Existing values win: imageJson is replaced only when empty, cardResult only when its
        // mDocumentType is empty, config only by a non-null argument, and the callback is always
        // replaced. A processor already holding two images keeps them even when a different map is
        // passed.
        this.imageJson = this.imageJson.length() != 0 ? this.imageJson : imageJson;
        this.cardResult = !this.cardResult.mDocumentType.isEmpty() ? this.cardResult : cardResult;
        this.config = config == null ? this.config : config;
        this.callback = callback;
    }

    /**
     * Complete Session and finish up the scanning events.
     */
    public void completeSession(){

        // Clearing the onboarding id and refIdSet closes the session for the next scan;
        // finishProcessing copies the id to savedOnBoardingId first.
        AppConfig.onBoardingId = "";
        AppConfig.resultCommitted = false;

        if (AppConfig.deploymentMode){
            if (debugCallback != null) debugCallback.debugInformation(bitmap, debugLog);

            callback.scanLandmarkInformation(landmarkJson);
            callback.scanMetaResults(imageJson);
        }

        // scanCompleteDeployment(true, "") is sent whether or not debug mode is on.
        callback.scanCompleteDeployment(true, "");
    }

    /**
     * Check Landmark Information to Verify the existence of Landmark
     */
    public void checkLandmark(Activity activity){

        // Landmark verification needs all four: the config flag, a front-and-back scan, the stored
        // landmark status preference, and a back image whose upload returned a refBackID.
        // Otherwise processing finishes with landmarkJson still an empty object.
        boolean canCheckLandmark = config.isCheckLandmark() && config.isScanFrontBack() &&
                AppConfig.getInstance(activity).getBoolean("valvano_landmark_status") &&
                !imageJson.optString("refBackID").isEmpty();

        if (!canCheckLandmark) finishProcessing(activity);
        else verifyLandmark(activity, new HashMap<>());
    }

    /**
     * Get Card Config Instance
     * @return CardConfig
     */
    public CardConfig getConfig() {
        return config;
    }

    /**
     * Handles Logic for checks of next steps.
     */
    public void processNextStep(Activity activity){
        // Runs after each captured frame. Stages are tried in order: hologram, then multi-frame
        // (both only for MyKad), then front, back and final submission. Paths that keep scanning
        // end with setFinished, false after a recognizer switch and true after a failed read or
        // check.
        Bitmap fullImageBitmap;

        if (!hologramDone && config.isCheckHologram() && config.getScanType() == 1) {

            // When the stored hologram status preference is false, the hologram stage is skipped
            // through resetScan.
            if (!AppConfig.getInstance(activity).getBoolean("valvano_hologram_status")) resetScan();
            else processHologram(activity);

        } else if (!multiFrameDone && config.isMultiFrameChecks() && config.getScanType() == 1) {

               processMultiFrame(activity);


        } else {

            // bitmap is the current frame inherited from the base class; without it the method
            // stops with setFinished(false).
            fullImageBitmap = bitmap;

            if (fullImageBitmap == null) {
                progressListener.setFinished(false);
                return;
            }

            boolean readSuccess;
            Bitmap backFaceImage;
            Bitmap frontImage;

            // The front branch runs while neither side is read; the back branch runs once the
            // front is read and a back side is required.
            if (!frontDone && !backDone) {

                // frontCropBitmap is saved before extraction because the Singapore front readers
                // store it as idUncropFrontImage.
                Bitmap frontImageRotate = BitmapUtils.rotate(fullImageBitmap, 90);
                frontCropBitmap = frontImageRotate;

                if (config.isScanDefaultConfig()) readSuccess = extractFrontResult(activity);
                else readSuccess = extractFrontImages(activity);

                frontImage = (Bitmap) imageJson.opt("idFrontImage");

                // A front counts as read only when the reader succeeded and an idFrontImage was
                // stored.
                if (readSuccess && frontImage != null) {

                    frontDone = true;
                    progressListener.showPreview(frontImage);

                    if (config.getScanType() == 1){

                        MyKadConfig myKadConfig = (MyKadConfig) config;
                        // The version check takes over here and calls processNextStep again when
                        // it finishes.
                        if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()) { processMyKadVersion(activity); return; }
                    }

                    // When a back side is still needed the progress moves to the back step, the
                    // back recognizer replaces the front one, and the method returns to wait for
                    // the next frame.
                    if (backDone || !config.isScanFrontBack()) { } else { updateProgress(); createRecognizer(); progressListener.setFinished(false); return; }

                }
                else {

                    // A failed front read resets the indicator and keeps the front recognizer for
                    // another try.
                    frontDone = false;
                    progressListener.reset();
                    progressListener.setFinished(true);
                    return;
                }

            } else if (frontDone && !backDone && config.isScanFrontBack()) {

                // backDone is set before reading and cleared again on failure, which rebuilds the
                // back recognizer and shows the back step.
                backDone = true;
                if (config.isScanDefaultConfig()) readSuccess = extractBackResult(activity);
                else readSuccess = extractBackImage(activity);

                backFaceImage = (Bitmap) imageJson.opt("idBackImage");

                if (readSuccess && backFaceImage != null) progressListener.showBackPreview(backFaceImage);
                else {

                    backDone = false;
                    updateProgress();
                    createRecognizer();

                    progressListener.setFinished(false);
                    return;
                }
            }

            // After the sides are read, MyKad with OCR checks goes through commitSingleFrame
            // first; every other case goes straight to finishScan.
            if (!landmarkDone && ocrCheckEnabled &&
                    config.getScanType() == 1)
                commitSingleFrame(activity);

            else finishScan(activity);
        }

    }

    /**
     * Get Recognizer Instnace
     * @return recognizer
     */
    public Recognizer getRecognizer() {
        // The recognizer object changes at each stage switch, so a caller holding the old one
        // would keep scanning with it.
        return recognizer;
    }

    /**
     * Commit Results to the Server
     */
    public void commitResult(Activity activity){

        // Last server step of a scan: sends card data and tamperedInfo, then routes to the
        // landmark check or, in debug mode, straight to the callback.
        LoadingDialog.show(activity);

        // true when the hologram stage never finished, as in the 4104 path of finishScan.
        boolean skipLandmark = config.isCheckHologram() && !hologramDone;

        ScannerApiClient.create(activity).confirmScanner(cardResult, tamperedInfo, config, AppConfig.onBoardingId, skipLandmark, new ApiCallback() {

            @Override
            public void onSuccess(String message, int causeDeny, JSONObject jsonObject) {
                LoadingDialog.dismiss();

                // A non-empty message becomes AppConfig.refId. causeDeny then adds a code only
                // while errorMessage is empty: 110 or 108 give 417 when both swap checks are on,
                // 111 gives 418 and 112 gives 420 when an OCR material or label check is on.
                if (!message.isEmpty()) {

                    AppConfig.refId = message;
                    AppConfig.resultCommitted = true;
                }

                // Appending Error Messages
                if (config.isCheckHoloOCRSwap() && config.isCheckHoloOCRFRSwap()
                        && (causeDeny == 110 || causeDeny == 108) && errorMessage.isEmpty())
                    errorMessage = "417-Scanner has detected different MyKad used in Hologram & OCR Scanning.";

                else if ((config.isCheckOCRMaterial() || config.isLabelCheckOCRDetection())
                        && causeDeny == 111 && errorMessage.isEmpty())
                    errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";

                else if ((config.isCheckOCRMaterial() || config.isLabelCheckOCRDetection())
                        && causeDeny == 112 && errorMessage.isEmpty())
                    errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";

                similarityJson = jsonObject;
                // Non-debug runs continue to checkLandmark and finishProcessing; debug runs report
                // here and send scanImageResults instead of scanMetaResults.
                if (!AppConfig.deploymentMode) checkLandmark(activity);
                else {

                    progressListener.hide();

                    if (debugCallback != null)
                        debugCallback.debugInformation(bitmap,debugLog);

                    if (similarityJson != null){

                        callback.scanSimilarityResults(similarityJson.optBoolean("name_similarity_status"),
                                similarityJson.optBoolean("document_number_similarity_status"),
                                similarityJson.optBoolean("frontback_number_similarity_status"));
                    }

                    callback.scanImageResults(imageJson);
                    callback.scanResults(cardResult,AppConfig.refId, AppConfig.onBoardingId,errorMessage);
                }
            }

            @Override
            public void onError(String errorMessage) {

                LoadingDialog.dismiss();

                String[] errors = errorMessage.split("\\|");
                if (errors.length > 1)
                    debugLog = String.format("%s\n%s", debugLog, errors[1]);

                // A failed commit ends the session with 311.
                reportError(activity,"311-Unable to commit Scanner Result to Server.\n" + errors[0]);

            }
        });
    }

    /**
     * Update Progress
     */
    public void updateProgress(){

        // Shows the first unfinished stage in the order hologram, multi-frame, front, back, and
        // nothing once all are done; calls made before a listener is set, such as from the
        // constructor, do nothing.
        if (progressListener != null){

            if (config.isCheckHologram() && !hologramDone) progressListener.showHologramStep();
            else if (config.isMultiFrameChecks() && !multiFrameDone) progressListener.showMultiFrameStep();
            else if (!frontDone) progressListener.showFrontStep();
            else if (!backDone) progressListener.showBackStep();
        }
    }


    /**
     * Builds a BlinkID class filter. classFilter(ClassInfo) accepts when getType() equals cardType and, if
     * countryType is not null, getCountry() equals countryType too; a null cardType accepts nothing. With
     * makeClassFilter(Type.MyKad, Country.MALAYSIA) only MyKad classes from Malaysia pass.
     */
    private ClassFilter makeClassFilter(Type cardType, Country countryType) {
        return new ClassFilter() {
            @Override
            public boolean classFilter(ClassInfo classInfo) {

                // Logs every call, so the debug log grows by one line per class checked.
                appendDebugLog("ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
                Log.d("ScannerV2Processor", "ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
                boolean match = cardType != null && classInfo.getType() == cardType;

                if (match && countryType != null) {
                    match = classInfo.getCountry() == countryType;
                }

                return match;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            // Nothing is written, so cardType and countryType do not travel through a Parcel.
            @Override
            public void writeToParcel(Parcel out, int flags) {
                //  No parcelable data required.
            }
        };
    }

}
