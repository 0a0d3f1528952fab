/*
 * Acts as the static entry point that gates each identity-check feature on a license fetched
 * during initSDK, then either opens a scanner, face, barcode or signature screen or calls the
 * server through ScannerApiClient. State is shared through static fields here and in AppConfig.
 * That state includes the license, a scan counter mirrored under the stored key
 * valvano_local_counter, and the onboarding, reference and face match ids that later calls keep
 * when they are already set. initSDK has to complete first, because until LicenseCallback replaces
 * license every gate reads a freshly constructed XendityLicense. Results and errors reach the
 * caller through the callback passed in, with errors written as a numeric code, a dash and text.
 */
package com.valvano.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.scottyab.rootbeer.RootBeer;
import com.valvano.reader.Activity.XBarcodeScannerActivity;
import com.valvano.reader.Activity.XFaceMatchActivity;
import com.valvano.reader.Activity.XFaceRecordActivity;
import com.valvano.reader.Activity.XHoloScannerActivity;
import com.valvano.reader.Activity.XHoloScannerV2Activity;
import com.valvano.reader.Activity.XPassportCoverActivity;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Activity.XScannerDirectActivity;
import com.valvano.reader.Activity.XScannerV2Activity;
import com.valvano.reader.Activity.XScannerV2TestActivity;
import com.valvano.reader.Activity.XScannerV3Activity;
import com.valvano.reader.Activity.XSignatureActivity;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Callback.ValvanoDebugCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoGhostCallback;
import com.valvano.reader.Callback.ValvanoImageCaptureCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoPostDeployCallback;
import com.valvano.reader.Callback.ValvanoPreDeployCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Callback.ValvanoUploadImageCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Dialog.XCustomDialog;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.Model.XendityLicense;

import app.scanner.AppConfig;
import app.scanner.EncryptionConfig;
import app.scanner.ScannerApiClient;

import app.scanner2.HologramProcessor;
import app.scanner2.HologramProcessor2;
import app.scanner2.ImageCaptureProcessor;
import app.scanner2.ScanProcessor;
import app.scanner2.ScannerProcessor;
import app.scanner2.ScannerV2Processor;
import app.scanner2.ScannerV3Processor;

import image.BitmapUtils;

import api.ApiCallback;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialize Valvano SDK in this class.
 */
public class ValvanoSDK {

    public static int CERT_DETAILS = -1;
    /**
     * When true, the license contents go to BitmapUtils.logDebug after the license arrives and
     * again whenever a scanner launch is refused.
     */
    public static boolean LOG_DETAILS;
    public static int ScanningSound = R.raw.modern_data_beep;
    public static int LoadingImage = R.drawable.valvano_logo_white;
    public static XCustomDialog SDKLoadingDialog;

    /**
     * Retries left for initSDK when the license request fails or grants no scanner access.
     * LicenseCallback takes one per retry and puts it back to 3 once none are left, so a failing
     * init makes four license requests in all: the first plus three retries.
     */
    static int initRetriesLeft = 3;
    /**
     * In-memory copy of the scan counter, package-visible so the face callbacks can reset it. Most
     * entry points reload it from valvano_local_counter. The ID and hologram scanners increment
     * and store it. Completed face and ghost matches set only this copy to 0 and leave the stored
     * value alone.
     */
    static int scanAttempts = 0;
    /**
     * Replaced by LicenseCallback on every successful license response; every feature gate in this
     * class reads its status flags and attempt limits.
     */
    static XendityLicense license = new XendityLicense();
    /**
     * When set, this turns on the MaxScanAttempt limit in startScanner and deployHologramScanner,
     * and it receives the service orders after a successful init.
     */
    static ValvanoWhitelabelCallback whiteLabelCallback;
    /**
     * Optional. When a server error message contains '|', this receives the part after it.
     */
    static ValvanoDebugCallback debugCallback;

    public static void IDVerificationForOnBoarding(String id, Activity activity, ValvanoKBACallback callback) {
        // Sends empty details, which stay empty after trimming.
        IDVerificationForOnBoarding(id, "", activity, callback);
    }

    public static void IDVerificationForOnBoarding(String id, String details, final Activity activity, final ValvanoKBACallback callback) {
        // Access is granted when IDVerificationStatus is set, or when the API version is 1 and
        // ScannerStatus is set. For example, IDVerificationStatus false with apiVersion 1 and
        // ScannerStatus true passes, while the same flags under apiVersion 2 are refused with
        // status -1, a null result and a 401 message.
        if (!license.IDVerificationStatus && (EncryptionConfig.apiVersion != 1 || !license.ScannerStatus)) {
            callback.IDVerificationStatus(-1, null, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "ID Verification Feature"));
            return;
        }
        // Reloads the in-memory counter from storage without incrementing it, so
        // getScanningLeftOver reflects the stored value.
        scanAttempts = AppConfig.getInstance(activity).getInt("valvano_local_counter");
        // details must not be null; only surrounding whitespace is dropped before sending.
        String trimmedDetails = details.trim();
        ScannerApiClient.create(activity).verifyIdentity(id, trimmedDetails, new ApiCallback() {
            @Override
            public void onSuccess(int status, JSONObject result) {
                // Reloaded again when the response arrives, so the counter matches whatever is
                // stored at that point.
                scanAttempts = AppConfig.getInstance(activity).getInt("valvano_local_counter");
                if (result == null || status == 109) {
                    // a missing result or status 109 is reported as a failed check
                    JSONObject failedResult = new JSONObject();
                    try {
                        failedResult.put("isIDVCheckPass", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The status passes through unchanged, so a caller can receive 109 together
                    // with isIDVCheckPass false.
                    result = failedResult;
                }
                callback.IDVerificationStatus(status, result, "");
            }

            @Override
            public void onError(String message) {
                // Server errors arrive as text|detail. The text is appended to the message shown
                // to the caller, and the detail, when present, goes to debugCallback. For example,
                // timeout|stack gives the caller a 318 message ending in timeout and gives the
                // debug callback stack. A message without '|' splits into one element, so no debug
                // call is made.
                String[] messageArr = message.split("\\|");
                if (debugCallback != null)
                    if (messageArr.length > 1)
                        debugCallback.debugInformation(null, messageArr[1]);
                // On errors the caller still gets a JSON object holding isIDVCheckPass false; only
                // the 401 refusal passes a null result.
                JSONObject failedResult = new JSONObject();
                try {
                    failedResult.put("isIDVCheckPass", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.IDVerificationStatus(-1, failedResult, "318-Unable to Verify ID in the Server. Please try again later.\n" + messageArr[0]);
            }
        });
    }

    public static void RequestKBAForOnBoarding(String kbaLimit, String fatal, Activity activity, ValvanoKBACallback callback) {
        // Uses the same gate as ID verification, but keyed on KBAStatus instead of
        // IDVerificationStatus.
        if (!license.KBAStatus && (EncryptionConfig.apiVersion != 1 || !license.ScannerStatus)) {
            callback.KBARequestStatus(null, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "KBA Request Feature"));
            return;
        }
        scanAttempts = AppConfig.getInstance(activity).getInt("valvano_local_counter");
        // The counter is refreshed before the request. fetchKBA makes the call and reports through
        // KBARequestStatus with either the question array or a 319 message.
        fetchKBA(kbaLimit, fatal, activity, callback);
    }

    public static void VerifyKBAForOnBoarding(String id, String reference, AnswerKBA[] answers, final Activity activity, final ValvanoKBACallback callback) {
        if (!license.KBAStatus && (EncryptionConfig.apiVersion != 1 || !license.ScannerStatus)) {
            // KBA verification reports status 0 and isPass false on refusal and on error, unlike
            // the -1 status that ID verification uses.
            callback.KBAVerificationStatus(0, false, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "KBA Verification Feature"));
            return;
        }
        ScannerApiClient.create(activity).verifyKba(id, reference, answers, new ApiCallback() {
            @Override
            public void onSuccess(int status, boolean isPass) {
                // Only the success path refreshes the counter here.
                scanAttempts = AppConfig.getInstance(activity).getInt("valvano_local_counter");
                callback.KBAVerificationStatus(status, isPass, "");
            }

            @Override
            public void onError(String message) {
                String[] messageArr = message.split("\\|");
                if (debugCallback != null)
                    if (messageArr.length > 1)
                        debugCallback.debugInformation(null, messageArr[1]);
                // Same error split as above, with code 320.
                callback.KBAVerificationStatus(0, false, "320-Unable to Verify KBA in the Server. Please try again later.\n" + messageArr[0]);
            }
        });
    }

    /**
     * Shared launch path for deployScanner and deployScannerDirect once the activity class has
     * been checked. It enforces the scan limit, stores the counter, prepares the ids and hands
     * control to a new ScannerProcessor kept in AppConfig.scannerProcessor.
     */
    private static void startScanner(CardConfig config, final Activity activity, final Class classObject, final ValvanoScannerCallback callback) {
        if (license.ScannerStatus) {
            // The counter is read from storage and incremented before the limit check. With 3
            // stored and MaxScanAttempt 3, this attempt becomes 4 and is refused.
            scanAttempts = AppConfig.getInstance(activity).getInt("valvano_local_counter");
            scanAttempts++;
            // The limit applies only when a white-label callback is registered. A refused attempt
            // is not stored, so the stored value stays at the limit and every later call is
            // refused until configureOnBoardingID resets the counter to 0.
            if (whiteLabelCallback != null && scanAttempts > license.MaxScanAttempt) {
                whiteLabelCallback.maxRetryReached();
                return;
            }

            // An onboarding id is generated only when none is set. It is 12 random token
            // characters followed by the current time as yyyy-MM-dd HH:mm:ss, passed through
            // sanitizeId, with backslashes and forward slashes then removed. An id set earlier by
            // setOnBoardingID, setPreDeployment or a previous launch is kept.
            AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "") : AppConfig.onBoardingId;
            // The incremented counter is stored before the screen opens, so the attempt counts
            // even if the scan is abandoned.
            AppConfig.getInstance(activity).put("valvano_local_counter", scanAttempts);
            // Built the same way as the onboarding id, but regenerated on every launch.
            AppConfig.sessionTimestamp = BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "");
            // Replaces any earlier processor. completeScanDeployment reuses this instance while it
            // exists.
            AppConfig.scannerProcessor = new ScannerProcessor(config, callback);
            AppConfig.scannerProcessor.setDebugCallback(debugCallback);
            // start2 receives the incremented counter.
            AppConfig.scannerProcessor.start2(scanAttempts, activity, classObject);
        } else {
            if (LOG_DETAILS)
                BitmapUtils.writeLog("deployMainScanner => " + license.toString(), activity);
            // On refusal the caller gets a null result, two empty strings and the 401 message.
            callback.scanResults(null, "", "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "ID Scanner Feature"));
        }
    }

    private static void fetchKBA(String kbaLimit,String fatal,final Activity activity, final ValvanoKBACallback callback) {
        ScannerApiClient.create(activity).requestKba(kbaLimit,fatal,new ApiCallback(){
            @Override
            public void onSuccess(String requestCount, JSONArray data) {
                // The requestCount from the server is not passed on; only the question array
                // reaches the caller.
                callback.KBARequestStatus(data, "");
            }

            @Override
            public void onError(String message) {
                String[] messageArr = message.split("\\|");
                if (debugCallback != null)
                    if (messageArr.length > 1)
                        debugCallback.debugInformation(null, messageArr[1]);
                // Same error split as ID verification, with code 319 and a null array.
                callback.KBARequestStatus(null, "319-Unable to Request KBA from the Server. Please try again later.\n" + messageArr[0]);
            }
        });

    }


    /**
     * Uploads the selfie first. SelfieUploadCallback then asks the server to compare the uploaded
     * file with base, passing checkOnly as the faceMatch flag.
     */
    private static void uploadSelfie(final Activity activity, final String base, final Bitmap selfie, final boolean checkOnly, final ValvanoFaceCallback callback) {
        ValvanoImage selfieImage = new ValvanoImage();
        // Uses the API key that AccessTokenCallback stored during init.
        selfieImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        // Encoded at quality 100 and tagged as file type 4.
        selfieImage.fileString = BitmapUtils.encodeBitmap(selfie, 100);
        selfieImage.fileType = 4;
        // Filed under the current face match id, which processFaceMatch has already filled in when
        // it was empty.
        selfieImage.onBoardingID = AppConfig.faceMatchId;
        ScannerApiClient.create(activity).createImage(selfieImage, new SelfieUploadCallback(activity, base, checkOnly, callback, selfie));
    }

    /**
     * Older form that packs the three file references into refFrontID, refFace and refBackID. It
     * always finishes the session, with no card config and without looking at previewOcr.
     */
    @Deprecated
    public static void completeScanDeployment(String onBoardingID, String fileRefFront, String fileRefFace, String fileRefBack, XCardResult mainResult, final Activity activity, final ValvanoScannerCallback callback) {
        // When no processor exists, for example because deployScanner was not called in this
        // process, one is built from the callback alone.
        if (AppConfig.scannerProcessor == null) AppConfig.scannerProcessor = new ScannerProcessor(callback);
        JSONObject mRefDetails = new JSONObject();
        try {
            mRefDetails.put("refFrontID", fileRefFront);
            mRefDetails.put("refFace", fileRefFace);
            mRefDetails.put("refBackID", fileRefBack);
        } catch (JSONException ignored) { }

        // The passed id is used only when no onboarding id is set.
        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? onBoardingID : AppConfig.onBoardingId;
        AppConfig.scannerProcessor.setDebugCallback(debugCallback);
        AppConfig.scannerProcessor.restoreState(mRefDetails, mainResult, null, callback);
        AppConfig.scannerProcessor.finishSession(activity);
    }

    public static void completeScanDeployment(String onBoardingID, JSONObject mRefDetails, XCardResult mainResult, CardConfig config, final Activity activity, final ValvanoScannerCallback callback) {
        if (AppConfig.scannerProcessor == null) AppConfig.scannerProcessor = new ScannerProcessor(callback);
        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? onBoardingID : AppConfig.onBoardingId;
        AppConfig.scannerProcessor.setDebugCallback(debugCallback);
        // The card config goes into the processor state here, whereas the deprecated form passes
        // null.
        AppConfig.scannerProcessor.restoreState(mRefDetails, mainResult, config, callback);
        // With preview OCR on, the processor continues to the landmark step instead of finishing.
        // previewOcr can only be true under API version 2; see setPreviewOCR.
        if (AppConfig.deploymentMode)
            AppConfig.scannerProcessor.continueAfterLandmark(activity);
        else
            AppConfig.scannerProcessor.finishSession(activity);
    }

    public static void completeScanDeploymentV2(String onBoardingID, JSONObject mRefDetails, XCardResult mainResult, CardConfig config, final Activity activity, final ValvanoScannerCallback callback) {
        // Same flow for the V2 processor, ending in checkLandmark or completeSession.
        if (AppConfig.scannerV2Processor == null) AppConfig.scannerV2Processor = new ScannerV2Processor(callback);
        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? onBoardingID : AppConfig.onBoardingId;
        AppConfig.scannerV2Processor.setDebugCallback(debugCallback);
        AppConfig.scannerV2Processor.updateState(mRefDetails, mainResult, config, callback);
        if (AppConfig.deploymentMode)
            AppConfig.scannerV2Processor.checkLandmark(activity);
        else
            AppConfig.scannerV2Processor.completeSession();
    }

    public static void completeScanDeploymentV3(JSONObject frontRefDetails, JSONObject fillerRefDetails, CardConfig config, final Activity activity, final ValvanoScannerV2Callback callback) {
        if (AppConfig.scannerV3Processor == null) AppConfig.scannerV3Processor = new ScannerV3Processor(callback);
        // Both ids come from fillerRefDetails only when not already set. optString gives an empty
        // string for a missing key, which leaves the id empty.
        AppConfig.refId = AppConfig.refId.isEmpty() ? fillerRefDetails.optString("ReferenceID") : AppConfig.refId;
        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? fillerRefDetails.optString("OnBoardingID") : AppConfig.onBoardingId;
        AppConfig.scannerV3Processor.setDebugCallback(debugCallback);
        // Both reference objects and the config go to the existing or newly built V3 processor
        // before it either proceeds or completes.
        AppConfig.scannerV3Processor.restoreState(frontRefDetails, fillerRefDetails, config, callback);
        if (AppConfig.deploymentMode)
            AppConfig.scannerV3Processor.proceedScan(activity);
        else
            AppConfig.scannerV3Processor.completeDeployment();
    }

    /**
     * Configure Delay and API Timeout for all API to Valvano Server.
     * @param delay delay to Server
     * @param timeout timeout to Server
     */
    public static void configureAPIDelay(int delay, long timeout) {
        AppConfig.retryLimit = delay;
        AppConfig.timeoutMs = timeout;
    }

    public static void configureOnBoardingID(String pdPrivate, String onBoardingID, Activity activity) {
        // Starts a fresh onboarding by setting both the stored and in-memory counters to 0, so the
        // scan limit counts from zero again.
        AppConfig.getInstance(activity).put("valvano_local_counter", 0);
        scanAttempts = 0;
        // An empty pdPrivate keeps the current pre-deploy id. The onboarding id is always
        // replaced, and an empty one makes the next scanner launch generate a new id.
        AppConfig.preDeployId = pdPrivate.isEmpty() ? AppConfig.preDeployId : pdPrivate;
        AppConfig.onBoardingId = onBoardingID;
    }

    /**
     * Method to deploy barcode scanner screen to scan QR Code or Barcodes
     */
    public static void deployBarcodeScanner(String onBoardingID, Activity activity, Class classObject, ValvanoBarcodeCallback callback) {
        // isAssignableFrom accepts the base activity class itself or any subclass. Anything else
        // is refused with a 400 before the license is checked.
        if (!XBarcodeScannerActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployBarcodeScanner: Inputted Class is not Instance of XBarcodeActivity");
            callback.barcodeResults("", null, "", String.format("400-Inputted Class is not Instance of %s.", "XBarcodeActivity"));
            return;
        }

        // Barcode and signature capture are gated on ScannerStatus.
        if (license.ScannerStatus) {
            AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? onBoardingID : AppConfig.onBoardingId;
            // The callback reaches the screen through a static field on the activity class rather
            // than the Intent, so it has to be set before startActivity.
            XBarcodeScannerActivity.barcodeCallback = callback;
            Intent barcodeIntent = new Intent(activity, classObject);
            activity.startActivity(barcodeIntent);
        } else callback.barcodeResults("", null, "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Barcode Scanner Feature"));

    }

    public static void deployFaceMatch(String onBoardingID, String reference, final Activity activity, Class classObject, ValvanoFaceCallback callback) {
        if (!XFaceMatchActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployFaceMatch: Inputted Class is not Instance of XFaceMatchActivity");
            callback.faceMatchResult(false, 0, String.format("400-Inputted Class is not Instance of %s.", "XFaceMatchActivity"));
            return;
        }

        // Face match and face record are gated on FaceDetectionStatus.
        if (license.FaceDetectionStatus) {
            // Stores the current in-memory counter without incrementing it.
            AppConfig.getInstance(activity).put("valvano_local_counter", scanAttempts);
            // Held weakly so that AppConfig does not keep a finished activity from being garbage
            // collected.
            AppConfig.contextReference = new WeakReference<>(activity);
            // An id left by an unfinished face match wins over the argument; completed matches
            // clear it back to empty.
            AppConfig.faceMatchId = AppConfig.faceMatchId.isEmpty() ? onBoardingID : AppConfig.faceMatchId;
            AppConfig.faceMatchCallback = callback;
            Intent faceScannerIntent = new Intent(activity, classObject);
            faceScannerIntent.putExtra("image_ref", reference);
            faceScannerIntent.putExtra("allowed_access", license.FaceDetectionStatus);
            // The screen receives the reference image id, the access flag, an attempt number
            // starting at 1 and the current counter.
            faceScannerIntent.putExtra("face_match_attempt", 1);
            faceScannerIntent.putExtra("ScanningCounter", scanAttempts);
            activity.startActivity(faceScannerIntent);
        } else {
            callback.faceMatchResult(false, 0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Match Feature"));
        }
    }

    /**
     * Deploy a base runnable face detector screen.
     *
     * @param onboardingId The Onboarding ID, used when no face match ID is set yet.
     * @param activity     Activity object to deploy the screen. As it will run as Intent Operation within the Activity.
     * @param classObject  Class that extends or inherits XFaceRecordActivity
     * @param callback     Valvano callback to determine the face liveness and detection result by implementing the {@link ValvanoFaceCallback} interface.
     */
    public static void deployFaceRecord(String onboardingId, Activity activity, Class classObject, ValvanoFaceCallback callback) {
        if (!XFaceRecordActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployFaceRecord: Inputted Class is not Instance of XFaceRecordActivity");
            callback.faceMatchResult(false, 0, String.format("400-Inputted Class is not Instance of %s.", "XFaceRecordActivity"));
            return;
        }

        // Same gate and setup as deployFaceMatch, without the weak activity reference or the
        // reference image extras.
        if (license.FaceDetectionStatus) {
            AppConfig.getInstance(activity).put("valvano_local_counter", scanAttempts);
            // As in deployFaceMatch, an existing face match id is kept.
            AppConfig.faceMatchId = AppConfig.faceMatchId.isEmpty() ? onboardingId : AppConfig.faceMatchId;
            AppConfig.faceMatchCallback = callback;
            Intent scannerIntent = new Intent(activity, classObject);
            scannerIntent.putExtra("ScanningCounter", scanAttempts);
            activity.startActivity(scannerIntent);
        } else
            callback.faceMatchResult(false, 0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Liveness Feature"));
    }

    /**
     * Deploy the Device/Hologram Scanner.
     *
     * @param cardConfig   card configuration for the scan
     * @param activity     calling activity class
     * @param classObject  calling activity {@link Class} param, please ensure XHoloScannerV2Activity is abstracted inside the class declared
     * @param callback     {@link ValvanoScannerV2Callback} param to retrieve the result after scanning
     */
    public static void deployHoloScannerV2(CardConfig cardConfig, Activity activity, Class classObject, ValvanoScannerV2Callback callback) {
        if (!XHoloScannerV2Activity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployHoloScannerV2: Inputted Class is not Instance of XHoloScannerV2Activity");
            callback.hologramScanResults(null, String.format("400-Inputted Class is not Instance of %s.", "XHoloScannerV2Activity"));
            return;
        }


        // Gated on ScannerStatus, but unlike deployHologramScanner it neither increments nor
        // limits the counter; openActivity gets the current in-memory value.
        if (license.ScannerStatus) {
            AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "") : AppConfig.onBoardingId;
            AppConfig.sessionTimestamp = BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "");
            // Stored in its own AppConfig slot, separate from the first hologram processor.
            AppConfig.hologramScanner2 = new HologramProcessor2(cardConfig, callback);
            AppConfig.hologramScanner2.setDebugCallback(debugCallback);
            AppConfig.hologramScanner2.openActivity(scanAttempts, activity, classObject);
        } else {
            if (LOG_DETAILS) BitmapUtils.writeLog("deployHoloScannerV2 => " + license.toString(), activity);
            callback.hologramScanResults(null, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Hologram Scanner Feature"));
        }
    }

    /**
     * Deploy a based runnable Document Hologram Scanner foldable Library Project.
     *
     * @param classObject The Java Class which will deploy the Hologram Screen. Need to extends / inherits XHoloScannerActivity.
     * @param activity    Activity to deploy the screen
     * @param callback    Valvano callback to retrieve what were the result after scanning.
     */
    public static void deployHologramScanner(CardConfig cardConfig, Activity activity, Class classObject, ValvanoScannerCallback callback) {
        if (!XHoloScannerActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployHologramScanner: Inputted Class is not Instance of XHoloScannerActivity");
            callback.hologramScanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XHoloScannerActivity"));
            return;
        }

        // Same read, increment, limit and store sequence as startScanner.
        if (license.ScannerStatus) {
            scanAttempts = AppConfig.getInstance(activity).getInt("valvano_local_counter");
            scanAttempts++;
            if (whiteLabelCallback != null && scanAttempts > license.MaxScanAttempt) {
                whiteLabelCallback.maxRetryReached();
                return;
            }

            // onBoardingSet is cleared even when an existing onboarding id is kept; in this class
            // only setOnBoardingID with a non-empty id sets it to true.
            AppConfig.onBoardingSet = false;
            AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "") : AppConfig.onBoardingId;
            AppConfig.getInstance(activity).put("valvano_local_counter", scanAttempts);
            AppConfig.sessionTimestamp = BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "");
            AppConfig.hologramScanner = new HologramProcessor(cardConfig, callback);
            AppConfig.hologramScanner.setDebugCallback(debugCallback);
            // launchNextScan receives the incremented counter.
            AppConfig.hologramScanner.launchNextScan(scanAttempts, activity, classObject);
        } else {
            if (LOG_DETAILS)
                BitmapUtils.writeLog("deployHologramScanner => " + license.toString(), activity);
            callback.hologramScanResults(null, "", "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Hologram Scanner Feature"));
        }
    }


    /**
     * Deploy a base runnable Image Capture Library Project to use camera on the device.
     *
     * @param classObject The Java Class which will deploy the Imager Capture Screen. Need to extends / inherits XPassportCoverActivity.
     * @param activity    Activity to deploy the screen
     * @param callback    Valvano callback to retrieve what were the result after capturing the image.
     */
    public static void deployImageCapture(Activity activity, Class classObject, ValvanoImageCaptureCallback callback) {
        if (!XPassportCoverActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployImageCapture: Inputted Class is not Instance of XPassportCoverActivity");
            callback.captureResult("", null, null, String.format("400-Inputted Class is not Instance of %s.", "XPassportCoverActivity"));
            return;
        }

        // No license check and no counter change. Only the onboarding id is ensured before
        // ImageCaptureProcessor opens the screen.
        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "") : AppConfig.onBoardingId;
        AppConfig.imageCaptureProcessor = new ImageCaptureProcessor(callback);
        AppConfig.imageCaptureProcessor.openActivity(activity, classObject);

    }

    /**
     * Deploy a base runnable Scanner Library Project.
     *
     * @param classObject The Java Class which will deploy the Scanner Screen. Need to extends / inherits XScannerActivity.
     * @param activity    Activity to deploy the screen
     * @param callback    Valvano callback to retrieve what were the result after scanning.
     */
    public static void deployScanner(CardConfig cardConfig, Activity activity, Class classObject, ValvanoScannerCallback callback) {
        if (!XScannerActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XScannerActivity");
            callback.scanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XScannerActivity"));
            return;
        }

        // The license check, the scan limit and id generation all happen in startScanner.
        startScanner(cardConfig, activity, classObject, callback);
    }

    /**
     * Deploy a base runnable Scanner Library Project.
     *
     * @param classObject The Java Class which will deploy the Scanner Screen. Need to extends / inherits XScannerDirectActivity.
     * @param activity    Activity to deploy the screen
     * @param callback    Valvano callback to retrieve what were the result after scanning.
     */
    public static void deployScannerDirect(CardConfig cardConfig, Activity activity, Class classObject, ValvanoScannerCallback callback) {
        if (!XScannerDirectActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployScannerDirect: Inputted Class is not Instance of XScannerDirectActivity");
            callback.scanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XScannerActivity"));
            return;
        }

        // Shares startScanner with deployScanner, so both count against the same stored counter.
        startScanner(cardConfig, activity, classObject, callback);
    }

    /**
     * @param cardConfig   card configuration for the scan
     * @param activity     calling activity class
     * @param classObject  calling activity {@link Class} param, please ensure XScannerV2Activity is abstracted inside the class declared
     * @param callback     {@link ValvanoScannerCallback} param to retrieve the result after scanning
     */
    public static void deployScannerV2(CardConfig cardConfig, Activity activity, Class classObject, ValvanoScannerCallback callback) {
        if (!XScannerV2Activity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployScannerV2: Inputted Class is not Instance of XScannerV2Activity");
            callback.scanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XScannerV2Activity"));
            return;
        }

        // The V2, V2 test and V3 launchers skip the license and counter checks. They only prepare
        // the ids and a fresh processor kept in AppConfig.
        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "") : AppConfig.onBoardingId;
        AppConfig.sessionTimestamp = BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "");
        AppConfig.scannerV2Processor = new ScannerV2Processor(cardConfig, callback);
        AppConfig.scannerV2Processor.setDebugCallback(debugCallback);
        // completeScanDeploymentV2 later reuses this processor.
        AppConfig.scannerV2Processor.startScreen(activity, classObject);
    }

    /**
     * @param classObject The Java Class which will deploy the Scanner Screen. Need to extends / inherits XScannerV2TestActivity.
     * @param activity    Activity to deploy the screen
     * @param callback    Valvano callback to retrieve what were the result after scanning.
     */
    public static void deployScannerV2Test(CardConfig cardConfig, Activity activity, Class classObject, ValvanoScannerCallback callback) {
        if (!XScannerV2TestActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployScannerV2Test: Inputted Class is not Instance of XScannerV2Activity");
            callback.scanResults(null, "", "", String.format("400-Inputted Class is not Instance of %s.", "XScannerV2Activity"));
            return;
        }

        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "") : AppConfig.onBoardingId;
        AppConfig.sessionTimestamp = BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "");
        // The test launcher has its own AppConfig.scannerTestProcessor slot, so it leaves
        // scannerV2Processor untouched.
        AppConfig.scannerTestProcessor = new ScanProcessor(cardConfig, callback);
        AppConfig.scannerTestProcessor.setDebugCallback(debugCallback);
        AppConfig.scannerTestProcessor.openScannerActivity(activity, classObject);
    }

    /**
     * @param classObject The Java Class which will deploy the Scanner Screen. Need to extends / inherits XScannerV3Activity.
     * @param activity    Activity to deploy the screen
     * @param callback    Valvano callback to retrieve what were the result after scanning.
     */
    public static void deployScannerV3(CardConfig cardConfig, Activity activity, Class classObject, ValvanoScannerV2Callback callback) {
        if (!XScannerV3Activity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deployScannerV3: Inputted Class is not Instance of XScannerV3Activity");
            callback.scanResults(null, String.format("400-Inputted Class is not Instance of %s.", "XScannerV3Activity"));
            return;
        }

        AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "") : AppConfig.onBoardingId;
        AppConfig.sessionTimestamp = BitmapUtils.sanitizeId(BitmapUtils.randomString(12) + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")).replace("\\", "").replace("/", "");
        AppConfig.scannerV3Processor = new ScannerV3Processor(cardConfig, callback);
        AppConfig.scannerV3Processor.setDebugCallback(debugCallback);
        // completeScanDeploymentV3 later reuses this processor and its state.
        AppConfig.scannerV3Processor.openActivity(activity, classObject);
    }

    public static void deploySignatureScanner(String onBoardingID, Activity activity, Class classObject, ValvanoSignatureCallback callback) {
        if (!XSignatureActivity.class.isAssignableFrom(classObject)) {
            Log.w("ValvanoSDK", "deploySignatureScanner: Inputted Class is not Instance of XSignatureActivity");
            callback.signatureResult(null, "", String.format("400-Inputted Class is not Instance of %s.", "XSignatureActivity"));
            return;
        }

        if (license.ScannerStatus) {
            // The passed id is used only when no onboarding id is set.
            AppConfig.onBoardingId = AppConfig.onBoardingId.isEmpty() ? onBoardingID : AppConfig.onBoardingId;
            XSignatureActivity.signatureCallback = callback;
            Intent signatureIntent = new Intent(activity, classObject);
            activity.startActivity(signatureIntent);
        } else {
            // Refusal reports a null result, an empty string and the 401 message.
            callback.signatureResult(null, "", String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Signature Capture Feature"));
        }
    }

    /**
     * Computed from the shared scan counter rather than a separate face match count.
     * MaxFaceMatchAttempt 3 with scanAttempts 1 gives 2, and after a completed match resets the
     * counter it returns the full limit.
     */
    public static int getFaceMatchLeftOver() {
        return license.MaxFaceMatchAttempt - scanAttempts;
    }

    public static boolean getPreviewOCR() {
        // Reflects the value setPreviewOCR stored, which is always false unless the API version
        // was 2 when it was set.
        return AppConfig.deploymentMode;
    }

    public static String getSDKVersion() {
        return "1.6.4";
    }

    /**
     * MaxScanAttempt 5 with scanAttempts 2 gives 3. Without a white-label callback the limit is
     * not enforced, so after five scans with a limit of 3 this returns -2.
     */
    public static int getScanningLeftOver() {
        return license.MaxScanAttempt - scanAttempts;
    }

    /**
     * Initialises the SDK: requests an access token, then loads the license and checks camera support.
     *
     * @param version       The user account API Key
     * @param secret        Replaces the configured domain when not empty
     * @param activity      Activity object to retrieve data.
     * @param configOnBoard Whether face match results are committed to the server
     * @param callback      Callback to inform the Main Developer whether it is successfully being initialise or not.
     */
    public static void initSDK(String version, String secret, Activity activity, boolean configOnBoard, final ValvanoSDKCallback callback) {
        // Initialisation stops with 525 whenever RootBeer's isRooted() returns true, before any network
        // request or storage change.
        if (new RootBeer(activity).isRooted()) {
            callback.InitSDKStatus(false, "525-Possible Root Device.");
            return;
        }

        // This also runs on every retry, since LicenseCallback retries by calling initSDK again.
        AppConfig.getInstance(activity).clear();

        // configOnBoard decides whether face match results are saved to the server before the face
        // callback fires.
        AppConfig.multiStepEnabled = configOnBoard;
        // An empty secret keeps the configured domain. A non-empty one replaces it for this and
        // every later request.
        EncryptionConfig.baseUrl = secret.isEmpty() ? EncryptionConfig.baseUrl : secret;
        // AccessTokenCallback gets the original secret rather than the resolved domain, so a retry
        // resolves the domain the same way.
        ScannerApiClient.create(activity).getAccessToken(version, EncryptionConfig.baseUrl, new AccessTokenCallback(activity,version,callback,secret,configOnBoard));
    }

    /**
     * Method to upload the selfie to server for processing and compare it with the reference Image.
     */
    public static void processFaceMatch(final Activity activity, String onBoardingID, final String reference, final Bitmap selfie, ValvanoFaceCallback callback) {
        // Stores the in-memory counter unchanged and keeps any existing face match id before
        // uploading. The false flag reaches faceMatch through SelfieUploadCallback.
        if (license.FaceDetectionStatus) {
            AppConfig.getInstance(activity).put("valvano_local_counter", scanAttempts);
            AppConfig.faceMatchId = AppConfig.faceMatchId.isEmpty() ? onBoardingID : AppConfig.faceMatchId;
            // reference is the server file id of the image the selfie is compared with.
            uploadSelfie(activity, reference, selfie, false, callback);
        } else
            callback.faceMatchResult(false, 0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Match Feature"));
    }



    public static void processFaceMatch2(final Activity activity, String onBoardingID, final String reference, final Bitmap selfie, ValvanoFaceCallback callback) {
        if (license.FaceDetectionStatus) {
            AppConfig.getInstance(activity).put("valvano_local_counter", scanAttempts);
            AppConfig.faceMatchId = AppConfig.faceMatchId.isEmpty() ? onBoardingID : AppConfig.faceMatchId;
            // Identical to processFaceMatch except that true is passed on as the faceMatch flag.
            uploadSelfie(activity, reference, selfie, true, callback);
        } else
            callback.faceMatchResult(false, 0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", "Face Match Feature"));
    }

    /**
     * Unlike processFaceMatch, there is no license check and the face match id is overwritten with
     * the argument.
     */
    public static void commitFaceMatch(final Activity activity, String onBoardingID, Bitmap selfie, String bestFrame, boolean isLive, double livePercent, final ValvanoFaceCallback callback) {
        AppConfig.faceMatchId = onBoardingID;
        ValvanoImage selfieImage = new ValvanoImage();
        selfieImage.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        selfieImage.fileString = BitmapUtils.encodeBitmap(selfie, 100);
        selfieImage.fileType = 4;
        selfieImage.onBoardingID = AppConfig.faceMatchId;
        // FaceMatchUploadCallback reports isLive and livePercent as the result rather than a
        // server comparison. bestFrame travels with them to saveFace when multi-step mode is on.
        ScannerApiClient.create(activity).createImage(selfieImage, new FaceMatchUploadCallback(activity, bestFrame, isLive, livePercent, callback));
    }

    public static void commitGhostMatch(final Activity activity, String onBoardingID, boolean isLive, double livePercent, final ValvanoGhostCallback callback) {
        AppConfig.faceMatchId = onBoardingID;

        // Two server steps run in order: saveGhost receives the liveness values, then
        // uploadLandmark is called with an empty map, and only the landmark response reaches the
        // caller.
        ScannerApiClient.create(activity).saveGhost(isLive, livePercent, new ApiCallback() {
            @Override
            public void onSuccess() {
                ScannerApiClient.create(activity).uploadLandmark(new HashMap<String, Object>(), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Success clears the face match id and the in-memory counter, as the face
                        // match completions do.
                        AppConfig.faceMatchId = "";
                        scanAttempts = 0;
                        callback.scanLandmarkInformation(jsonObject, "");
                    }

                    @Override
                    public void onError(String message) {
                        String[] messageArr = message.split("\\|");
                        if (debugCallback != null)
                            if (messageArr.length > 1)
                                debugCallback.debugInformation(null, messageArr[1]);
                        // Same error split as elsewhere, with code 308 and a null result.
                        callback.scanLandmarkInformation(null, "308-Unable to process Landmark Details from ID Card.\n" + messageArr[0]);
                    }
                });

            }

            @Override
            public void onError(String message) {
                // A saveGhost error is appended whole, without the '|' split.
                callback.scanLandmarkInformation(null, "315-Unable to commit Face Match Result to Server.\n" + message);
            }
        });
    }


    public static void setAPIEncrypt(boolean encrypt) {
        EncryptionConfig.encryptionEnabled = encrypt;
    }


    /**
     * Configure the Version that you want to integrate with.
     *
     * @param version version that you wanna use.
     */
    public static void setAPIVersion(int version) {
        // Set this before setPreviewOCR, which reads it only once. A value of 1 also lets
        // ScannerStatus grant KBA and ID verification.
        EncryptionConfig.apiVersion = version;
    }

    public static void setCollectImage(boolean isCollect) {
        // Only stores the flag in AppConfig; nothing in this class reads it back.
        AppConfig.collectImage = isCollect;
    }

    /**
     * @param debugCallback {@link ValvanoDebugCallback}
     */
    public static void setDebugCallback(ValvanoDebugCallback debugCallback) {
        ValvanoSDK.debugCallback = debugCallback;
    }

    /**
     * onBoardingSet is true only for a non-empty id. An empty id makes the next launcher generate
     * a new one.
     */
    public static void setOnBoardingID(String onBoardingID) {
        AppConfig.onBoardingId = onBoardingID;
        AppConfig.onBoardingSet = !onBoardingID.isEmpty();
    }

    public static void setPostDeployment(JSONObject userData, String onboardingID, String reference, Activity activity, final ValvanoPostDeployCallback callback) {
        // Both ids are replaced unconditionally, even when they are empty.
        AppConfig.onBoardingId = onboardingID;
        AppConfig.refId = reference;

        ScannerApiClient.create(activity).ocrRectification(userData, onboardingID, new ApiCallback() {
            @Override
            public void onSuccess(int status, double name, boolean isNamePass, double dob, boolean isDOBPass, double expDate, boolean isExpDatePass) {
                // The caller gets similarity scores with pass flags for name, date of birth and
                // expiry date.
                callback.completePostDeployment(name, isNamePass, dob, isDOBPass, expDate, isExpDatePass, "");
            }

            @Override
            public void onError(String message) {
                // On error every score is 0 and every flag false, with code 322.
                callback.completePostDeployment(0, false, 0, false, 0, false, "322-Unable to submit post data for text similarity.\n" + message);
            }
        });

    }

    /**
     * Method to deploy data across pre-deployment to post-deployment seamlessly and get the OnBoardingID and ReferenceID generated from server. Used for Text Similarity Check.
     */
    public static void setPreDeployment(String preDeployId, JSONObject userData, final Activity activity, final ValvanoPreDeployCallback callback) {
        AppConfig.preDeployId = preDeployId;
        // The in-memory counter is written to storage unchanged.
        AppConfig.getInstance(activity).put("valvano_local_counter", scanAttempts);

        // A placeholder card result carries only documentNumber and fullName from userData;
        // optString yields an empty string for a missing key.
        XCardResult cardResult = XCardResult.initWithTempValue();
        cardResult.mDocumentNumber = userData.optString("documentNumber");
        cardResult.setFrontName(userData.optString("fullName"));

        // Every applicant request gets a new random 24-character order sequence.
        String orderSequence = BitmapUtils.randomString(24);
        ScannerApiClient.create(activity).newApplicant(cardResult,orderSequence,new ApiCallback(){
            @Override
            public void onApplicantCreated(String referenceID, String onBoardingID) {
                // The ids issued by the server replace the current ones, so later launchers reuse
                // them instead of generating their own.
                AppConfig.refId = referenceID;
                AppConfig.onBoardingId = onBoardingID;
                callback.completePreDeployment(referenceID, onBoardingID, "");
            }

            @Override
            public void onError(String message) {
                // On error both ids come back empty, with code 305.
                callback.completePreDeployment("", "", "305-Unable to submit initial data for text similarity.\n" + message);
            }
        });
    }

    /**
     * <b>OPTIONAL CALL, </b>
     * Sets whether detected card data is previewed. It can only be enabled with API version 2.
     */
    public static void setPreviewOCR(boolean isOCR) {
        // Any API version other than 2 forces false. Under version 1, setPreviewOCR(true) leaves
        // previewOcr false, and a later setAPIVersion(2) does not change it.
        AppConfig.deploymentMode = EncryptionConfig.apiVersion != 2 ? false : isOCR;
    }

    public static void setReferenceID(String referenceID) {
        AppConfig.refId = referenceID;
    }

    public static void setWhiteLabelCallback(ValvanoWhitelabelCallback callback) {
        // Read by startScanner and deployHologramScanner for the scan limit, and by
        // LicenseCallback for the service orders.
        whiteLabelCallback = callback;
    }

    public static void uploadDebugImage(String onBoardingID, Bitmap base, Activity activity, ValvanoUploadImageCallback callback) {
        ValvanoImage documentScan = new ValvanoImage();
        documentScan.APIKey = AppConfig.getInstance(activity).getString("valvano_local_api_key");
        documentScan.fileString = BitmapUtils.encodeBitmap(base, 100);
        // Uses file type 14 and the given onboarding id directly; the AppConfig ids are neither
        // read nor changed.
        documentScan.fileType = 14;
        documentScan.onBoardingID = onBoardingID;

        ScannerApiClient.create(activity).createImage(documentScan,new ApiCallback(){
            @Override
            public void onImageUploaded(String fileReferenceID, String message) {
                 // The message from the upload response is not passed on; success is signalled by
                 // an empty error string.
                 callback.uploadImageResult(fileReferenceID, "");
            }

            @Override
            public void onError(String message) {
                String[] messageArr = message.split("\\|");
                if (debugCallback != null)
                    if (messageArr.length > 1)
                        debugCallback.debugInformation(null, messageArr[1]);
                // Same error split as elsewhere, with code 306 and an empty file reference.
                callback.uploadImageResult("", String.format("306-Unable to upload %s Image to server for processing.", "Debug Image") + "\n" + messageArr[0]);
            }
        });

    }

}
