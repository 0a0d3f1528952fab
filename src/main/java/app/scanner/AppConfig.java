/*
 * The SDK's shared state. The static fields carry one scan or face session between ValvanoSDK, the
 * processors, the activities and ScannerApiClient: the onboarding, face and reference ids, the
 * deployment switches, the frame count and image qualities, the retry settings and the face
 * callback. getInstance(Context) opens the key-value store that outlives the process (the API key,
 * token, counter and licence flags), kept in the app's SharedPreferences; a missing key reads as "",
 * 0 or false.
 */
package app.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvano.reader.Callback.ValvanoFaceCallback;

import app.scanner2.HologramProcessor;
import app.scanner2.HologramProcessor2;
import app.scanner2.ImageCaptureProcessor;
import app.scanner2.ScanProcessor;
import app.scanner2.ScannerProcessor;
import app.scanner2.ScannerV2Processor;
import app.scanner2.ScannerV3Processor;

import java.lang.ref.WeakReference;

public class AppConfig {

    private static final String PREFERENCES_NAME = "valvano_local";

    /** The onboarding id of the current scan session; every request of the session sends it. */
    public static String onBoardingId = "";
    /** The onboarding id the face calls send, set when a face match or record starts. */
    public static String faceMatchId = "";
    /** The server's reference id of the saved scan result, sent as ref_id. */
    public static String refId = "";
    public static String lastOnBoardingId = "";
    public static String userId = "";
    public static String preDeployId = "";
    public static String sessionTimestamp = "";

    public static boolean onBoardingSet = false;
    /** Report the scan images first and finish landmark and billing on completeScanDeployment. */
    public static boolean deploymentMode = false;
    /** Commit face and scan results to the server before the callback is told. */
    public static boolean multiStepEnabled = false;
    /** Upload the extra frames (file type 11) a scan takes besides the card images. */
    public static boolean collectImage = false;
    /** Set once the scan result has been saved and refId holds its reference. */
    public static boolean resultCommitted = false;
    public static boolean rescan = false;
    public static boolean sendUncropped = true;

    /** Frames the multi-frame checks take and upload; the licence sets it. */
    public static int multiFrameCount = 4;
    public static int imageQuality = 90;
    public static int fullImageQuality = 90;
    public static int cropImageQuality = 90;
    public static int hologramImageQuality = 80;

    /** How many times a failed upload is sent again, and how long to wait before each time. */
    public static int retryLimit = 3;
    public static long timeoutMs = 1000L;

    /** The processor of the running ID scan (deployScanner, deployScannerDirect). */
    public static ScannerProcessor scannerProcessor;
    /** The processor of the running V2 scan (deployScannerV2). */
    public static ScannerV2Processor scannerV2Processor;
    /** The processor of the running test scan (deployScannerV2Test). */
    public static ScanProcessor scannerTestProcessor;
    /** The processor of the running V3 scan (deployScannerV3). */
    public static ScannerV3Processor scannerV3Processor;
    /** The processors of the running hologram scans (deployHologramScanner, deployHoloScannerV2). */
    public static HologramProcessor hologramScanner;
    public static HologramProcessor2 hologramScanner2;
    /** The processor of the running passport cover capture (deployImageCapture). */
    public static ImageCaptureProcessor imageCaptureProcessor;

    public static ValvanoFaceCallback faceMatchCallback;
    public static WeakReference<Activity> contextReference;

    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
