/*
 * Runs a card scan that includes a hologram check. setupRecognizer picks a recognizer from the
 * CardConfig, and the host reads it with getRecognizer. After a capture, startHologramProcessing
 * crops the frame and uploads it. Each upload response is merged into resultJson and moves the
 * ProgressIndicator. A passing score sets stage to 1 and calls completeScan, which saves to the
 * server and then hands resultJson and a payload built from cardResult to the
 * ValvanoScannerV2Callback. Upload or save errors go through failScan instead.
 * setProgressIndicator must be called before the first response, since the response handlers use
 * progressIndicator without a null check.
 */
package app.scanner2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.util.Log;

import com.microblink.entities.Entity;
import com.microblink.entities.processors.imageReturn.ImageReturnProcessor;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.AnonymizationMode;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.ValvanoSDK;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiCallback;
import app.lorvilor.BaseCardMapper;
import app.lorvilor.MyKadTemplate;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import dialog.LoadingDialog;
import dialog.LoadingDialogHelper;
import image.BitmapUtils;
import ui.ProgressIndicator;

public class HologramProcessor2 extends ScanProcessorBase {
    private final CardConfig config;
    private final ValvanoScannerV2Callback resultCallback;

    /**
     * Holds 0 after initDefaults, 1 once the hologram passes or its upload fails, and 2 after a
     * failed save. completeScan saves to the server only when it is 1.
     */
    private int stage;

    /**
     * Collects the indicator flags. initDefaults seeds every key, upload responses are merged over
     * them, and onTimeout or onCloseByUser flip their flags before the object is reported.
     */
    private JSONObject resultJson;
    /**
     * Card data that buildResultPayload serializes. It starts from initWithTempValue and receives
     * the document number and front name from the default-config BlinkID result.
     */
    private XCardResult cardResult;
    /**
     * Set only in the non-default branch of setupRecognizer. processHologramBitmap casts it back
     * to MyKadTemplate to reach its full-frame processor.
     */
    private BaseCardMapper scanSession;

    private ProgressIndicator progressIndicator;

    private Recognizer recognizer;

    /**
     * Passed to uploadHologramOcr with every upload and cleared by the first response.
     */
    private boolean firstAttempt;
    /**
     * Highest simulated progress so far, used only when a response carries no HologramScore. It
     * keeps the bar from moving backwards between such responses.
     */
    private double bestHologramScore;
    /**
     * Once true, stopIndicator no longer stops the indicator.
     */
    private boolean hologramPassed;
    /**
     * Counts upload responses and drives the simulated progress value.
     */
    private int attemptCount;

    /**
     * initDefaults runs first so resultJson and cardResult exist before any callback. The
     * stopIndicator call inside setupRecognizer does nothing here, because no indicator has been
     * set yet.
     */
    public HologramProcessor2(CardConfig config, ValvanoScannerV2Callback callback) {
        this.config = config;
        this.resultCallback = callback;

        initDefaults();
        setupRecognizer();
    }

    // Accepts only documents of the given card type and, if set, the given country
    private ClassFilter createClassFilter(final Type cardType, final Country countryType) {
        return new ClassFilter() {
            @Override
            public boolean classFilter(ClassInfo classInfo) {
                appendDebugLog("ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);
                Log.d("HologramProcessor", "ClassFilter Result => CardType: " + cardType + " | CountryType: " + countryType);

                boolean v = cardType != null && classInfo.getType() == cardType;
                // Because && binds before ?:, the country is compared only when the card type
                // already matched and a country was given. A null cardType rejects every document.
                return v && countryType != null ? classInfo.getCountry() == countryType : v;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {}
        };
    }

    /**
     * Only scan type 1 yields images. For other types both bitmaps stay null and the method just
     * resumes scanning.
     */
    private void processHologramBitmap(final Activity activity) {
        Log.w("HologramProcessor", "processHologramBitmap is running");

        if(ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("Start Process Hologram Bitmap", activity);
        }

        XCardResult hologramCardResult = new XCardResult();
        Bitmap hologramImage = null;
        Bitmap backHologramImage = null;

        if(config.getScanType() == 1) {
            if(config.isScanDefaultConfig()) {
                // These casts hold only because setupRecognizer wrapped the BlinkID recognizer in
                // a SuccessFrameGrabberRecognizer for this same default config.
                BlinkIdRecognizer.Result blinkIdResult = (BlinkIdRecognizer.Result) ((Recognizer.Result) ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer().getResult()).clone();

                appendDebugLog("processHologramBitmap: BlinkIdRecognizerResult with State " + blinkIdResult.getResultState());

                MyKadTemplate.fillFromBlinkId(hologramCardResult, blinkIdResult);

                cardResult.mDocumentNumber = hologramCardResult.mDocumentNumber;
                cardResult.setFrontName(hologramCardResult.mFrontName);

                backHologramImage = ((SuccessFrameGrabberRecognizer) recognizer).getResult().getSuccessFrame() != null ? ((SuccessFrameGrabberRecognizer) recognizer).getResult().getSuccessFrame().convertToBitmap() : null;
                hologramImage = blinkIdResult.getFullDocumentImage() != null ? blinkIdResult.getFullDocumentImage().convertToBitmap() : null;
            }
            else {
                Entity fullFrameProcResult = ((MyKadTemplate) scanSession).getFullFrameProcessor();
                hologramImage = ((ImageReturnProcessor.Result) fullFrameProcResult.getResult()).getRawImage() != null ? ((ImageReturnProcessor.Result) fullFrameProcResult.getResult()).getRawImage().convertToBitmap() : null;
                backHologramImage = hologramImage;
            }
        }

        // Uploads only when both crops exist. A missing crop falls to the else branch, which
        // resumes scanning so another frame is tried.
        if(hologramImage != null && backHologramImage != null) {

            if(ValvanoSDK.LOG_DETAILS) {
                BitmapUtils.writeLog("Prepare Hologram API Call", activity);
            }

            ScannerApiClient.create(activity).uploadHologramDetail(hologramImage, hologramCardResult, config, firstAttempt, new ApiCallback() {
                @Override
                public void onHologramResult(JSONObject jsonObject, HologramScore hologramScore) {
                    if(ValvanoSDK.LOG_DETAILS) {
                        BitmapUtils.writeLog("Hologram API Call Success Response", activity);
                    }

                    // Cleared on every response, so every later upload sends false. attemptCount
                    // rises before the simulated progress below reads it.
                    firstAttempt = false;
                    attemptCount++;
                    try {
                        resultJson = BitmapUtils.mergeJson(resultJson, jsonObject);
                        // Written after the merge, so the score's own pass flag always overrides
                        // any "HologramPass" the response carried. A missing score counts as
                        // "false".
                        resultJson.put("HologramPass", hologramScore != null && hologramScore.labelOverallPass ? "true" : "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (hologramScore != null) {
                        if (hologramScore.labelOverallPercent > bestHologramScore) {
                            // A percent above 1.0 is clamped, so 1.2 shows as 1.0.
                            progressIndicator.setProgress(hologramScore.labelOverallPercent > 1.0 ? 1.0 : hologramScore.labelOverallPercent);
                        }
                        if (hologramScore.labelOverallPass) {
                            progressIndicator.setProgress(1.0);
                            hologramPassed = true;

                            if (config.isCheckHologram()) {
                                progressIndicator.markComplete();
                            }
                            // stage must be 1 before completeScan so that it saves to the server
                            // before reporting. The return skips resuming the scan.
                            stage = 1;

                            completeScan(activity);
                            return;
                        }
                    } else {
                        // No score returned: advance the progress gradually, capped at 75%
                        double simulatedPercent = (attemptCount * 0.15) + (new Random().nextInt(50) / 1000.0);
                        if (simulatedPercent > bestHologramScore) {
                            bestHologramScore = simulatedPercent;
                        }
                        progressIndicator.setProgress(Math.min(bestHologramScore, 0.75));
                    }

                    // Any response that did not pass resumes capture so the next frame gets
                    // uploaded.
                    progressIndicator.setScanning(true);
                }

                @Override
                public void onFailure(String errorMessage) {
                    LoadingDialogHelper.dismiss();

                    if(ValvanoSDK.LOG_DETAILS) {
                        BitmapUtils.writeLog("Hologram API Call Fail Response", activity);
                    }

                    // The error text is split on bars. The first part goes into the reported
                    // error, and the second part, when present, is appended only to debugLog.
                    String[] errorMessageSplit = errorMessage.split("\\|");

                    if(errorMessageSplit.length > 1) {
                        debugLog = String.format("%s\n%s", debugLog, errorMessageSplit[1]);
                    }

                    stage = 1;

                    failScan(activity, "4101-Error Processing Hologram Image.\n" + errorMessageSplit[0]);
                }
            });
        }
        else {
            if(ValvanoSDK.LOG_DETAILS) {
                BitmapUtils.writeLog("Hologram Resume Capture. Reason: No Image Cropped", activity);
            }

            progressIndicator.setScanning(true);
        }
    }

    private void initDefaults() {
        stage = 0;
        cardResult = XCardResult.initWithTempValue();

        resultJson = new JSONObject();

        firstAttempt = true;

        attemptCount = 0;
        bestHologramScore = 0;
        hologramPassed = false;

        // Every indicator key starts as "NA" or "false", so the reported object has the same keys
        // however far the scan got. stripOcrFields later drops the OCR ones.
        try {
            resultJson.put("HologramPass", "NA");
            resultJson.put("HologramDocumentVersion", "NA");
            resultJson.put("HologramTimeout", "false");
            resultJson.put("HologramMaterial", "NA");
            resultJson.put("HologramLabelCheck", "NA");
            resultJson.put("HologramSwap", "NA");
            resultJson.put("HologramFacialSwap", "NA");
            resultJson.put("HologramCloseByUser", "false");

            resultJson.put("OCRIDNumberFormat", "NA");
            resultJson.put("OCRDocumentCheck", "NA");
            resultJson.put("OCRTimeout", "false");
            resultJson.put("HologramOCRSwap", "NA");
            resultJson.put("HologramOCRFacialSwap", "NA");
            resultJson.put("OCRMaterial", "NA");
            resultJson.put("OCRLabelCheck", "NA");
            resultJson.put("OCRCloseByUser", "false");
            resultJson.put("OCRIDCardBack", "false");
            resultJson.put("OCRIDCardFront", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the OCR keys from resultJson itself and returns that same object, so after the first
     * call those keys are gone for good.
     */
    private JSONObject stripOcrFields() {
        resultJson.remove("OCRIDNumberFormat");
        resultJson.remove("OCRDocumentCheck");
        resultJson.remove("OCRTimeout");
        resultJson.remove("HologramOCRSwap");
        resultJson.remove("HologramOCRFacialSwap");
        resultJson.remove("OCRMaterial");
        resultJson.remove("OCRLabelCheck");
        resultJson.remove("OCRCloseByUser");
        resultJson.remove("OCRIDCardBack");
        resultJson.remove("OCRIDCardFront");
        return resultJson;
    }

    /**
     * Parses cardResult's string form and adds the current ReferenceID and OnBoardingID. If
     * parsing throws, the puts are skipped and an empty object is returned.
     */
    private JSONObject buildResultPayload() {
        JSONObject payload = new JSONObject();
        try {
            if (cardResult != null) {
                payload = new JSONObject(cardResult.toString());
            }
            payload.put("ReferenceID", AppConfig.refId);
            payload.put("OnBoardingID", AppConfig.onBoardingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Leaves recognizer null for any scan type other than 1, and getRecognizer then returns null.
     * The cast below assumes scan type 1 always comes with a MyKadConfig.
     */
    private void setupRecognizer() {
        BlinkIdRecognizer blinkIdRecognizer = new BlinkIdRecognizer();

        stopIndicator();

        if(config.getScanType() == 1) {
            MyKadConfig myKadConfig = (MyKadConfig) config;
            if(myKadConfig.isScanDefaultConfig()) {
                blinkIdRecognizer.a(createClassFilter(Type.MyKad, Country.MALAYSIA));

                blinkIdRecognizer.c(true);
                blinkIdRecognizer.a(myKadConfig.isHighRes() ? 400 : 250);
                blinkIdRecognizer.a(AnonymizationMode.None);

                appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + blinkIdRecognizer.toString());

                // Wrapping lets processHologramBitmap read both the captured success frame and the
                // BlinkID result from one recognizer.
                recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer);

                appendDebugLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + recognizer.toString());
            }
            else {
                MyKadTemplate myKadTemplate = new MyKadTemplate(myKadConfig);
                myKadTemplate.configureRecognition(false, false, false);
                scanSession = myKadTemplate;
                recognizer = myKadTemplate.getDetectorRecognizer();
            }
        }
    }

    public Recognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Lets the host choose the branch completeScan takes: 1 saves to the server first, and any
     * other value reports at once.
     */
    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * The int argument is the session's scan count, handed to the screen as ScanCounter.
     */
    public void openActivity(int packageName1, final Activity activity, final Class targetClass) {
        activity.startActivity(new Intent(activity, targetClass).putExtra("ScanCounter", packageName1));
    }

    public void completeScan(final Activity activity) {
        if (stage == 1) {
            LoadingDialog.show(activity);
            ScannerApiClient.create(activity).saveCardDataWithImages(resultJson, cardResult, config, AppConfig.onBoardingId, true, new ApiCallback() {
                @Override
                public void onResultSaved(String jobId, JSONObject jsonObject, JSONObject resultObject) {
                    LoadingDialog.dismiss();
                    // Set before buildResultPayload runs below, so the payload carries the new job
                    // ID.
                    AppConfig.refId = jobId;
                    AppConfig.resultCommitted = true;
                    progressIndicator.dismiss();
                    if (debugCallback != null) debugCallback.debugInformation(bitmap, debugLog);
                    resultCallback.scanIndicatorResults(stripOcrFields());
                    resultCallback.hologramScanResults(buildResultPayload(), "");
                }

                @Override
                public void onFailure(String error) {
                    LoadingDialog.dismiss();
                    // Set to 2 so that a later completeScan call skips the save and reports
                    // directly.
                    stage = 2;
                    String[] errorSplit = error.split("\\|");
                    if(errorSplit.length > 1) {
                        debugLog = String.format("%s\n%s", debugLog, errorSplit[1]);
                    }
                    failScan(activity, "311-Unable to commit Scanner Result to Server.\n" + errorSplit[0]);
                }
            });
        }
        else {
            // Without a save, the payload carries whatever ReferenceID AppConfig already held.
            progressIndicator.dismiss();
            if (debugCallback != null) debugCallback.debugInformation(bitmap, debugLog);
            resultCallback.scanIndicatorResults(stripOcrFields());
            resultCallback.hologramScanResults(buildResultPayload(), "");
        }
    }


    public void failScan(final Activity activity, final String message) {
        // Posts to the UI thread, whatever thread calls failScan. The callback gets a null payload
        // and the coded message.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (progressIndicator != null) progressIndicator.dismiss();
                if(debugCallback != null) {
                    debugCallback.debugInformation(bitmap, debugLog);
                }
                resultCallback.hologramScanResults(null, message);
            }
        });
    }

    public void setProgressIndicator(ProgressIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;
    }

    public void stopIndicator() {
        if(progressIndicator != null && !hologramPassed) {
            progressIndicator.stop();
        }
    }

    public void startHologramProcessing(final Activity activity) {
        processHologramBitmap(activity);
    }

    public void onCloseByUser() {
        try {
            // Only flags the result and logs the recognizer state; it does not end the scan. The
            // flag shows up in what scanIndicatorResults reports later.
            resultJson.put("HologramCloseByUser", "true");
            appendDebugLog(String.format("Last Processing Status: %s", describeRecognizer(recognizer)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onTimeout() {
        try {
            // Works the same way as onCloseByUser, but sets HologramTimeout.
            resultJson.put("HologramTimeout", "true");
            appendDebugLog(String.format("Last Processing Status: %s", describeRecognizer(recognizer)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
