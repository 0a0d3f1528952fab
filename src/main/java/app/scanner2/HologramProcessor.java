/*
 * Runs one MyKad hologram scan. The constructor picks a recognizer for the card config,
 * runHologramScan pulls card fields and a face image out of that recognizer and uploads them,
 * HologramApiCallback reacts to each reply, and finishScan or finishWithError hands the outcome to
 * the scanner callback. The callback changes this object's package-private fields directly, so
 * status, progress, frameCount, failReason and the collected lists are shared between the two
 * classes. setHologramUi must be called before a scan is processed or finished, because those
 * paths use the overlay without a null check.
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
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.ClassFilter;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.ClassInfo;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.ValvanoSDK;

import java.util.ArrayList;

import org.json.JSONObject;

import api.ApiCallback;
import app.lorvilor.BaseCardMapper;
import app.lorvilor.MyKadTemplate;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import dialog.LoadingDialog;
import image.BitmapUtils;
import api.ApiCallback;
import ui.ScanOverlay;

public class HologramProcessor extends ScanProcessorBase {
    private ValvanoScannerCallback scannerCallback;
    ScanOverlay hologramUi;
    /**
     * Status is 0 after initState. It is set to 1 before finishScan so that, with
     * serverCommitEnabled, the card data is committed, and it becomes 2 once the commit replies,
     * whether it succeeded or failed.
     */
    int status;
    CardConfig config;
    private Recognizer recognizer;
    /**
     * Set only for non-default configs, where processHologramBitmap reads the template's
     * full-frame processor from it.
     */
    private BaseCardMapper imageProcessor;
    /**
     * The result that finishScan commits and reports. processHologramBitmap copies only the
     * document number and front name into it.
     */
    private XCardResult cardResult;
    private int scanCounter = 0;
    /**
     * Sent with every upload. The success callback clears it after the first reply.
     */
    boolean isFirstAttempt = true;
    double progress = 0;
    boolean scanComplete = false;
    ArrayList<String> apiMessages;
    ArrayList<HologramScore> scores;
    /**
     * Set right before each upload so the callback can add the round-trip time to callDurations.
     */
    long scanStartTime;
    ArrayList<Long> callDurations;
    /**
     * Fixed at 5 in initState and only tested for being above zero before an upload.
     */
    private int minCropFrames;
    int frameCount;
    /**
     * Empty means no failure yet. finishScan substitutes code 4104 when a scan ends incomplete
     * without a reason.
     */
    String failReason = "";

    /**
     * config must be assigned before setupRecognizer, which branches on it. The stopHologramUi
     * call inside does nothing here because hologramUi is not yet set.
     */
    public HologramProcessor(CardConfig config, ValvanoScannerCallback scannerCallback) {
        this.config = config;
        this.scannerCallback = scannerCallback;
        initState();
        setupRecognizer();
    }

    private void initState() {
        this.status = 0;
        this.cardResult = XCardResult.initWithTempValue();

        this.apiMessages = new ArrayList<>();
        this.scores = new ArrayList<>();

        this.scanStartTime = 0;
        this.callDurations = new ArrayList<>();

        this.minCropFrames = 5;
        this.frameCount = 0;
        this.progress = 0.0;
    }

    public Recognizer getRecognizer() {
        return this.recognizer;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the counter, passes it to the next screen as the "ScanCounter" extra and starts the
     * given activity class. A counter above zero makes isFirstAttempt true for the next upload.
     */
    public void launchNextScan(int scanCounter, Activity activity, Class<?> cls) {
        this.scanCounter = scanCounter;
        this.isFirstAttempt = scanCounter > 0;
        Intent intent = new Intent(activity, cls);
        intent.putExtra("ScanCounter", this.scanCounter);
        activity.startActivity(intent);
    }

    public void runHologramScan(Activity activity) {
        processHologramBitmap(activity);
    }

    /**
     * Only scan type 1 extracts anything. For other types both images stay null and capture is
     * simply resumed. The default-config cast holds because setupRecognizer wrapped the BlinkID
     * recognizer in a SuccessFrameGrabberRecognizer for exactly that case.
     */
    private void processHologramBitmap(final Activity activity) {
        Log.w("HologramProcessor", "processHologramBitmap is running");

        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("Start Process Hologram Bitmap", activity);
        }

        // A fresh result filled from the recognizer. This object is what gets uploaded, while
        // cardResult receives only two of its fields.
        final XCardResult XCardResult = new XCardResult();
        Bitmap imageFront = null;
        Bitmap extractedFace = null;

        if (this.config.getScanType() == 1) {
            if (this.config.isScanDefaultConfig()) {
                SuccessFrameGrabberRecognizer successFrameGrabberRecognizer = (SuccessFrameGrabberRecognizer) this.recognizer;
                Recognizer successFrame = successFrameGrabberRecognizer.getWrappedRecognizer();
                BlinkIdRecognizer.Result processingResult = ((BlinkIdRecognizer.Result) ((Recognizer.Result) successFrame.getResult()).clone());

                appendDebugLog("processHologramBitmap: BlinkIdRecognizerResult with State " + processingResult.getResultState());

                MyKadTemplate.fillFromBlinkId(XCardResult, processingResult);
                cardResult.mDocumentNumber = XCardResult.mDocumentNumber;
                cardResult.setFrontName(XCardResult.mFrontName);

                if (successFrameGrabberRecognizer.getResult().getSuccessFrame() != null) {
                    imageFront = successFrameGrabberRecognizer.getResult().getSuccessFrame().convertToBitmap();
                }
                if (processingResult.getFullDocumentImage() != null) {
                    extractedFace = processingResult.getFullDocumentImage().convertToBitmap();
                }

            } else {
                Entity entity = ((MyKadTemplate) this.imageProcessor).getFullFrameProcessor();
                if (((ImageReturnProcessor.Result) entity.getResult()).getRawImage() != null) {
                    extractedFace = ((ImageReturnProcessor.Result) entity.getResult()).getRawImage().convertToBitmap();
                }
                imageFront = extractedFace;
            }
        }

        // Both images are required for an upload. Otherwise the overlay is asked to capture again.
        if (extractedFace != null && imageFront != null && this.minCropFrames > 0) {
            // With the local API flag, the front image is rotated 90 degrees and sent separately
            // on the main thread through createImage. Failures of that call are only logged and do
            // not affect the hologram upload below.
            if (AppConfig.collectImage) {
                final Bitmap rotated = BitmapUtils.rotate(imageFront, 90.0f);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ValvanoImage valvanoImage = new ValvanoImage();

                        valvanoImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
                        valvanoImage.fileType = 11;
                        valvanoImage.onBoardingID = AppConfig.onBoardingId;
                        valvanoImage.fileString = BitmapUtils.encodeBitmap(rotated, AppConfig.hologramImageQuality);

                        ScannerApiClient scannerApiClient = ScannerApiClient.create(activity);

                        scannerApiClient.createImage(valvanoImage, new ApiCallback() {
                            @Override
                            public void onFailure(String message) {

                                Log.e("HologramProcessor", "processHologramBitmap: Create Image -> " + message);

                            }
                        });
                    }
                });
            }
            if (ValvanoSDK.LOG_DETAILS) {
                BitmapUtils.writeLog("Prepare Hologram API Call", activity);
            }

            this.scanStartTime = System.currentTimeMillis();
            ScannerApiClient.create(activity).uploadHologram(
                    extractedFace,
                    XCardResult,
                    this.config,
                    this.isFirstAttempt,
                    new HologramApiCallback(this, activity)
            );
            return;
        }
        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("Hologram Resume Capture. Reason: No Image Cropped", activity);
        }
        this.hologramUi.resumeCapture(true);
    }

    /**
     * For scan type 1 with the default config, builds a BlinkIdRecognizer limited by a class
     * filter to MyKad from MALAYSIA, set with 400 for high-resolution configs and 250 otherwise,
     * with no anonymization, and wraps it in a SuccessFrameGrabberRecognizer. Otherwise a
     * MyKadTemplate supplies the recognizer and is kept as imageProcessor. For any other scan type
     * recognizer stays null, so describeRecognizer later reports it as nil.
     */
    private void setupRecognizer() {
        BlinkIdRecognizer blinkIdRecognizer = new BlinkIdRecognizer();
        stopHologramUi();

        if (this.config.getScanType() == 1) {
            MyKadConfig myKadConfig = (MyKadConfig) this.config;

            if (this.config.isScanDefaultConfig()) {
                blinkIdRecognizer.a(createClassFilter(
                        com.microblink.entities.recognizers.blinkid.generic.classinfo.Type.MyKad,
                        com.microblink.entities.recognizers.blinkid.generic.classinfo.Country.MALAYSIA
                ));
                blinkIdRecognizer.c(true);
                blinkIdRecognizer.a(this.config.isHighRes() ? 400 : 250);

                AnonymizationMode anonymizationMode = AnonymizationMode.None;
                blinkIdRecognizer.a(anonymizationMode);

                appendDebugLog("setupFrontRecognizer: Setup MyKad BlinkID Recognizer -> " + blinkIdRecognizer.toString());
                this.recognizer = new SuccessFrameGrabberRecognizer(blinkIdRecognizer);
                appendDebugLog("setupFrontRecognizer: Setup Success Frame Grabber Recognizer -> " + this.recognizer.toString());

            } else {
                MyKadTemplate mkTemplate = new MyKadTemplate(myKadConfig);
                mkTemplate.configureRecognition(false, false, false);

                this.imageProcessor = mkTemplate;
                this.recognizer = mkTemplate.getDetectorRecognizer();
            }
        }
    }

    /**
     * Returns a filter whose classFilter accepts a ClassInfo only when its getType() equals cardType and,
     * if countryType is given, its getCountry() equals countryType. A null cardType rejects everything.
     * Each call also appends a line to debugLog, so the log grows with every classification.
     */
    private ClassFilter createClassFilter(
            final Type cardType,
            final Country countryType
    ) {
        return new ClassFilter() {
            @Override
            public boolean classFilter(ClassInfo classInfo) {
                appendDebugLog(
                        "ClassFilter Result => CardType: " + String.valueOf(cardType) + " | CountryType: " + String.valueOf(countryType)
                );

                Log.d(
                        "HologramProcessor",
                        "ClassFilter Result => CardType: " + String.valueOf(cardType) + " | CountryType: " + String.valueOf(countryType)
                );

                boolean isDocumentAccepted = false;

                // check for proper document type
                if (cardType != null && classInfo.getType() == cardType) {
                    isDocumentAccepted = true;
                }
                // then for the proper country, if one is given
                if (isDocumentAccepted && countryType != null) {
                    if (classInfo.getCountry() == countryType) {
                        isDocumentAccepted = true;
                    } else {
                        isDocumentAccepted = false;
                    }
                }

                return isDocumentAccepted;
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
     * Runs on the UI thread. It dismisses the overlay if one is set, hands bitmap and debugLog to
     * the debug callback, and reports a null card result with empty ids and msg as the only text.
     * No server commit happens on this path.
     */
    public void finishWithError(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScanOverlay scanOverlay = HologramProcessor.this.hologramUi;
                if (scanOverlay != null) {
                    scanOverlay.dismiss();
                }

                if (HologramProcessor.this.debugCallback != null) {
                    HologramProcessor.this.debugCallback.debugInformation(HologramProcessor.this.bitmap, HologramProcessor.this.debugLog);
                }

                HologramProcessor.this.scannerCallback.hologramScanResults(null, "", "", msg);
            }
        });
    }

    /**
     * Appends the recognizer's last state to debugLog before that log reaches the debug callback.
     * With serverCommitEnabled and status 1, the method returns right after starting saveCardData,
     * and the report happens in its callback. Otherwise the result is reported at once with
     * whatever AppConfig.refId already holds.
     */
    public void finishScan(boolean scan_complete, final Activity activity) {
        appendDebugLog(String.format("Last Processing Status: %s", describeRecognizer(recognizer)));
        if (!scan_complete && failReason.length() == 0) {
            failReason = "4104-App side decided to close the scanner for fail reason.";
        }

        if (AppConfig.multiStepEnabled && status == 1) {
            LoadingDialog.show(activity);
            ScannerApiClient.create(activity).saveCardData(
                    cardResult,
                    (JSONObject) null,
                    config,
                    AppConfig.onBoardingId,
                    true,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(String referenceId, int responseCode, JSONObject jsonObj) {
                            LoadingDialog.dismiss();
                            HologramProcessor.this.status = 2;
                            AppConfig.refId = referenceId;
                            AppConfig.resultCommitted = true;

                            AppConfig.getInstance(activity).put("valvano_local_counter", 0);
                            hologramUi.dismiss();

                            if (HologramProcessor.this.debugCallback != null) {
                                debugCallback.debugInformation(bitmap, debugLog);
                            }

                            scannerCallback.hologramScanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, failReason);
                        }

                        @Override
                        public void onFailure(String message) {
                            LoadingDialog.dismiss();
                            HologramProcessor.this.status = 2;

                            String[] split = message.split("\\|");
                            if (split.length > 1) {
                                debugLog = String.format("%s\n%s", debugLog, split[1]);
                            }

                            finishWithError(activity, "311-Unable to commit Scanner Result to Server.\n" + split[0]);
                        }
                    }
            );
            return;
        }

        hologramUi.dismiss();
        if (debugCallback != null) {
            debugCallback.debugInformation(bitmap, debugLog);
        }

        scannerCallback.hologramScanResults(cardResult, AppConfig.refId, AppConfig.onBoardingId, failReason);
    }

    /**
     * Skipped once the success callback has set scanComplete, so the overlay of a finished scan is
     * not stopped.
     */
    public void stopHologramUi() {
        ScanOverlay hologramUi = this.hologramUi;
        if (hologramUi != null && !this.scanComplete) {
            hologramUi.stop();
        }
    }

    public void setHologramUi(ScanOverlay hologramUi) {
        this.hologramUi = hologramUi;
    }
}
