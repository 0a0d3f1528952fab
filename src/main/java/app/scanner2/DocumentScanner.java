/*
 * The steps of an ID scan that ValvanoSDK and the scanning screens drive on ScannerProcessor:
 * start it, take the screen's listener and each recognized frame, move between scan stages, finish
 * or resume the session, and hand back its recognizer and card config.
 */
package app.scanner2;

import android.app.Activity;

import com.microblink.entities.recognizers.Recognizer;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;

import ui.ScanOverlay;

public interface DocumentScanner {

    void start2(int count, Activity activity, Class cls);

    void finishSession(Activity activity);

    void setOverlay(ScanOverlay overlay);

    void submitFrontImage(String onBoardingID, Activity activity, ValvanoWhitelabelCallback callback);

    void restoreState(JSONObject state, XCardResult cardResult, CardConfig cardConfig, ValvanoScannerCallback callback);

    CardConfig getCardConfig();

    void continueAfterLandmark(Activity activity);

    Recognizer getRecognizer();

    void handleScanFinished(Activity activity);

    void updateOverlay();

    void processNextStep(Activity activity);

    void setScanStage(int stage);
}
