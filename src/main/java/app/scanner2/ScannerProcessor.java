/*
 * Drives one identity-card scan session from building the card recognizer to reporting the final
 * result, with the card type chosen by cardConfig.getScanType(). The scanning screen pulls the
 * recognizer through getRecognizer and calls processNextStep after each capture. processNextStep
 * moves through the optional hologram, card-version and font-size steps, then front and back
 * capture. handleScanFinished then starts a chain of image uploads, an optional face check, a
 * server save, landmark analysis and the billing transaction. Every stage writes into the shared
 * cardResult, resultJson and errorMessage. Every path ends in scannerCallback, either through
 * finishWithError or through the reporting tail of completeScan or completeTransaction.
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
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeDlFrontRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdFrontRecognizer;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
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
import image.BitmapUtils;
import app.scanner.AppConfig;
import app.scanner.EncryptionConfig;
import app.scanner.ScannerApiClient;
import ui.ScanOverlay;
import util.ImageCache;
import dialog.LoadingDialog;
import dialog.LoadingDialogHelper;
import util.ProcessingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bitmap, debugLog, debugCallback and appendDebugLog are used throughout but not declared here, so
 * they are inherited from ScanProcessorBase. Every error path hands bitmap and debugLog to
 * debugCallback before reporting.
 */
public class ScannerProcessor extends ScanProcessorBase implements DocumentScanner {

    /**
     * Set only when the active step uses a template or wrapper object rather than a BlinkID
     * recognizer, and null on the default-config back pass. getCustomFrontResult,
     * getCustomBackResult, processHologram and processMyKadVersion cast it to the concrete wrapper
     * type for the current scan type.
     */
    private BaseCardMapper recognizerWrapper;
    private CardConfig cardConfig;
    /**
     * The recognizer handed to the scanning screen. It is either a SuccessFrameGrabberRecognizer
     * wrapping a BlinkID recognizer, or the recognizer obtained from recognizerWrapper. The result
     * readers unwrap the first form before casting its result.
     */
    private Recognizer recognizer;
    /**
     * Progress marker: 0 after initState, 1 once a result is ready to be saved, 2 after a save
     * attempt has returned, whether it succeeded or failed. completeScan and commitResult save
     * only while it is 1.
     */
    private int scanStage;
    /**
     * Passed to the scanning screen as the ScanCounter extra, but only on the scan-mode-2 launch
     * path in startScanner.
     */
    private int scanCounter = 0;
    /**
     * Sent with every hologram upload. start2 sets it from the session count, and the first
     * successful hologram response clears it, so later frames report false.
     */
    private boolean isFirstPass = true;
    /**
     * Highest simulated progress reached in the no-score hologram branch. The displayed value
     * never drops below it there, because a lower random result is ignored.
     */
    private double labelPercent = 0;
    /**
     * Step flags read by updateOverlay, setupFrontRecognizer and processNextStep to choose the
     * next step. They start false and initState does not reset them, so one instance runs each
     * step once unless a failure path clears frontDone or backDone.
     */
    private boolean hologramDone = false;
    private boolean fontSizeDone = false;
    private boolean frontDone = false;
    private boolean backDone = false;
    /**
     * Empty means no problem found yet. Most writers set it only while it is empty, so the first
     * reported problem usually wins. compareFacePhoto and the hologram error path overwrite it
     * unconditionally.
     */
    private String errorMessage = "";
    /**
     * Stored by submitFrontImage and passed back into it by handleScanFinished. Nothing in this
     * class calls it.
     */
    private ValvanoWhitelabelCallback whitelabelCallback;
    ValvanoScannerCallback scannerCallback;
    private ScanOverlay overlay;
    /**
     * Mixed bag of Bitmap values (idFrontImage, idFaceImage, idBackImage and the uncropped
     * variants) and server reference ids (refFrontID, refFace, refBackID and so on). optString
     * returns an empty string for a missing key, so the ref lookups are safe before the uploads
     * have run.
     */
    JSONObject resultJson;
    private XCardResult cardResult;
    private JSONObject landmarkJson;
    private JSONObject similarityJson;
    /**
     * Hologram ids and scores gathered across accepted hologram frames, later attached to the
     * landmark payload in collectScanData.
     */
    private ArrayList<String> hologramIds;
    private ArrayList<HologramScore> hologramScores;
    /**
     * Round-trip time in milliseconds of each successful hologram upload, measured from startTime.
     */
    private ArrayList<Long> processingTimes;
    private long startTime;
    /**
     * Set to 5 by initState and required to be above zero before a hologram frame is uploaded.
     */
    private int remainingFrames;
    private int frameCount;
    /**
     * Assigned on a background thread started by start2, so it can still be null while that thread
     * runs. The Indonesian front branch checks it for null before use.
     */
    private FaceImageProcessor faceDetector;

    /**
     * Only stores the callback and resets state, so cardConfig and recognizer stay null.
     * restoreState is the shown way to supply a config afterwards, and it keeps the current config
     * when its own argument is null.
     */
    public ScannerProcessor(ValvanoScannerCallback callback) {
        scannerCallback = callback;
        initState();
    }

    /**
     * Builds the first recognizer immediately, so getRecognizer already has one before start2.
     * overlay is still null here, so the updateOverlay call inside setupFrontRecognizer shows no
     * guide.
     */
    public ScannerProcessor(CardConfig config, ValvanoScannerCallback callback) {
        cardConfig = config;
        scannerCallback = callback;
        initState();
        setupFrontRecognizer();
    }

    /**
     * Resets result containers, timing data and the hologram frame budget. It leaves the step
     * flags, errorMessage and scanCounter untouched.
     */
    private void initState() {
        scanStage = 0;
        cardResult = new XCardResult();
        resultJson = new JSONObject();
        landmarkJson = new JSONObject();
        similarityJson = new JSONObject();
        hologramIds = new ArrayList<>();
        hologramScores = new ArrayList<>();
        startTime = 0;
        processingTimes = new ArrayList<>();
        remainingFrames = 5;
        frameCount = 0;
        labelPercent = 0;
    }

    /**
     * Launches cls, the scanning activity. In scan mode 2 it launches immediately. In every other
     * mode it first records a billing call against the default domain and launches only when that
     * call succeeds.
     */
    void startScanner(final Activity activity, final Class cls) {
        // Only this branch puts the ScanCounter extra on the intent. The billing-success branch
        // below starts the same class without it.
        if (EncryptionConfig.apiVersion == 2) {

            LoadingDialog.dismiss();
            Intent intent = new Intent(activity, cls);
            intent.putExtra("ScanCounter", scanCounter);
            activity.startActivity(intent);
        } else {

            // The billing call uses the locally stored token. A failure is reported as a 407
            // message with the server's text appended on a new line, and the activity is not
            // started.
            final String local_token = AppConfig.getInstance(activity).getString("valvano_local_token");

            ScannerApiClient.create(activity).initBilling(EncryptionConfig.baseUrl, local_token, new ApiCallback() {
                @Override
                public void onError(String message) {
                    LoadingDialog.dismiss();
                    String output = String.format("407-Unable to record %s Transaction. Please try again later.", "Scanner");
                    finishWithError(activity, output + "\n" + message);
                }

                @Override
                public void onSuccess(String message) {

                    LoadingDialog.dismiss();
                    Intent intent = new Intent(activity, cls);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Ends the session with a message whose handling depends on progress. Once a front has been
     * captured, the message becomes errorMessage and completeScan runs, so the partial result can
     * still be saved and reported.
     */
    private void finishWithMessage(final Activity activity, final String message) {
        if (frontDone) {
            errorMessage = message;
            completeScan(activity);
        } else {
            // Without a captured front nothing is saved: the overlay is hidden and the callbacks
            // get the current, possibly empty, resultJson and cardResult on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlay != null) {
                        overlay.onClose();
                    }
                    if (debugCallback != null) {
                        debugCallback.debugInformation(bitmap, debugLog);
                    }
                    scannerCallback.scanMetaResults(resultJson);
                    scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, message);
                }
            });
        }
    }

    /**
     * Sends the landmark request and, on success, continues to processLandmarkResult. Progress
     * moves through 75 and then 100 before being cleared. Both failures are reported as 308,
     * either through scanCompleteDeployment(false, ...) in deployment mode or through
     * finishWithError otherwise.
     */
    private void submitScanData(final Activity activity, HashMap<String, Object> payloadMap) {

        ImageCache.setProgress(75);

        // Scan type 1 is paired with MyKadConfig everywhere in this class, so the cast assumes
        // that pairing. When the gender and religion check is on, only those two OCR fields are
        // sent, and payloadMap is not used on this branch.
        if (cardConfig.getScanType() == 1 && ((MyKadConfig) cardConfig).isCheckGenderReligion()) {
            ScannerApiClient.create(activity).performLandmark(cardResult.mGender, cardResult.mReligion, new ApiCallback() {

                @Override
                public void onSuccess(JSONObject json) {

                    ImageCache.setProgress(100);
                    ImageCache.hideProgress();
                    landmarkJson = json;

                    processLandmarkResult(activity);
                }

                @Override
                public void onError(String message) {

                    ImageCache.hideProgress();

                    // Server errors carry a user part and a detail part separated by a pipe. For
                    // "bad request|trace", result[0] is "bad request" and shows in the message,
                    // while "trace" is appended to debugLog. Without a pipe only result[0] exists
                    // and debugLog is untouched.
                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    if (AppConfig.deploymentMode) {
                        if (debugCallback != null) {
                            debugCallback.debugInformation(bitmap, debugLog);
                        }
                        scannerCallback.scanCompleteDeployment(false, "308-Unable to process Landmark Details from ID Card.\n" + result[0]);
                    } else {
                        finishWithError(activity, "308-Unable to process Landmark Details from ID Card.\n" + result[0]);
                    }
                }
            });
        } else {
            // Used for every configuration except the gender and religion check. It sends whatever
            // collectScanData put in the map, which is an empty map outside scan mode 1.
            ScannerApiClient.create(activity).uploadLandmark(payloadMap, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    ImageCache.setProgress(100);
                    ImageCache.hideProgress();
                    landmarkJson = json;

                    processLandmarkResult(activity);
                }

                @Override
                public void onError(String message) {

                    ImageCache.hideProgress();

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    if (AppConfig.deploymentMode) {
                        if (debugCallback != null) {
                            debugCallback.debugInformation(bitmap, debugLog);
                        }
                        scannerCallback.scanCompleteDeployment(false, "308-Unable to process Landmark Details from ID Card.\n" + result[0]);
                    } else {
                        finishWithError(activity, "308-Unable to process Landmark Details from ID Card.\n" + result[0]);
                    }
                }
            });
        }
    }

    /**
     * The common failure exit. It hides the overlay and delivers debug data, the raw resultJson
     * and the current cardResult with the given message on the UI thread, so it may be called from
     * network callbacks. It does not change scanStage or the step flags.
     */
    final void finishWithError(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlay != null) {
                    overlay.onClose();
                }
                if (debugCallback != null) {
                    debugCallback.debugInformation(bitmap, debugLog);
                }
                scannerCallback.scanMetaResults(resultJson);
                scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, message);
            }
        });
    }

    /**
     * Switches to the recognizer for the back of the card after a valid front, and rebuilds it
     * when a back capture fails. Types other than 1, 7 and 8 keep the current recognizer unchanged
     * for the back pass.
     */
    private void setupRecognizer() {
        updateOverlay();

        switch (cardConfig.getScanType()) {
            case 1:
                // For the default MyKad config the wrapper is cleared so the default result
                // readers are used. The recognizer built for the front is kept and read again for
                // the back.
                if (cardConfig.isScanDefaultConfig()) {
                    recognizerWrapper = null;
                } else {
                    MyKadConfig config = (MyKadConfig) cardConfig;

                    MyKadTemplate myKadWrapper = new MyKadTemplate(config);
                    // The three true arguments match the step flags that are set by the time the
                    // back is scanned. The front setup passes false as the last argument instead.
                    myKadWrapper.configureRecognition(true, true, true);

                    recognizerWrapper = myKadWrapper;
                    recognizer = myKadWrapper.getDetectorRecognizer();
                }
                break;
            case 7:
                SingaporeWPConfig spWPConfig = (SingaporeWPConfig) cardConfig;
                SingaporeWorkPermitRecognizer wpRecognizer = new SingaporeWorkPermitRecognizer(spWPConfig);
                // configure(true) here against configure(false) in setupFrontRecognizer is the
                // only difference between the back and front setup for this wrapper.
                wpRecognizer.addScanGroups(true);
                recognizerWrapper = wpRecognizer;
                recognizer = wpRecognizer.getDetectorRecognizer();
                break;
            case 8:
                SingaporeVPConfig spVPConfig = (SingaporeVPConfig) cardConfig;
                SingaporeVisitPassRecognizer vpRecognizer = new SingaporeVisitPassRecognizer(spVPConfig);
                vpRecognizer.buildPipeline(true);
                recognizerWrapper = vpRecognizer;
                recognizer = vpRecognizer.getDetectorRecognizer();
                break;
            case 6:
                recognizer = ScanProcessor.singaporeIdBack((SingaporeIDConfig) cardConfig);
                break;
        }
    }

    /**
     * Last gate before billing. A result without a document number is rejected, otherwise the
     * transaction is completed against the billing domain.
     */
    private void processLandmarkResult(final Activity activity) {
        if (cardResult.mDocumentNumber.isEmpty()) {
            // The 309 message is used only when no earlier problem was recorded, so an earlier
            // message such as 417 or 4103 is kept.
            errorMessage = errorMessage.isEmpty() ? "309-Unable to capture IC Number. Please scan again." : errorMessage;

            if (AppConfig.deploymentMode) {
                if (debugCallback != null) {
                    debugCallback.debugInformation(bitmap, debugLog);
                }
                scannerCallback.scanCompleteDeployment(false, errorMessage);
            } else {
                finishWithError(activity, errorMessage);
            }
        } else {
            // A stored billing domain overrides the default one. An empty stored value falls back
            // to EncryptionConfig.baseUrl.
            String domain = AppConfig.getInstance(activity).getString("valvano_local_billing_domain").isEmpty() ? EncryptionConfig.baseUrl : AppConfig.getInstance(activity).getString("valvano_local_billing_domain");
            // Replacing "https" with "http" on both sides and ignoring case means a stored domain
            // that differs from the default only in scheme or letter case still counts as the
            // default. That skips the access-token request.
            if (domain.replace("https", "http").equalsIgnoreCase(EncryptionConfig.baseUrl.replace("https", "http"))) {
                completeTransaction(activity);
            } else {
                LoadingDialog.show(activity);
                // For other domains a token is fetched first. AccessTokenCallback receives this
                // processor, the activity and the domain to continue the flow.
                ScannerApiClient.create(activity).getAccessToken(AppConfig.getInstance(activity).getString("valvano_local_api_key"), domain, new AccessTokenCallback(this, activity, domain));
            }
        }
    }

    /**
     * Builds the recognizer for the next front-side step of the current scan type and updates the
     * overlay guide first. BlinkID-based types get a class filter plus several settings and are
     * wrapped in a SuccessFrameGrabberRecognizer. Wrapper-based types return early with the
     * wrapper's own recognizer.
     */
    private void setupFrontRecognizer() {
        updateOverlay();
        switch (cardConfig.getScanType()) {
            case 10: {
                EKTPConfig config = (EKTPConfig) cardConfig;

                // The local variable shadows the field of the same name, which is why the
                // assignment below must use this.recognizer. A bare recognizer there would only
                // change the local.
                BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
                ClassFilter classFilter = createClassFilter(Type.ID, Country.INDONESIA);

                recognizer.a(classFilter);
                recognizer.c(true);
                recognizer.d(true);
                recognizer.b(true);
                // The value passed depends on the high-resolution flag: 400 when it is set, 250
                // otherwise. The same choice is repeated in every BlinkID branch.
                recognizer.a(cardConfig.isHighRes() ? 400 : 250);
                recognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup EKTP BlinkID Recognizer -> " + recognizer.toString());

                // Wrapping means result readers must first unwrap through getWrappedRecognizer() before casting the
                // result, as getDefaultFrontRecognizerResult and processHologram do.
                this.recognizer = new SuccessFrameGrabberRecognizer(recognizer);

                break;
            }
            case 4: {
                MyDLConfig config = (MyDLConfig) cardConfig;

                BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
                ClassFilter classFilter = createClassFilter(Type.DL, Country.MALAYSIA);

                recognizer.a(classFilter);
                recognizer.c(true);
                recognizer.d(true);
                recognizer.b(true);
                recognizer.a(cardConfig.isHighRes() ? 400 : 250);
                recognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup MyDL BlinkID Recognizer -> " + recognizer.toString());

                this.recognizer = new SuccessFrameGrabberRecognizer(recognizer);

                break;
            }
            case 0: {
                PassportConfig config = (PassportConfig) cardConfig;

                BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
                // A null country makes the filter accept a passport of any country, because the
                // country test is skipped when countryType is null.
                ClassFilter classFilter = createClassFilter(Type.PASSPORT, null);

                recognizer.a(classFilter);
                recognizer.b(true);
                recognizer.c(true);
                recognizer.d(true);
                recognizer.a(cardConfig.isHighRes() ? 400 : 250);
                recognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup Passport BlinkID Recognizer -> " + recognizer.toString());

                this.recognizer = new SuccessFrameGrabberRecognizer(recognizer);

                break;
            }
            case 14: {
                // Jordan uses the combined recognizer, unlike the Indonesian, driving-licence and
                // passport branches. That is why its results are later read as
                // BlinkIdCombinedRecognizer.Result.
                BlinkIdCombinedRecognizer recognizer = new BlinkIdCombinedRecognizer();
                ClassFilter classFilter = createClassFilter(Type.ID, Country.JORDAN);

                recognizer.a(classFilter);
                recognizer.b(true);
                recognizer.c(true);
                recognizer.d(true);
                recognizer.a(cardConfig.isHighRes() ? 400 : 250);
                recognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup Jordan BlinkIDCombined Recognizer -> " + recognizer.toString());

                this.recognizer = new SuccessFrameGrabberRecognizer(recognizer);

                break;
            }
            case 7: {
                SingaporeWPConfig spWPConfig = (SingaporeWPConfig) cardConfig;
                SingaporeWorkPermitRecognizer wpRecognizer = new SingaporeWorkPermitRecognizer(spWPConfig);
                // configure(false) sets up the front pass. The early return also skips the closing
                // debug log, which is written only for SuccessFrameGrabber-wrapped recognizers.
                wpRecognizer.addScanGroups(false);
                recognizerWrapper = wpRecognizer;
                this.recognizer = wpRecognizer.getDetectorRecognizer();
                return;
            }
            case 8: {
                SingaporeVPConfig spVPConfig = (SingaporeVPConfig) cardConfig;
                SingaporeVisitPassRecognizer vpRecognizer = new SingaporeVisitPassRecognizer(spVPConfig);
                vpRecognizer.buildPipeline(false);
                recognizerWrapper = vpRecognizer;
                this.recognizer = vpRecognizer.getDetectorRecognizer();
                return;
            }
            // The Singapore identity card and driving licence are read bare, as ScanProcessor reads them.
            case 6:
                this.recognizer = ScanProcessor.singaporeIdFront((SingaporeIDConfig) cardConfig);
                return;
            case 9:
                this.recognizer = ScanProcessor.singaporeDlFront((SingaporeDLConfig) cardConfig);
                return;
            case 2: {
                BlinkIdCombinedRecognizer recognizer = new BlinkIdCombinedRecognizer();
                ClassFilter classFilter = createClassFilter(Type.MyTentera, Country.MALAYSIA);

                recognizer.a(classFilter);
                recognizer.b(true);
                recognizer.c(true);
                recognizer.d(true);
                recognizer.a(cardConfig.isHighRes() ? 400 : 250);
                recognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup MyTentera BlinkIDCombined Recognizer -> " + recognizer.toString());

                this.recognizer = new SuccessFrameGrabberRecognizer(recognizer);

                break;
            }
            case 1: {
                MyKadConfig config = (MyKadConfig) cardConfig;

                // Scan type 1 has a fixed step order: the hologram recognizer while that check is
                // pending, then the font-size template, then the default combined recognizer for
                // the front, and otherwise the template. Each later call picks the next branch
                // once the matching flag is set.
                if (config.isCheckHologram() && !hologramDone) {

                    BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
                    ClassFilter classFilter = createClassFilter(Type.MyKad, Country.MALAYSIA);

                    recognizer.a(classFilter);
                    recognizer.c(true);
                    recognizer.d(true);
                    recognizer.a(cardConfig.isHighRes() ? 400 : 250);
                    recognizer.a(AnonymizationMode.None);

                    appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + recognizer.toString());

                    this.recognizer = new SuccessFrameGrabberRecognizer(recognizer);

                } else if (config.isCheckFontSize() && !fontSizeDone) {

                    MyKadTemplate template = new MyKadTemplate(config);
                    // Passes the current flag values, so the template is configured knowing
                    // whether the hologram step already ran. fontSizeDone is always false in this
                    // branch.
                    template.configureRecognition(hologramDone, fontSizeDone, false);

                    this.recognizerWrapper = template;
                    this.recognizer = template.getDetectorRecognizer();
                    return;

                } else if (config.isScanDefaultConfig() && !frontDone) {

                    BlinkIdCombinedRecognizer recognizer = new BlinkIdCombinedRecognizer();
                    ClassFilter classFilter = createClassFilter(Type.MyKad, Country.MALAYSIA);

                    recognizer.a(classFilter);
                    recognizer.b(true);
                    recognizer.c(true);
                    recognizer.d(true);
                    recognizer.a(cardConfig.isHighRes() ? 400 : 250);
                    recognizer.a(AnonymizationMode.None);

                    appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkIDCombined Recognizer -> " + recognizer.toString());

                    this.recognizer = new SuccessFrameGrabberRecognizer(recognizer);

                } else {

                    // Reached when the default config is off or the front is already done. The
                    // template is configured as if both earlier checks had passed.
                    MyKadTemplate template = new MyKadTemplate(config);
                    template.configureRecognition(true, true, false);

                    this.recognizerWrapper = template;
                    this.recognizer = template.getDetectorRecognizer();
                    return;

                }
                break;
            }
            // Unlisted scan types leave both recognizer and recognizerWrapper as they were and log
            // nothing.
            default:
                return;
        }

        appendDebugLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + recognizer.toString());
    }

    // Accepts only documents of the given type, and of the given country when one is set
    private ClassFilter createClassFilter(final Type cardType, final Country countryType) {
        // Decides acceptance from the classification alone. With cardType ID and countryType
        // INDONESIA, a class of ID from another country fails the country test. With a null
        // cardType nothing is accepted, because isCard is false.
        return new ClassFilter() {
            @Override
            public boolean classFilter(ClassInfo classInfo) {
                appendDebugLog("ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
                Log.d("ScannerProcessor", "ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
                boolean isCard = cardType != null ? classInfo.getType() == cardType : false;
                // The ternary's condition is isCard && countryType != null, so the country is
                // compared only when the type matched and a country was given. Otherwise isCountry
                // is true and the result equals isCard.
                boolean isCountry = isCard && countryType != null ? classInfo.getCountry() == countryType : true;
                return isCard && isCountry;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        };
    }

    /**
     * Reports the final result. When server validation is on and scanStage is 1, it first saves
     * the card data and maps the returned code to an error. Otherwise it goes straight to the
     * reporting tail below.
     */
    private void completeScan(final Activity activity) {
        if (AppConfig.multiStepEnabled) {

            // scanStage is moved to 2 in both callbacks, so a later call, for example from
            // completeTransaction in scan mode 1, skips the save and reports directly.
            if (scanStage == 1) {
                LoadingDialog.show(activity);

                // Asks the server to check the hologram only if that check is configured and the
                // on-device hologram step never finished.
                boolean checkHologram = cardConfig.isCheckHologram() && !hologramDone;

                ScannerApiClient.create(activity).saveCardData(cardResult, resultJson, cardConfig, AppConfig.onBoardingId, checkHologram, new ApiCallback() {
                    @Override
                    public void onSuccess(String resultId, int code, JSONObject object) {

                        LoadingDialog.dismiss();
                        scanStage = 2;
                        // Marks the session result as stored. finishSession clears this flag
                        // again.
                        AppConfig.resultCommitted = true;
                        AppConfig.refId = resultId;
                        similarityJson = object;

                        // The codes are checked in order and only fill an empty errorMessage. Code
                        // 110 or 108 means the swap check when both swap checks are enabled, and
                        // 111 and 112 map to the tamper and label messages when the OCR material
                        // or label detection check is on.
                        if (cardConfig.isCheckHoloOCRSwap() && cardConfig.isCheckHoloOCRFRSwap() && (code == 110 || code == 108) && errorMessage.isEmpty()) {
                            errorMessage = "417-Scanner has detected different MyKad used in Hologram & OCR Scanning.";
                        } else if ((cardConfig.isCheckOCRMaterial() || cardConfig.isLabelCheckOCRDetection()) && code == 111 && errorMessage.isEmpty()) {
                            errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
                        } else if ((cardConfig.isCheckOCRMaterial() || cardConfig.isLabelCheckOCRDetection()) && code == 112 && errorMessage.isEmpty()) {
                            errorMessage = "420-Scanner report high probability of labelled MyKad being detected.";
                        }

                        // Scan mode 1 reports at once, including landmark data, similarity flags,
                        // image references and the full result. The landmark and billing flow runs
                        // elsewhere in that mode.
                        if (EncryptionConfig.apiVersion == 1) {

                            overlay.onClose();
                            if (debugCallback != null) {
                                debugCallback.debugInformation(bitmap, debugLog);
                            }
                            scannerCallback.scanLandmarkInformation(landmarkJson);
                            if (similarityJson != null) {
                                scannerCallback.scanSimilarityResults(similarityJson.optBoolean("name_similarity_status"), similarityJson.optBoolean("document_number_similarity_status"), similarityJson.optBoolean("frontback_number_similarity_status"));
                            }
                            scannerCallback.scanMetaResults((Bitmap) resultJson.opt("idFaceImage"), resultJson.optString("refFace"), (Bitmap) resultJson.opt("idFrontImage"), resultJson.optString("refFrontID"), (Bitmap) resultJson.opt("idBackImage"), resultJson.optString("refBackID"), "");
                            scannerCallback.scanMetaResults(resultJson);
                            scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, errorMessage);

                        } else {
                            // Deployment mode sends scanImageResults instead of the meta and
                            // landmark callbacks. Outside deployment mode, continueAfterLandmark
                            // goes on to landmark checks and billing instead of reporting here.
                            if (AppConfig.deploymentMode) {

                                overlay.onClose();
                                if (debugCallback != null) {
                                    debugCallback.debugInformation(bitmap, debugLog);
                                }
                                if (similarityJson != null) {
                                    scannerCallback.scanSimilarityResults(similarityJson.optBoolean("name_similarity_status"), similarityJson.optBoolean("document_number_similarity_status"), similarityJson.optBoolean("frontback_number_similarity_status"));
                                }
                                scannerCallback.scanImageResults(resultJson);
                                scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, errorMessage);

                            } else {
                                continueAfterLandmark(activity);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {

                        LoadingDialog.dismiss();
                        scanStage = 2;

                        String[] result = message.split("\\|");
                        int length = result.length > 1 ? 1 : 0;

                        if (length == 1) {
                            debugLog = String.format("%s\n%s", debugLog, result[1]);
                        }

                        // A failed save ends the session with 311 plus the server's user part,
                        // after scanStage was already set to 2.
                        finishWithError(activity, "311-Unable to commit Scanner Result to Server.\n" + result[0]);
                    }
                });
                return;
            }

        }

        // Reporting tail used when server validation is off or scanStage is not 1. The order is
        // fixed, with scanResults last, so receivers can treat it as the end of the session.
        overlay.onClose();
        if (debugCallback != null) {
            debugCallback.debugInformation(bitmap, debugLog);
        }
        scannerCallback.scanLandmarkInformation(landmarkJson);
        scannerCallback.scanMetaResults((Bitmap) resultJson.opt("idFaceImage"), resultJson.optString("refFace"), (Bitmap) resultJson.opt("idFrontImage"), resultJson.optString("refFrontID"), (Bitmap) resultJson.opt("idBackImage"), resultJson.optString("refBackID"), "");
        scannerCallback.scanMetaResults(resultJson);
        scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, errorMessage);
    }

    /**
     * Finishes the billing transaction and then reports. In deployment mode it closes the session
     * through finishSession instead of sending the full result callbacks.
     */
    final void completeTransaction(final Activity activity) {
        LoadingDialog.show(activity);

        // Scan mode 2 records no transaction on the server. It only remembers the onboarding id
        // and reports or closes straight away, which is why the loading dialog is hidden right
        // after being shown.
        if (EncryptionConfig.apiVersion == 2) {
            LoadingDialog.dismiss();
            AppConfig.lastOnBoardingId = AppConfig.onBoardingId;

            if (AppConfig.deploymentMode) {
                finishSession(activity);
            } else {
                overlay.onClose();
                if (debugCallback != null) {
                    debugCallback.debugInformation(bitmap, debugLog);
                }
                scannerCallback.scanLandmarkInformation(landmarkJson);
                if (similarityJson != null) {
                    scannerCallback.scanSimilarityResults(similarityJson.optBoolean("name_similarity_status"), similarityJson.optBoolean("document_number_similarity_status"), similarityJson.optBoolean("frontback_number_similarity_status"));
                }
                scannerCallback.scanMetaResults((Bitmap) resultJson.opt("idFaceImage"), resultJson.optString("refFace"), (Bitmap) resultJson.opt("idFrontImage"), resultJson.optString("refFrontID"), (Bitmap) resultJson.opt("idBackImage"), resultJson.optString("refBackID"), "");
                scannerCallback.scanMetaResults(resultJson);
                scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, errorMessage);
            }
            return;
        }

        // Sends the front and face reference ids returned by the upload chain. Either is an empty
        // string when its upload was skipped, because optString falls back to "".
        ScannerApiClient.create(activity).completeTransaction(resultJson.optString("refFrontID"), resultJson.optString("refFace"), EncryptionConfig.baseUrl, AppConfig.getInstance(activity).getString("valvano_local_token"), new ApiCallback() {
            @Override
            public void onCompleted(String message) {

                LoadingDialog.dismiss();
                AppConfig.lastOnBoardingId = AppConfig.onBoardingId;

                if (AppConfig.deploymentMode) {
                    finishSession(activity);
                    return;
                }

                // In scan mode 1 reporting is left to completeScan. When scanStage is already 2 or
                // server validation is off, it goes straight to its reporting tail.
                if (EncryptionConfig.apiVersion == 1) {
                    completeScan(activity);
                    return;
                }

                overlay.onClose();
                if (debugCallback != null) {
                    debugCallback.debugInformation(bitmap, debugLog);
                }
                scannerCallback.scanLandmarkInformation(landmarkJson);
                if (similarityJson != null) {
                    scannerCallback.scanSimilarityResults(similarityJson.optBoolean("name_similarity_status"), similarityJson.optBoolean("document_number_similarity_status"), similarityJson.optBoolean("frontback_number_similarity_status"));
                }
                scannerCallback.scanMetaResults((Bitmap) resultJson.opt("idFaceImage"), resultJson.optString("refFace"), (Bitmap) resultJson.opt("idFrontImage"), resultJson.optString("refFrontID"), (Bitmap) resultJson.opt("idBackImage"), resultJson.optString("refBackID"), "");
                scannerCallback.scanMetaResults(resultJson);
                scannerCallback.scanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, errorMessage);
            }

            @Override
            public void onError(String message) {

                LoadingDialog.dismiss();
                Log.w("ScannerProcessor", "completeTransaction: " + message);

                // The 407 text is built once and used in both modes. Deployment mode reports the
                // failure through scanCompleteDeployment(false, ...), which does not hide the
                // overlay.
                String output = String.format("407-Unable to record %s Transaction. Please try again later.", "Complete Scanner");
                if (AppConfig.deploymentMode) {
                    scannerCallback.scanCompleteDeployment(false, output + "\n" + message);
                } else {
                    finishWithError(activity, output + "\n" + message);
                }
            }
        });
    }

    /**
     * Reads the front result of a BlinkID-based scan into cardResult and stores the images in
     * resultJson. It returns true only when the document class, and for most types the Valid
     * state, match the scan type. Any exception is reported as 310 and leaves the return value
     * false.
     */
    private boolean getDefaultFrontRecognizerResult(final Activity activity) {
        boolean isValidResult = false;

        try {
            // Unwraps the SuccessFrameGrabberRecognizer so the inner recognizer's result can be
            // cast. A wrapper-free recognizer is used as it is.
            Entity baseResult = recognizer instanceof SuccessFrameGrabberRecognizer ? ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer() : recognizer;
            Bitmap bitmap;

            switch (cardConfig.getScanType()) {
                case 10: {
                    // The cast must match the recognizer class built for this scan type in
                    // setupFrontRecognizer. A mismatch raises ClassCastException, which lands in
                    // the catch below.
                    BlinkIdRecognizer.Result ektpResult = (BlinkIdRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: ektpResult with State " + ektpResult.getResultState());

                    if (ektpResult.getResultState() == Recognizer.Result.State.Valid && ektpResult.getClassInfo().getType() == Type.ID && ektpResult.getClassInfo().getCountry() == Country.INDONESIA) {
                        IndonesianIdMapper.mapIndonesianId(cardResult, ektpResult);

                        if (ektpResult.getFullDocumentImage() != null) {
                            Bitmap raw = ektpResult.getFullDocumentImage().convertToBitmap();
                            // Resized to 1344 by 848 when high resolution is set and to 840 by 530
                            // otherwise. The same sizes are used for the Singapore fronts and the
                            // custom-template images.
                            bitmap = BitmapUtils.resize(raw, cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                            resultJson.put("idFrontImage", bitmap);
                        }

                        // The face is cropped from the resized front rather than taken from a
                        // separate face image. It is skipped while faceDetector is still null.
                        if (resultJson.opt("idFrontImage") != null && faceDetector != null) {
                            bitmap = faceDetector.cropFace((Bitmap) resultJson.opt("idFrontImage"));
                            resultJson.put("idFaceImage", bitmap);
                        }

                        if (ektpResult.getCameraFrame() != null && ektpResult.getCameraFrame().convertToBitmap() != null) {
                            // Uncropped frames are stored rotated by 90 degrees, here and in the
                            // other branches, before being uploaded later by
                            // uploadUncropFrontImage.
                            bitmap = BitmapUtils.rotate(ektpResult.getCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropFrontImage", bitmap);
                        }

                        isValidResult = true;
                    }

                    break;
                }
                case 4: {
                    BlinkIdRecognizer.Result dlResult = (BlinkIdRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: myDLResult with State " + dlResult.getResultState());

                    if (dlResult.getResultState() == Recognizer.Result.State.Valid && dlResult.getClassInfo().getType() == Type.DL && dlResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        DrivingLicenseMapper.fillFromDrivingLicense(cardResult, dlResult);

                        if (dlResult.getFullDocumentImage() != null) {
                            bitmap = dlResult.getFullDocumentImage().convertToBitmap();
                            resultJson.put("idFrontImage", bitmap);
                        }

                        if (dlResult.getFaceImage() != null) {
                            bitmap = dlResult.getFaceImage().convertToBitmap();
                            resultJson.put("idFaceImage", bitmap);
                        }

                        if (dlResult.getCameraFrame() != null && dlResult.getCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(dlResult.getCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropFrontImage", bitmap);
                        }

                        isValidResult = true;
                    }

                    break;
                }
                case 0: {
                    BlinkIdRecognizer.Result passportResult = (BlinkIdRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: passportResult with State " + passportResult.getResultState());

                    if (passportResult.getResultState() == Recognizer.Result.State.Valid && passportResult.getClassInfo().getType() == Type.PASSPORT && passportResult.getMrzResult().getDocumentType() == com.microblink.entities.recognizers.blinkid.mrtd.MrtdDocumentType.MRTD_TYPE_PASSPORT) {
                        BlinkIdMrzParser.fillMrzFields(cardResult, passportResult);

                        if (passportResult.getFullDocumentImage() != null) {
                            bitmap = passportResult.getFullDocumentImage().convertToBitmap();
                            resultJson.put("idFrontImage", bitmap);
                        }

                        if (passportResult.getFaceImage() != null) {
                            bitmap = passportResult.getFaceImage().convertToBitmap();
                            resultJson.put("idFaceImage", bitmap);
                        }

                        if (passportResult.getCameraFrame() != null && passportResult.getCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(passportResult.getCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropFrontImage", bitmap);
                        }

                        isValidResult = true;
                    }

                    break;
                }
                case 14: {
                    BlinkIdCombinedRecognizer.Result jordanResult = (BlinkIdCombinedRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: jordanResult with State " + jordanResult.getResultState());

                    // The Jordan and MyTentera branches accept on document class alone, without
                    // the Valid state check the BlinkIdRecognizer branches make.
                    if (jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        MrzMapper.fillJordanId(cardResult, jordanResult);

                        if (jordanResult.getFullDocumentFrontImage() != null) {
                            bitmap = jordanResult.getFullDocumentFrontImage().convertToBitmap();
                            resultJson.put("idFrontImage", bitmap);
                        }

                        if (jordanResult.getFaceImage() != null) {
                            bitmap = jordanResult.getFaceImage().convertToBitmap();
                            resultJson.put("idFaceImage", bitmap);
                        }

                        if (jordanResult.getFrontCameraFrame() != null && jordanResult.getFrontCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(jordanResult.getFrontCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropFrontImage", bitmap);
                        }

                        isValidResult = true;
                    }

                    break;
                }
                case 6: {
                    SingaporeIdFrontRecognizer.Result idResult = (SingaporeIdFrontRecognizer.Result) baseResult.getResult().clone();

                    // The Singapore branches check only the Valid state, with no class check.
                    // Their front is resized the same way as the Indonesian front.
                    if (idResult.getResultState() == Recognizer.Result.State.Valid) {
                        SingaporeIdParser.fillSideFields(cardResult, idResult, false);

                        if (idResult.getFullDocumentImage() != null) {
                            bitmap = BitmapUtils.resize(idResult.getFullDocumentImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                            resultJson.put("idFrontImage", bitmap);
                        }

                        if (idResult.getFaceImage() != null) {
                            bitmap = idResult.getFaceImage().convertToBitmap();
                            resultJson.put("idFaceImage", bitmap);
                        }

                        isValidResult = true;
                    }

                    break;
                }
                case 9: {
                    SingaporeDlFrontRecognizer.Result dlResult = (SingaporeDlFrontRecognizer.Result) baseResult.getResult().clone();

                    if (dlResult.getResultState() == Recognizer.Result.State.Valid) {
                        SingaporeDlFrontParser.fillFields(cardResult, dlResult);

                        if (dlResult.getFullDocumentImage() != null) {
                            bitmap = BitmapUtils.resize(dlResult.getFullDocumentImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                            resultJson.put("idFrontImage", bitmap);
                        }

                        if (dlResult.getFaceImage() != null) {
                            bitmap = dlResult.getFaceImage().convertToBitmap();
                            resultJson.put("idFaceImage", bitmap);
                        }

                        isValidResult = true;
                    }

                    break;
                }
                case 2: {
                    BlinkIdCombinedRecognizer.Result myTenteraResult = (BlinkIdCombinedRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: myTenteraResult with State " + myTenteraResult.getResultState());

                    if (myTenteraResult.getClassInfo().getType() == Type.MyTentera && myTenteraResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        BlinkIdCombinedParser.fillFrontFields(cardResult, myTenteraResult);

                        if (myTenteraResult.getFullDocumentFrontImage() != null) {
                            bitmap = myTenteraResult.getFullDocumentFrontImage().convertToBitmap();
                            resultJson.put("idFrontImage", bitmap);
                        }

                        if (myTenteraResult.getFaceImage() != null) {
                            bitmap = myTenteraResult.getFaceImage().convertToBitmap();
                            resultJson.put("idFaceImage", bitmap);
                        }

                        if (myTenteraResult.getFrontCameraFrame() != null && myTenteraResult.getFrontCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(myTenteraResult.getFrontCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropFrontImage", bitmap);
                        }

                        // Even with the right document class, the front is rejected unless the
                        // mapped document number passes isValidDocumentNumber. processNextStep
                        // then retries the front.
                        isValidResult = BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                        appendDebugLog("getDefaultFrontRecognizerResult: isValidResult " + (isValidResult ? "True" : "False") + " -> " + cardResult.mDocumentNumber);
                    }

                    break;
                }
                case 1: {
                    BlinkIdCombinedRecognizer.Result myKadResult = (BlinkIdCombinedRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultFrontRecognizerResult: myKadResult with State " + myKadResult.getResultState());

                    if (myKadResult.getClassInfo().getType() == Type.MyKad && myKadResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyKadTemplate.fillFromViz(cardResult, myKadResult.getFrontVizResult());

                        if (myKadResult.getFullDocumentFrontImage() != null && myKadResult.getFullDocumentFrontImage().convertToBitmap() != null) {
                            bitmap = myKadResult.getFullDocumentFrontImage().convertToBitmap();
                            resultJson.put("idFrontImage", bitmap);

                            if (myKadResult.getFaceImage() != null && myKadResult.getFaceImage().convertToBitmap() != null) {
                                Bitmap photo = myKadResult.getFaceImage().convertToBitmap();

                                // A face photo narrower than 180 or shorter than 250 pixels, for
                                // example 160 by 240, is replaced by a fixed fractional crop of
                                // the front image.
                                if (photo.getWidth() < 180 || photo.getHeight() < 250) {
                                    photo = BitmapUtils.cropRegion(bitmap, 0.65, 0.18, 0.32, 0.7);
                                }
                                resultJson.put("idFaceImage", photo);
                            }
                        }

                        if (myKadResult.getFrontCameraFrame() != null && myKadResult.getFrontCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(myKadResult.getFrontCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropFrontImage", bitmap);
                        }

                        isValidResult = BaseCardMapper.isValidDocumentNumber(cardResult.mDocumentNumber);
                        appendDebugLog("getDefaultFrontRecognizerResult: isValidResult " + (isValidResult ? "True" : "False") + " -> " + cardResult.mDocumentNumber);
                    }

                    break;
                }
            }

        } catch (Exception e) {
            // A failure reports 310 through finishWithError, yet the method still returns, so
            // processNextStep also reloads the recognizer for a retry.
            Log.w("ScannerProcessor", "getDefaultFrontRecognizerResult: Unable to query results from Scanner.", e);
            finishWithError(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return isValidResult;
    }

    /**
     * Reads the front fields and images from the template wrapper into cardResult and resultJson.
     * It returns true in every case, so processNextStep decides validity only from whether
     * idFrontImage was stored.
     */
    private boolean getCustomFrontResult(final Activity activity) {
        try {
            Bitmap bitmap;

            switch (cardConfig.getScanType()) {
                case 1: {
                    // Relies on recognizerWrapper having been set by the template branch of
                    // setupFrontRecognizer for this scan type. A null wrapper throws and is caught
                    // below.
                    MyKadTemplate template = (MyKadTemplate) recognizerWrapper;
                    template.fillCardData(cardResult, false);

                    Entity mKadFront = template.getFullFrameProcessor();

                    // Each image is read from an ImageReturnProcessor result and stored only when
                    // present. The front is resized to the usual size and the face is stored as
                    // captured.
                    if (((ImageReturnProcessor.Result) mKadFront.getResult()).getRawImage() != null) {
                        bitmap = BitmapUtils.resize(((ImageReturnProcessor.Result) mKadFront.getResult()).getRawImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                        resultJson.put("idFrontImage", bitmap);
                        resultJson.put("idUncropFrontImage", ((ImageReturnProcessor.Result) mKadFront.getResult()).getRawImage().convertToBitmap());
                    }

                    Entity mKadFace = template.getPortraitProcessor();

                    if (((ImageReturnProcessor.Result) mKadFace.getResult()).getRawImage() != null) {
                        bitmap = ((ImageReturnProcessor.Result) mKadFace.getResult()).getRawImage().convertToBitmap();
                        resultJson.put("idFaceImage", bitmap);
                    }

                    break;
                }
                case 7: {
                    SingaporeWorkPermitRecognizer template = (SingaporeWorkPermitRecognizer) recognizerWrapper;
                    template.populateResult(cardResult, false);

                    Entity identityFront = template.getFrontImageProcessor();

                    if (((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage() != null) {
                        bitmap = BitmapUtils.resize(((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                        resultJson.put("idFrontImage", bitmap);
                    }

                    Entity identityFace = template.getBackImageProcessor();

                    if (((ImageReturnProcessor.Result) identityFace.getResult()).getRawImage() != null) {
                        bitmap = ((ImageReturnProcessor.Result) identityFace.getResult()).getRawImage().convertToBitmap();
                        resultJson.put("idFaceImage", bitmap);
                    }

                    break;
                }
                case 8: {
                    SingaporeVisitPassRecognizer template = (SingaporeVisitPassRecognizer) recognizerWrapper;
                    template.fillResult(cardResult, false);

                    Entity identityFront = template.getFrontImageProcessor();

                    if (((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage() != null) {
                        bitmap = BitmapUtils.resize(((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                        resultJson.put("idFrontImage", bitmap);
                    }

                    Entity identityFace = template.getBackImageProcessor();

                    if (((ImageReturnProcessor.Result) identityFace.getResult()).getRawImage() != null) {
                        bitmap = ((ImageReturnProcessor.Result) identityFace.getResult()).getRawImage().convertToBitmap();
                        resultJson.put("idFaceImage", bitmap);
                    }

                    break;
                }
            }

        } catch (Exception e) {
            Log.w("ScannerProcessor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            finishWithError(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return true;
    }

    /**
     * Reads the back result for default-config types 1, 14, 2 and 6. It returns true only from a
     * branch whose checks all pass, so any other type, an invalid state or an exception returns
     * false and makes processNextStep rescan the back.
     */
    private boolean getDefaultBackRecognizerResult(final Activity activity) {
        try {
            Entity baseResult = recognizer instanceof SuccessFrameGrabberRecognizer ? ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer() : recognizer;
            Bitmap bitmap;

            switch (cardConfig.getScanType()) {
                case 1: {
                    BlinkIdCombinedRecognizer.Result myKadResult = (BlinkIdCombinedRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultBackRecognizerResult: myKadResult with State " + myKadResult.getResultState());

                    // Unlike the front read, the back branches require the Valid state as well as
                    // the document class.
                    if (myKadResult.getResultState() == Recognizer.Result.State.Valid && myKadResult.getClassInfo().getType() == Type.MyKad && myKadResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        MyKadTemplate.fillBackSide(cardResult, myKadResult.getBackVizResult());

                        if (myKadResult.getFullDocumentBackImage() != null) {
                            bitmap = myKadResult.getFullDocumentBackImage().convertToBitmap();
                            resultJson.put("idBackImage", bitmap);
                        }

                        if (myKadResult.getBackCameraFrame() != null && myKadResult.getBackCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(myKadResult.getBackCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropBackImage", bitmap);
                        }

                        return true;
                    }

                    break;
                }
                case 14: {
                    BlinkIdCombinedRecognizer.Result jordanResult = (BlinkIdCombinedRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultBackRecognizerResult: jordanResult with State " + jordanResult.getResultState());

                    if (jordanResult.getResultState() == Recognizer.Result.State.Valid && jordanResult.getClassInfo().getType() == Type.ID && jordanResult.getClassInfo().getCountry() == Country.JORDAN) {
                        MrzMapper.fillFromMrz(cardResult, jordanResult);

                        if (jordanResult.getFullDocumentBackImage() != null) {
                            bitmap = jordanResult.getFullDocumentBackImage().convertToBitmap();
                            resultJson.put("idBackImage", bitmap);
                        }

                        if (jordanResult.getBackCameraFrame() != null && jordanResult.getBackCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(jordanResult.getBackCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropBackImage", bitmap);
                        }

                        return true;
                    }

                    break;
                }
                case 2: {
                    BlinkIdCombinedRecognizer.Result myTenteraResult = (BlinkIdCombinedRecognizer.Result) baseResult.getResult().clone();

                    appendDebugLog("getDefaultBackRecognizerResult: myTenteraResult with State " + myTenteraResult.getResultState());

                    if (myTenteraResult.getResultState() == Recognizer.Result.State.Valid && myTenteraResult.getClassInfo().getType() == Type.MyTentera && myTenteraResult.getClassInfo().getCountry() == Country.MALAYSIA) {
                        BlinkIdCombinedParser.fillBackFields(cardResult, myTenteraResult);

                        if (myTenteraResult.getFullDocumentBackImage() != null) {
                            bitmap = myTenteraResult.getFullDocumentBackImage().convertToBitmap();
                            resultJson.put("idBackImage", bitmap);
                        }

                        if (myTenteraResult.getBackCameraFrame() != null && myTenteraResult.getBackCameraFrame().convertToBitmap() != null) {
                            bitmap = BitmapUtils.rotate(myTenteraResult.getBackCameraFrame().convertToBitmap(), 90f);
                            resultJson.put("idUncropBackImage", bitmap);
                        }

                        return true;
                    }

                    break;
                }
                case 6: {
                    SingaporeIdBackRecognizer.Result idResult = (SingaporeIdBackRecognizer.Result) baseResult.getResult().clone();

                    if (idResult.getResultState() == Recognizer.Result.State.Valid) {
                        // The same parser as the front is used, with true marking back-side data.
                        SingaporeIdParser.fillSideFields(cardResult, idResult, true);

                        if (idResult.getFullDocumentImage() != null) {
                            bitmap = BitmapUtils.resize(idResult.getFullDocumentImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                            resultJson.put("idBackImage", bitmap);
                        }

                        return true;
                    }

                    break;
                }
            }

        } catch (Exception e) {
            Log.w("ScannerProcessor", "getDefaultBackRecognizerResult: Unable to query results from Scanner.", e);
            finishWithError(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return false;
    }

    /**
     * Back counterpart of getCustomFrontResult. It always returns true, so a missing idBackImage
     * is what triggers a back rescan.
     */
    private boolean getCustomBackResult(final Activity activity) {
        try {
            Bitmap bitmap;

            switch (cardConfig.getScanType()) {
                case 1: {
                    MyKadTemplate template = (MyKadTemplate) recognizerWrapper;
                    template.fillCardData(cardResult, true);

                    Entity mKadBack = template.getFullFrameProcessor();

                    if (((ImageReturnProcessor.Result) mKadBack.getResult()).getRawImage() != null) {
                        // The template back image is stored at its captured size, while the
                        // Singapore wrappers below resize theirs like a front image.
                        bitmap = ((ImageReturnProcessor.Result) mKadBack.getResult()).getRawImage().convertToBitmap();
                        resultJson.put("idBackImage", bitmap);
                    }

                    break;
                }
                case 7: {
                    SingaporeWorkPermitRecognizer template = (SingaporeWorkPermitRecognizer) recognizerWrapper;
                    template.populateResult(cardResult, true);

                    Entity identityFront = template.getFrontImageProcessor();

                    if (((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage() != null) {
                        bitmap = BitmapUtils.resize(((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                        resultJson.put("idBackImage", bitmap);
                    }

                    break;
                }
                case 8: {
                    SingaporeVisitPassRecognizer template = (SingaporeVisitPassRecognizer) recognizerWrapper;
                    template.fillResult(cardResult, true);

                    Entity identityFront = template.getFrontImageProcessor();

                    if (((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage() != null) {
                        bitmap = BitmapUtils.resize(((ImageReturnProcessor.Result) identityFront.getResult()).getRawImage().convertToBitmap(), cardConfig.isHighRes() ? 1344 : 840, cardConfig.isHighRes() ? 848 : 530);
                        resultJson.put("idBackImage", bitmap);
                    }

                    break;
                }
            }

        } catch (Exception e) {
            Log.w("ScannerProcessor", "getCustomFrontRecognizerResult: Unable to query results from Scanner.", e);
            finishWithError(activity, "310-Unable to process Scanning Results from SDKs.");
        }

        return true;
    }

    /**
     * Builds the landmark payload and passes it to submitScanData. Only scan mode 1 fills the map.
     * In other modes an empty map is sent, and submitScanData ignores it on the gender and
     * religion branch.
     */
    private void collectScanData(final Activity activity) {

        HashMap<String, Object> payloadMap = new HashMap<>();

        if (EncryptionConfig.apiVersion == 1) {
            payloadMap.put("onboarding_id", AppConfig.onBoardingId);

            // Both images must already be present, because every crop below reads them. The back
            // image exists when continueAfterLandmark chose this path.
            Bitmap MyKadFrontImage = (Bitmap) resultJson.opt("idFrontImage");
            Bitmap MyKadBackImage = (Bitmap) resultJson.opt("idBackImage");

            // Landmark regions cropped from the front and back card images
            payloadMap.put("f1", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.05, 0.03, 0.54, 0.19), 75));
            // Every region is JPEG-style encoded at a fixed quality of 75 rather than
            // AppConfig.imageQuality, so these uploads stay small regardless of user settings.
            payloadMap.put("f2", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.59, 0.02, 0.16, 0.23), 75));
            payloadMap.put("f3", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.75, 0.02, 0.21, 0.17), 75));
            payloadMap.put("f4", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.10, 0.34, 0.15, 0.22), 75));
            payloadMap.put("f5", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.35, 0.21, 0.14, 0.29), 75));
            payloadMap.put("f6", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.44, 0.70, 0.21, 0.30), 75));
            payloadMap.put("f7", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.03, 0.04, 0.20, 0.26), 75));
            payloadMap.put("f8", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.15, 0.30, 0.09, 0.37), 75));
            payloadMap.put("f9", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.34, 0.30, 0.36, 0.31), 75));
            payloadMap.put("f10", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.81, 0.42, 0.14, 0.37), 75));
            payloadMap.put("f11", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.05, 0.76, 0.16, 0.17), 75));
            payloadMap.put("f12", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.23, 0.76, 0.10, 0.13), 75));
            payloadMap.put("f13", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.16, 0.81, 0.53, 0.15), 75));
            payloadMap.put("f14", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage, 0.67, 0.77, 0.11, 0.15), 75));
            payloadMap.put("f15", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.46, 0.22, 0.23, 0.38), 75));
            payloadMap.put("f16", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage,  0.28, 0.60, 0.42, 0.08), 75));
            payloadMap.put("f17", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage,  0.6699762573, 0.90, 0.23, 0.10), 75));
            payloadMap.put("f18", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage,  0.66997625728, 0.76635670685, 0.11223829052, 0.15239382999), 75));
            payloadMap.put("f20", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.69, 0.86618705040, 0.22826086960, 0.03741007194), 75));
            payloadMap.put("f21", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.655, 0.89750000000, 0.10, 0.03741007194), 75));
            payloadMap.put("f22", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.79, 0.89750000000, 0.12, 0.03750000000), 75));
            payloadMap.put("f23", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadFrontImage, 0.80, 0.89750000000, 0.18, 0.03750000000), 75));
            payloadMap.put("f24", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage,  0.28, 0.59, 0.42, 0.04), 75));
            payloadMap.put("f25", BitmapUtils.encodeBitmap(BitmapUtils.cropRegion(MyKadBackImage,  0.28, 0.63, 0.42, 0.04), 75));

            // Progress reaches 50 once the crops are encoded. submitScanData moves it to 75 and
            // then 100.
            ImageCache.setProgress(50);

            payloadMap.put("front_img", resultJson.optString("refFrontID"));
            payloadMap.put("back_img", resultJson.optString("refBackID"));
            // Each ocr flag is the string "True" when the matching cardResult field is non-empty
            // and "False" otherwise, which gives the server a summary of which fields were read.
            payloadMap.put("ocr1", cardResult.mFrontName.isEmpty() ? "False" : "True");
            payloadMap.put("ocr2", cardResult.mDocumentNumber.isEmpty() ? "False" : "True");
            payloadMap.put("ocr3", cardResult.mAddress.isEmpty() ? "False" : "True");
            payloadMap.put("ocr4", cardResult.mReligion.isEmpty() ? "False" : "True");
            payloadMap.put("ocr5", cardResult.mCitizenship.isEmpty() ? "False" : "True");
            payloadMap.put("ocr6", cardResult.mGender.isEmpty() ? "False" : "True");
            payloadMap.put("ocr7", cardResult.mBackDocumentNumber.isEmpty() ? "False" : "True");

            // Face detection is run again on the stored front image, and only whether it found a
            // face is sent.
            payloadMap.put("fd", faceDetector.cropFace((Bitmap) resultJson.opt("idFrontImage")) != null ? "True" : "False");
            // Glare values for front and back are sent as decimal strings produced by
            // Float.toString.
            payloadMap.put("rbg1", Float.toString(BitmapUtils.measureGlare((Bitmap) resultJson.opt("idFrontImage"))));
            payloadMap.put("rbg2", Float.toString(BitmapUtils.measureGlare((Bitmap) resultJson.opt("idBackImage"))));

            com.google.gson.Gson gson = new com.google.gson.Gson();

            // The hologram id and score lists are passed through Gson.toJson
            // before being added to the payload.
            payloadMap.put("hologramImageID", gson.toJson(hologramIds));
            payloadMap.put("hologram_score", gson.toJson(hologramScores));
        }

        submitScanData(activity, payloadMap);
    }

    /**
     * Step of the upload chain after the face upload. It uploads the back image if one exists,
     * then the uncropped back, and then either the face check or completeScan.
     */
    private void uploadBackImage(final Activity activity) {

        // Front-only scans skip every back upload. ProcessingDialog.stop is still called here to
        // close the start made before the previous upload.
        if (resultJson.opt("idBackImage") == null) {

            ProcessingDialog.stop();

            if (cardConfig.isCheckFaceComparable()) {
                compareFacePhoto(activity);
            } else {
                completeScan(activity);
            }
        } else {

            ValvanoImage data = new ValvanoImage();
            data.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
            // Encoded with the high-resolution flag like the front image. The face and uncropped
            // images use the two-argument form instead.
            data.fileString = BitmapUtils.encodeBitmap((Bitmap) resultJson.opt("idBackImage"), AppConfig.imageQuality, cardConfig.isHighRes());
            data.fileType = 2;
            data.onBoardingID = AppConfig.onBoardingId;

            ProcessingDialog.start(activity);

            ScannerApiClient.create(activity).createImage(data, new ApiCallback() {
                @Override
                public void onError(String message) {

                    ProcessingDialog.stop();

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    String output = "Back ID";
                    finishWithError(activity, String.format("306-Unable to upload %s Image to server for processing.", output) + "\n" + result[0]);
                }

                @Override
                public void onSuccess(String input1, String input2) {

                    ProcessingDialog.stop();

                    try {
                        // A JSONException on put is ignored, so a failed store only leaves
                        // refBackID missing. Later readers see an empty string through optString.
                        resultJson.put("refBackID", input1);
                    } catch (JSONException ignored) {

                    }

                    uploadUncropBackImage(activity);
                }
            });
        }
    }

    private void uploadUncropBackImage(final Activity activity) {
        // Types 6, 7, 8 and 9 have no uncropped back image, so their chain goes straight to the
        // face check or completeScan.
        if (cardConfig.getScanType() == 6 || cardConfig.getScanType() == 7 || cardConfig.getScanType() == 8 || cardConfig.getScanType() == 9) {
            if (cardConfig.isCheckFaceComparable()) {
                compareFacePhoto(activity);
            } else {
                completeScan(activity);
            }
        } else {
            ValvanoImage data = new ValvanoImage();
            data.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
            data.fileString = BitmapUtils.encodeBitmap((Bitmap) resultJson.opt("idUncropBackImage"), AppConfig.imageQuality);
            // File type 16 marks the uncropped back, alongside 2 for the back, 3 for the face, 15
            // for the uncropped front and 1 or 12 for the front.
            data.fileType = 16;
            data.onBoardingID = AppConfig.onBoardingId;

            ProcessingDialog.start(activity);

            ScannerApiClient.create(activity).createImage(data, new ApiCallback() {
                @Override
                public void onError(String message) {

                    ProcessingDialog.stop();

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    String output = "Uncrop Back ID";
                    finishWithError(activity, String.format("306-Unable to upload %s Image to server for processing.", output) + "\n" + result[0]);
                }

                @Override
                public void onSuccess(String input1, String input2) {

                    ProcessingDialog.stop();

                    try {
                        resultJson.put("refUncropBackID", input1);
                    } catch (JSONException ignored) {

                    }

                    // The chain ends here for card types with an uncropped back. Whether the face
                    // comparison runs depends only on the config flag.
                    if (cardConfig.isCheckFaceComparable()) {
                        compareFacePhoto(activity);
                    } else {
                        completeScan(activity);
                    }
                }
            });
        }
    }

    /**
     * Uploads the face image and then continues with uploadBackImage. An empty encoding skips the
     * upload without raising an error.
     */
    private void uploadFaceImage(final Activity activity) {

        ValvanoImage data = new ValvanoImage();
        data.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        data.fileType = 3;
        data.onBoardingID = AppConfig.onBoardingId;

        // optString on a stored Bitmap returns its string form, so a non-empty result only means
        // the key is present. The structured face image is preferred over the plain one.
        if (!resultJson.optString("idFaceStructImage").isEmpty()) {
            data.fileString = BitmapUtils.encodeBitmap((Bitmap) resultJson.opt("idFaceStructImage"), AppConfig.imageQuality);
        } else if (!resultJson.optString("idFaceImage").isEmpty()) {
            data.fileString = BitmapUtils.encodeBitmap((Bitmap) resultJson.opt("idFaceImage"), AppConfig.imageQuality);
        }

        if (data.fileString.isEmpty()) {
            uploadBackImage(activity);
        } else {

            ProcessingDialog.start(activity);

            ScannerApiClient.create(activity).createImage(data, new ApiCallback() {
                @Override
                public void onError(String message) {

                    ProcessingDialog.stop();

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    String output = "Face ID";
                    finishWithError(activity, String.format("306-Unable to upload %s Image to server for processing.", output) + "\n" + result[0]);
                }

                @Override
                public void onSuccess(String input1, String input2) {

                    ProcessingDialog.stop();

                    try {
                        resultJson.put("refFace", input1);
                    } catch (JSONException ignored) {

                    }

                    uploadBackImage(activity);
                }
            });
        }
    }

    /**
     * Second step of the upload chain after the front image. For types with an uncropped front it
     * uploads that image, and then uploadFaceImage runs.
     */
    private void uploadUncropFrontImage(final Activity activity) {
        // Types 6, 7, 8 and 9 store no uncropped front image, so this step is skipped for them.
        if (cardConfig.getScanType() == 6 || cardConfig.getScanType() == 7 || cardConfig.getScanType() == 8 || cardConfig.getScanType() == 9) {
            uploadFaceImage(activity);
        } else {
            ValvanoImage data = new ValvanoImage();
            data.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
            data.fileType = 15;
            data.onBoardingID = AppConfig.onBoardingId;

            data.fileString = BitmapUtils.encodeBitmap((Bitmap) resultJson.opt("idUncropFrontImage"), AppConfig.imageQuality);

            // For the other types the uncropped front is required. An empty encoding stops the
            // chain with a 307 error instead of continuing.
            if (data.fileString.isEmpty()) {
                String output = "Uncrop Front";
                finishWithError(activity, String.format("307-%s Image was not captured correctly. Please try again.", output));
            } else {

                ProcessingDialog.start(activity);

                ScannerApiClient.create(activity).createImage(data, new ApiCallback() {
                    @Override
                    public void onError(String message) {

                        ProcessingDialog.stop();

                        String[] result = message.split("\\|");
                        int length = result.length > 1 ? 1 : 0;

                        if (length == 1) {
                            debugLog = String.format("%s\n%s", debugLog, result[1]);
                        }

                        String output = "Uncrop Front ID";
                        finishWithError(activity, String.format("306-Unable to upload %s Image to server for processing.", output) + "\n" + result[0]);
                    }

                    @Override
                    public void onSuccess(String input1, String input2) {

                        ProcessingDialog.stop();

                        try {
                            resultJson.put("refUncropFrontID", input1);
                        } catch (JSONException ignored) {

                        }

                        uploadFaceImage(activity);
                    }
                });
            }
        }
    }

    /**
     * Asks the server to check the uploaded face image. A negative status does not end the scan;
     * it records 4103 and still lets completeScan save and report.
     */
    private void compareFacePhoto(final Activity activity) {
        LoadingDialog.show(activity);

        ScannerApiClient.create(activity).faceCheck(resultJson.optString("refFace"), resultJson.optString("refFrontID"), 0, new ApiCallback() {
            @Override
            public void onSuccess(boolean status, double score, String result) {

                LoadingDialog.dismiss();

                if (!status) {
                    // This overwrites any earlier errorMessage, unlike most other writers, which
                    // only fill an empty one.
                    errorMessage = "4103-ID Card's Photo image is not clear.";
                }

                completeScan(activity);
            }

            @Override
            public void onError(String message) {

                LoadingDialog.dismiss();

                String output = "ID Card's Photo Image";
                finishWithError(activity, String.format("4106-Unable to compare %s.", output) + "\n" + message);
            }
        });
    }

    /**
     * Handles one captured hologram frame. It uploads the frame for scoring, updates the overlay
     * progress, and either asks for more frames, moves on, or ends the hologram step with a save
     * through commitResult.
     */
    private void processHologram(final Activity activity) {

        Log.w("ScannerProcessor", "processHologramBitmap is running");

        // A separate result object holds the hologram pass's own OCR. Its document number and name
        // are copied into cardResult so later steps can compare against them.
        final XCardResult hologramResult = new XCardResult();

        int hologramType = cardConfig.getScanType();

        Bitmap bitmap = null, hologramBitmap = null;

        if (hologramType == 1) {
            MyKadConfig config = (MyKadConfig) cardConfig;

            // With the default config both the frame from the grabber and the recognizer's image
            // are read. The template branch below sets only hologramBitmap.
            if (config.isScanDefaultConfig()) {

                SuccessFrameGrabberRecognizer sfgRecognizer = (SuccessFrameGrabberRecognizer) recognizer;
                BlinkIdRecognizer.Result bidRecognizer = (BlinkIdRecognizer.Result) ((Recognizer.Result) sfgRecognizer.getWrappedRecognizer().getResult()).clone();

                appendDebugLog("processHologramBitmap: BlinkIdRecognizerResult with State " + bidRecognizer.getResultState());

                MyKadTemplate.fillFromBlinkId(hologramResult, bidRecognizer);

                cardResult.mDocumentNumber = hologramResult.mDocumentNumber;
                cardResult.setFrontName(hologramResult.mFrontName);

                if (sfgRecognizer.getResult().getSuccessFrame() != null) {
                    bitmap = sfgRecognizer.getResult().getSuccessFrame().convertToBitmap();
                }

                if (bidRecognizer.getFullDocumentImage() != null) {
                    hologramBitmap = bidRecognizer.getFullDocumentImage().convertToBitmap();
                }
            } else {
                Entity mKad = ((MyKadTemplate) recognizerWrapper).getFullFrameProcessor();

                if (((ImageReturnProcessor.Result) mKad.getResult()).getRawImage() != null) {
                    hologramBitmap = ((ImageReturnProcessor.Result) mKad.getResult()).getRawImage().convertToBitmap();
                }
            }
        }

        // A frame is uploaded only when both images exist and the frame budget is positive.
        // Otherwise scanning simply resumes for another frame, which also happens for non-MyKad
        // scan types.
        if (hologramBitmap != null && bitmap != null && remainingFrames > 0) {

            // When saving is enabled, the rotated frame is also uploaded as file type 11 from a
            // task posted to the main looper. Its errors are only logged and never affect the
            // scan.
            if (AppConfig.collectImage) {
                final Bitmap finalBitmap2 = BitmapUtils.rotate(bitmap, 90f);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        ValvanoImage data = new ValvanoImage();
                        data.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
                        data.fileType = 11;
                        data.onBoardingID = AppConfig.onBoardingId;

                        data.fileString = BitmapUtils.encodeBitmap(finalBitmap2, AppConfig.hologramImageQuality);

                        ScannerApiClient.create(activity).createImage(data, new ApiCallback() {
                            @Override
                            public void onError(String message) {
                                Log.e("ScannerProcessor", "processHologramBitmap: Create Image -> " + message);
                            }
                        });
                    }
                });
            }

            // The start time is stored in a field, so if uploads overlapped the measured duration
            // would refer to the latest start.
            startTime = System.currentTimeMillis();

            ScannerApiClient.create(activity).uploadHologram(hologramBitmap, hologramResult, cardConfig, isFirstPass, new ApiCallback() {
                @Override
                public void onSuccess(String hologramId, HologramScore score, boolean isReject) {

                    processingTimes.add(System.currentTimeMillis() - startTime);
                    isFirstPass = false;

                    // A rejected frame ends the session with 4102 only for scan type 1 with
                    // rejectOldIC set. Otherwise restartScan marks the hologram step done and
                    // moves on.
                    if (isReject) {

                        if (cardConfig.getScanType() == 1) {
                            MyKadConfig config = (MyKadConfig) cardConfig;

                            if (config != null && config.isRejectOldIC()) {
                                String output = "MyKad Version Checks show high probability of Old MyKad being detected.";
                                finishWithError(activity, "4102-" + output);
                                return;
                            }
                        }

                        restartScan();
                    } else {
                        // Empty hologram ids are not kept, but the frame still counts toward
                        // frameCount.
                        if (!hologramId.isEmpty()) {
                            hologramIds.add(hologramId);
                        }

                        frameCount += 1;

                        if (score != null) {
                            hologramScores.add(score);
                            // The server's percentage is shown capped at 1, and only when it
                            // exceeds labelPercent, which this branch never updates.
                            if (score.labelOverallPercent > labelPercent) {
                                overlay.onHologramProgress(score.labelOverallPercent > 1 ? 1 : score.labelOverallPercent);
                            }

                            if (score.labelLongICPass) {
                                overlay.onHologramICCheckPassed();
                            }

                            if (score.labelNamePass) {
                                overlay.onHologramNameCheckPassed();
                            }

                            if (score.labelGhostPass) {
                                overlay.onHologramGhostCheckPassed();
                            }

                            // An overall pass ticks all three indicators at once, even if the
                            // individual pass flags were false.
                            if (score.labelOverallPass) {
                                overlay.onHologramICCheckPassed();
                                overlay.onHologramNameCheckPassed();
                                overlay.onHologramGhostCheckPassed();
                            }
                        } else {
                            // Without a score the progress is simulated. For frameCount 3 it lies
                            // between 0.45 and 0.499, and the display is capped at 0.75, reached
                            // from frame 5 onwards.
                            double percent = (frameCount * 0.15) + (new Random().nextInt(50) / 1000d);
                            if (percent > labelPercent) {
                                labelPercent = percent;
                            }

                            overlay.onHologramProgress(Math.min(labelPercent, 0.75));
                        }

                        // Only a score with an overall pass finishes the hologram step. scanStage
                        // is set to 1 first because commitResult saves only at that stage.
                        if (score != null && score.labelOverallPass) {

                            overlay.onHologramProgress(1.0);
                            scanStage = 1;

                            commitResult(activity);
                        } else {

                            overlay.onResumeScanning(true);
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    LoadingDialogHelper.dismiss();

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    // scanStage is set to 1 before the known codes call completeScan, so the
                    // partial result is still saved when server validation is on.
                    scanStage = 1;
                    String output;
                    // Codes 406, 418 and 420 are matched by their full text inside the user part.
                    // They end the scan through completeScan with the hologram name copied in,
                    // while any other error ends it with 4101.
                    if (result[0].contains("406-Hologram Server have detected possible different MyKad submitted for this Session.")) {
                        output = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
                        errorMessage = output;
                        cardResult.setFrontName(hologramResult.mFrontName);
                        completeScan(activity);
                    } else if (result[0].contains("418-Scanner report high probability of tampered MyKad being detected.")) {
                        output = "418-Scanner report high probability of tampered MyKad being detected.";
                        errorMessage = output;
                        cardResult.setFrontName(hologramResult.mFrontName);
                        completeScan(activity);
                    } else if (result[0].contains("420-Scanner report high probability of labelled MyKad being detected.")) {
                        output = "420-Scanner report high probability of labelled MyKad being detected.";
                        errorMessage = output;
                        cardResult.setFrontName(hologramResult.mFrontName);
                        completeScan(activity);
                    } else {
                        output = "Error Processing Hologram Image.";
                        finishWithError(activity, "4101-" + output + "\n" + result[0]);
                    }
                }
            });
        } else {

            overlay.onResumeScanning(true);
        }
    }

    /**
     * Checks the card version from the front image, used in scan mode 2 when reject or warn for
     * old cards is set. Depending on those flags, a flagged version ends the scan or is recorded
     * as a warning, and otherwise the step is marked done and processNextStep continues.
     */
    private void processMyKadVersion(final Activity activity) {

        Log.w("ScannerProcessor", "processMyKadVersion is running");

        Bitmap bitmap = null;

        if (cardConfig.isScanDefaultConfig()) {

            SuccessFrameGrabberRecognizer sfgRecognizer = (SuccessFrameGrabberRecognizer) recognizer;
            BlinkIdCombinedRecognizer.Result myKadResult = (BlinkIdCombinedRecognizer.Result) ((Recognizer.Result) sfgRecognizer.getWrappedRecognizer().getResult()).clone();

            appendDebugLog("processMyKadVersion: BlinkIdCombinedRecognizerResult with State " + myKadResult.getResultState());

            // The default-config image is used only when the classification matches the expected
            // document and country. Otherwise bitmap stays null and scanning resumes.
            if (myKadResult.getClassInfo().getType() == Type.MyKad && myKadResult.getClassInfo().getCountry() == Country.MALAYSIA && myKadResult.getFullDocumentFrontImage() != null) {
                bitmap = myKadResult.getFullDocumentFrontImage().convertToBitmap();
            }

        } else {

            Entity mKad = ((MyKadTemplate) recognizerWrapper).getFullFrameProcessor();

            if (((ImageReturnProcessor.Result) mKad.getResult()).getRawImage() != null) {
                bitmap = ((ImageReturnProcessor.Result) mKad.getResult()).getRawImage().convertToBitmap();
            }
        }

        if (bitmap != null) {

            ProcessingDialog.start(activity);

            ScannerApiClient.create(activity).checkHologramVersion(bitmap, cardConfig.isHighRes(), new ApiCallback() {
                @Override
                public void onSuccess(int version) {

                    ProcessingDialog.stop();

                    MyKadConfig config = (MyKadConfig) cardConfig;

                    if (config.isRejectOldIC() || config.isWarnOldIC()) {
                        String output = "";
                        // Versions 1, 3, 4 and 5 map to the 4102, 4107, 4108 and 4109 messages.
                        // Any other version leaves output empty.
                        switch (version) {
                            case 1:
                                output = "MyKad Version Checks show high probability of Old MyKad being detected.";
                                output = "4102-" + output;
                                break;
                            case 3:
                                output = "MyKad Version Checks show high probability of MyPOCA being detected.";
                                output = "4107-" + output;
                                break;
                            case 4:
                                output = "MyKad Version Checks show high probability of MyPR being detected.";
                                output = "4108-" + output;
                                break;
                            case 5:
                                output = "MyKad Version Checks show high probability of MyKas being detected.";
                                output = "4109-" + output;
                                break;
                        }

                        // With only reject set, a non-empty output ends the flow here through
                        // finishWithMessage. With warn set, a non-empty output becomes
                        // errorMessage and scanning continues.
                        if (!output.isEmpty() && !config.isWarnOldIC()) {
                            finishWithMessage(activity, output);
                            return;
                        } else if (!output.isEmpty()) {
                            errorMessage = output;
                        }
                    }

                    // Sharing hologramDone with the hologram step means processNextStep will not
                    // run the version check again for this card.
                    hologramDone = true;
                    processNextStep(activity);
                }

                @Override
                public void onError(String message) {

                    ProcessingDialog.stop();

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    String output = "MyKad Version Check";
                    finishWithError(activity, "412-Error Processing " + output + ".\n" + result[0]);
                }
            });
        } else {

            overlay.onResumeScanning(true);
        }
    }

    /**
     * Saves the hologram-stage result and then moves to the next recognizer. It does nothing
     * unless scanStage is 1.
     */
    private void commitResult(final Activity activity) {
        if (scanStage == 1) {
            LoadingDialog.show(activity);

            // No resultJson is sent and the hologram check flag is forced true, because this save
            // carries only the hologram pass data.
            ScannerApiClient.create(activity).saveCardData(cardResult, (JSONObject) null, cardConfig, AppConfig.onBoardingId, true, new ApiCallback() {
                @Override
                public void onSuccess(String resultId, int code, JSONObject object) {

                    LoadingDialog.dismiss();
                    scanStage = 2;
                    AppConfig.refId = resultId;
                    AppConfig.resultCommitted = true;

                    // The next step is started 500 ms later on the main looper. It repeats the
                    // same sequence as restartScan: mark the hologram done, rebuild the
                    // recognizer, update the overlay and resume.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hologramDone = true;
                            setupFrontRecognizer();
                            overlay.onHologramScanned();
                            overlay.onReconfigureRecognizers();
                            overlay.onResumeScanning(true);
                        }
                    }, 500);
                }

                @Override
                public void onError(String message) {

                    LoadingDialog.dismiss();
                    scanStage = 2;

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    finishWithError(activity, "311-Unable to commit Scanner Result to Server.\n" + result[0]);
                }
            });
        }
    }

    /**
     * Entry point of a session. It records the session counter, starts building the face detector
     * in the background, and then either launches the scanner directly or first gets an access
     * token for a non-default billing domain.
     */
    @Override
    public void start2(int count, final Activity activity, final Class cls) {

        scanCounter = count;
        // A count above zero makes the next hologram upload report a first pass, while 0 or a
        // negative count reports false.
        isFirstPass = count > 0 ? true : false;

        // faceDetector becomes available only when this thread finishes, so early code must allow
        // for it being null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                faceDetector = new FaceImageProcessor(activity);
            }
        }).start();

        // Same domain fallback and scheme- and case-insensitive comparison as
        // processLandmarkResult. Only the default domain skips the access-token request.
        String domain = AppConfig.getInstance(activity).getString("valvano_local_billing_domain").isEmpty() ? EncryptionConfig.baseUrl : AppConfig.getInstance(activity).getString("valvano_local_billing_domain");

        LoadingDialog.show(activity);

        if (domain.replace("https", "http").equalsIgnoreCase(EncryptionConfig.baseUrl.replace("https", "http"))) {
            LoadingDialog.dismiss();
            startScanner(activity, cls);
        } else {
            // RecordTransactionCallback receives what it needs to call startScanner later: this
            // processor, the activity, the domain and the class to launch.
            ScannerApiClient.create(activity).getAccessToken(AppConfig.getInstance(activity).getString("valvano_local_api_key"), domain, new RecordTransactionCallback(this, activity, domain, cls));
        }
    }

    /**
     * Clears the session identity and the committed flag and resets the stored counter to 0.
     * Deployment mode also sends debug, landmark and meta data before the final success signal.
     */
    @Override
    public void finishSession(Activity activity) {
        AppConfig.onBoardingId = "";
        AppConfig.resultCommitted = false;
        AppConfig.getInstance(activity).put("valvano_local_counter", 0);

        if (AppConfig.deploymentMode) {
            if (debugCallback != null) {
                debugCallback.debugInformation(bitmap, debugLog);
            }
            scannerCallback.scanLandmarkInformation(landmarkJson);
            scannerCallback.scanMetaResults(resultJson);
        }

        // Always reports success with an empty message, whatever errorMessage holds.
        scannerCallback.scanCompleteDeployment(true, "");
    }

    @Override
    public void setOverlay(ScanOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * Starts the upload chain with the front image: front, uncropped front, face, back, uncropped
     * back, then face check or completeScan. Each step runs from the previous step's success
     * callback, and any failure ends the chain with a 306 or 307 error.
     */
    @Override
    public void submitFrontImage(String onBoardingID, final Activity activity, final ValvanoWhitelabelCallback callback) {
        AppConfig.onBoardingId = onBoardingID;
        whitelabelCallback = callback;

        ProcessingDialog.stop();

        ValvanoImage data = new ValvanoImage();
        data.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        // Scan type 0, the passport config, is uploaded as file type 12. All other types use 1.
        data.fileType = cardConfig.getScanType() == 0 ? 12 : 1;
        data.onBoardingID = AppConfig.onBoardingId;

        // A structured front image takes precedence over the plain captured front. The optString
        // check only tests whether the key is present.
        if (!resultJson.optString("idFrontStructImage").isEmpty()) {
            data.fileString = BitmapUtils.encodeBitmap((Bitmap) resultJson.opt("idFrontStructImage"), AppConfig.imageQuality, cardConfig.isHighRes());
        } else if (!resultJson.optString("idFrontImage").isEmpty()) {
            data.fileString = BitmapUtils.encodeBitmap((Bitmap) resultJson.opt("idFrontImage"), AppConfig.imageQuality, cardConfig.isHighRes());
        }

        // A front that encodes to an empty string stops the session with 307 before any network
        // call.
        if (data.fileString.isEmpty()) {
            String output = "Front";
            finishWithError(activity, String.format("307-%s Image was not captured correctly. Please try again.", output));
        } else {

            ProcessingDialog.start(activity);

            ScannerApiClient.create(activity).createImage(data, new ApiCallback() {
                @Override
                public void onError(String message) {

                    ProcessingDialog.stop();

                    String[] result = message.split("\\|");
                    int length = result.length > 1 ? 1 : 0;

                    if (length == 1) {
                        debugLog = String.format("%s\n%s", debugLog, result[1]);
                    }

                    String output = "Front ID";
                    finishWithError(activity, String.format("306-Unable to upload %s Image to server for processing.", output) + "\n" + result[0]);
                }

                @Override
                public void onSuccess(String input1, String input2) {

                    ProcessingDialog.stop();

                    try {
                        resultJson.put("refFrontID", input1);
                    } catch (JSONException ignored) {

                    }

                    uploadUncropFrontImage(activity);
                }
            });
        }
    }

    /**
     * Restores state when a new processor takes over a session. Existing data wins over the
     * arguments: resultJson is replaced only while empty, cardResult only while its document type
     * is empty, and cardConfig only when a non-null config is given. The callback is always
     * replaced.
     */
    @Override
    public void restoreState(JSONObject state, XCardResult cardResult, CardConfig cardConfig, ValvanoScannerCallback callback) {

        this.resultJson = resultJson.length() == 0 ? state : resultJson;

        this.cardResult = this.cardResult.mDocumentType.isEmpty() ? cardResult : this.cardResult;

        this.cardConfig = cardConfig == null ? this.cardConfig : cardConfig;

        this.scannerCallback = callback;
    }

    @Override
    public CardConfig getCardConfig() {
        return cardConfig;
    }

    /**
     * Decides whether landmark analysis runs before billing. When it does not,
     * processLandmarkResult goes straight to the document-number check and the transaction.
     */
    @Override
    public void continueAfterLandmark(final Activity activity) {

        // Landmark checks need every condition here: the config flag, front-and-back scanning, the
        // stored landmark status being true, and a successful back upload that left a refBackID.
        boolean checkLandmark = cardConfig.isCheckLandmark() && cardConfig.isScanFrontBack() && AppConfig.getInstance(activity).getBoolean("valvano_landmark_status") && !resultJson.optString("refBackID").isEmpty();

        if (!checkLandmark) {

            processLandmarkResult(activity);
        } else {

            // ImageCache is initialised before collectScanData, because that method and
            // submitScanData report progress through it.
            ImageCache.showProgress(activity);

            collectScanData(activity);
        }
    }

    @Override
    public Recognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Called once capture is over. With a front captured it starts the upload chain. Without one
     * it fills temporary values and ends through completeScan with a 4104 or 413 message.
     */
    @Override
    public void handleScanFinished(Activity activity) {

        appendDebugLog(String.format("Last Processing Status: %s", describeRecognizer(recognizer)));

        if (frontDone) {

            // Missing the back in a front-and-back scan is only a warning here. The 415 message is
            // still submitted with the front data.
            if (!backDone && cardConfig.isScanFrontBack()) {
                errorMessage = "415-Scanner unable to detect the correct structure in the back ID Card.";
            }

            submitFrontImage(AppConfig.onBoardingId, activity, whitelabelCallback);
        } else {
            cardResult.filledWithTempValues();
            // 4104 is used while the hologram check was required and never passed, and 413
            // otherwise.
            errorMessage = cardConfig.isCheckHologram() && !hologramDone ? "4104-App side decided to close the scanner for fail reason." : "413-Scanner unable to OCR ID Card for processing.";
            completeScan(activity);
        }
    }

    /**
     * Picks one guide by the same priority processNextStep uses: hologram, font size, front, then
     * back. Nothing is shown once every step is done or no overlay is set yet.
     */
    @Override
    public void updateOverlay() {
        if (overlay != null) {
            if (cardConfig.isCheckHologram() && !hologramDone) {
                overlay.onStartScanHologram();
            } else if (cardConfig.isCheckFontSize() && !fontSizeDone) {
                overlay.onStartScanFontSize();
            } else if (!frontDone) {
                overlay.onStartScanFront();
            } else if (!backDone) {
                overlay.onStartScanBack();
            }
        }
    }

    /**
     * Advances the step machine after a capture. The order is hologram, card-version check, font
     * size, front, then back, and each branch either returns while waiting for another capture or
     * falls through to handleScanFinished.
     */
    @Override
    public void processNextStep(Activity activity) {
        // hologramPassed is true while the hologram step is still pending. If hologram scoring is
        // disabled in the stored status, restartScan skips the step by marking it done.
        boolean hologramPassed = !hologramDone && cardConfig.isCheckHologram();
        if (hologramPassed) {
            boolean hologramEnable = AppConfig.getInstance(activity).getBoolean("valvano_hologram_status");
            if (hologramEnable) {
                processHologram(activity);
            } else {
                restartScan();
            }
        } else {
            // The version check runs only in scan mode 2 for scan type 1, and only before
            // hologramDone is set. processMyKadVersion sets that flag on success, so the check
            // runs at most once.
            boolean myKadVersionPassed = !hologramDone && EncryptionConfig.apiVersion == 2 && cardConfig.getScanType() == 1;
            if (myKadVersionPassed) {
                MyKadConfig config = (MyKadConfig) cardConfig;
                if (config.isRejectOldIC() || config.isWarnOldIC()) {
                    processMyKadVersion(activity);
                    return;
                }
            }
            boolean isEnableFontSize = !fontSizeDone && cardConfig.isCheckFontSize();

            if (isEnableFontSize) {
                onFontSizeChecked();
            } else {
                boolean validFront;
                // frontDone is set before reading so that updateOverlay and setupFrontRecognizer
                // see the front as taken. It is cleared again if the result or image is missing.
                if (!frontDone && !backDone) {
                    frontDone = true;

                    // Get the valid Front result
                    if (cardConfig.isScanDefaultConfig()) {
                        validFront = getDefaultFrontRecognizerResult(activity);
                    } else {
                        validFront = getCustomFrontResult(activity);
                    }

                    Bitmap frontBitmap = (Bitmap) resultJson.opt("idFrontImage");

                    // Both a valid result and a stored front image are needed. Otherwise the
                    // recognizer is reloaded and scanning resumes on the same step.
                    if (!validFront || frontBitmap == null) {
                        frontDone = false;
                        overlay.onReconfigureRecognizers();
                        overlay.onResumeScanning(true);
                        return;
                    }

                    overlay.onFrontScanned(frontBitmap);

                    // A front-and-back scan switches to the back recognizer and resumes.
                    // resumeScanning(false) here, unlike the true used for front retries, goes
                    // with the side change.
                    if (!backDone && cardConfig.isScanFrontBack()) {
                        setupRecognizer();
                        overlay.onReconfigureRecognizers();
                        overlay.onResumeScanning(false);
                        return;
                    }
                } else if (frontDone && !backDone && cardConfig.isScanFrontBack()) {
                    // Same pattern as the front: the flag is set, then cleared when either the
                    // result or the back image is missing, and the back recognizer is rebuilt for
                    // another try.
                    backDone = true;

                    boolean validBack;
                    if (cardConfig.isScanDefaultConfig()) {
                        validBack = getDefaultBackRecognizerResult(activity);
                    } else {
                        validBack = getCustomBackResult(activity);
                    }

                    Bitmap backBitmap = (Bitmap) resultJson.opt("idBackImage");

                    if (!validBack || backBitmap == null) {

                        backDone = false;
                        setupRecognizer();
                        overlay.onReconfigureRecognizers();
                        overlay.onResumeScanning(false);
                        return;

                    }

                    overlay.onBackScanned(backBitmap);
                }

                // Reached after the last required side, or straight away when both sides are
                // already done. Setting stage 1 lets completeScan save the result when server
                // validation is on.
                scanStage = 1;
                handleScanFinished(activity);
            }
        }
    }

    /**
     * Completes the font-size step: it marks it done, rebuilds the front recognizer for the next
     * step, and reloads and resumes the scanner. It also closes any loading dialog and temp-file
     * tracking still open.
     */
    private void onFontSizeChecked() {
        LoadingDialog.dismiss();
        ProcessingDialog.stop();
        fontSizeDone = true;
        setupFrontRecognizer();
        overlay.onFontSizeScanned();
        overlay.onReconfigureRecognizers();
        overlay.onResumeScanning(true);
    }


    /**
     * Skips or finishes the hologram step by marking it done and rebuilding the recognizer. It is
     * used when hologram scoring is disabled or a frame is rejected without ending the session.
     */
    public void restartScan() {
        hologramDone = true;
        setupFrontRecognizer();
        overlay.onHologramScanned();
        overlay.onReconfigureRecognizers();
        overlay.onResumeScanning(true);
    }

    /**
     * Lets the caller set the stage directly. Only a value of 1 makes completeScan and
     * commitResult perform their server save.
     */
    @Override
    public void setScanStage(int i) {
        scanStage = i;
    }
}
