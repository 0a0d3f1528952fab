/*
 * Robolectric tests drive the V3 card-scanning processor, which reports the card and its results
 * as JSON rather than as a card object. The nested Outcome implements the scanner callback and
 * keeps the last value of each report in an AtomicReference, so a test can block on a result or
 * poll for it. Each test starts the processor through openActivity, presents images to the
 * launched Screen, whose hooks are recorded as strings, and then reads the JSON card. Setup signs
 * in and sets the static onboarding id first. Teardown clears the static deployment flag and stops
 * the server. The resumed-deployment test feeds saved JSON state through restoreState instead of
 * scanning.
 */
package app.scanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.example.flutter_auth.capture.ScanConfigFactory;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Activity.XScannerV3Activity;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeWPConfig;
import com.valvano.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.scanner.AppConfig;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerV3ProcessorTest {

    /** The V3 scanning screen as the SDK's caller subclasses it; it notes the hooks it hears. */
    public static class Screen extends XScannerV3Activity {
        /**
         * Appended in call order by every hook below; tests only check membership, so repeated
         * hooks such as progress add duplicates.
         */
        final List<String> heard = new ArrayList<>();

        @Override protected void startScanFront() { heard.add("startFront"); }
        @Override protected void startScanBack() { heard.add("startBack"); }
        @Override protected void startScanHologram() { heard.add("startHologram"); }
        @Override protected void startScanFrames() { heard.add("startFrames"); }
        @Override protected void scanningProgress(double progress) { heard.add("progress"); }
        @Override protected void hasScanFront(Bitmap data) { heard.add("front"); }
        @Override protected void hasScanBack(Bitmap data) { heard.add("back"); }
        @Override protected void hasScanHologram() { heard.add("hologram"); }
        @Override protected void hasScannedFrames() { heard.add("frames"); }
    }

    /** What the V3 scan reports, all as JSON. */
    static final class Outcome implements ValvanoScannerV2Callback {
        /**
         * Holds the card JSON at index 0 and the error message at index 1; it stays null until the
         * scan reports.
         */
        final AtomicReference<Object[]> results = new AtomicReference<>();
        final AtomicReference<Object[]> hologram = new AtomicReference<>();
        final AtomicReference<JSONObject> indicators = new AtomicReference<>();
        final AtomicReference<JSONObject> images = new AtomicReference<>();
        final AtomicReference<JSONObject> landmark = new AtomicReference<>();
        final AtomicReference<String> deployment = new AtomicReference<>();

        /**
         * Each callback replaces the previous value, so tests see only the latest report and wait
         * until the reference is non-null.
         */
        @Override public void scanResults(JSONObject result, String errorMessage) { results.set(new Object[]{result, errorMessage}); }
        @Override public void hologramScanResults(JSONObject result, String errorMessage) { hologram.set(new Object[]{result, errorMessage}); }
        @Override public void scanIndicatorResults(JSONObject indicators) { this.indicators.set(indicators); }
        @Override public void scanMetaResults(JSONObject images) { this.images.set(images); }
        /**
         * Image and similarity reports are accepted but discarded, since no test here checks them.
         */
        @Override public void scanImageResults(JSONObject images) { }
        @Override public void scanLandmarkInformation(JSONObject landmark) { this.landmark.set(landmark); }
        @Override public void scanSimilarityResults(JSONObject similarity) { }
        /**
         * Status and message are concatenated: true with an empty message gives "true", which the
         * deployment test expects; a failure reads as false followed by its message.
         */
        @Override public void scanCompleteDeployment(boolean status, String errorMessage) { deployment.set(status + errorMessage); }
    }

    private ServerSession session;
    private Activity launcher;
    /**
     * JUnit builds a new test instance per method, so each test gets an empty Outcome and no
     * report carries over.
     */
    private final Outcome outcome = new Outcome();

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        // Static value that the saved card must carry back as its OnBoardingID.
        AppConfig.onBoardingId = "OB-V3";
    }

    @After
    public void stopServer() {
        // deploymentMode is static and set by the deployment test; leaving it true would change
        // later tests in the same run.
        AppConfig.deploymentMode = false;
        session.stop();
    }

    /** Starts the processor as ValvanoSDK.deployScannerV3 does and opens the screen it launched. */
    private Screen start(CardConfig config) {
        AppConfig.scannerV3Processor = new ScannerV3Processor(config, outcome);
        AppConfig.scannerV3Processor.openActivity(launcher, Screen.class);
        // Builds the Screen from the intent the launcher started, so openActivity must run first.
        return ServerSession.openStarted(launcher, Screen.class);
    }

    @Test
    public void aMyKadScanRunsFromHologramToTheSavedResult() throws Exception {
        Screen screen = start(ScanConfigFactory.INSTANCE.createMyKadConfig());
        Documents.scanMyKad(screen.findViewById(R.id.scanner_recognizer_view), screen.heard);
        Object[] result = ServerSession.await(outcome.results);

        // The V3 card arrives as JSON, so fields are read by their names instead of by object
        // fields.
        JSONObject card = (JSONObject) result[0];
        assertEquals("", result[1]);
        assertEquals("900105-10-5678", card.getString("mDocumentNumber"));
        assertEquals("SITI AMINAH BINTI ABU", card.getString("mFrontName"));
        // The ReferenceID must equal the ref_id the server stored for this onboarding id, tying
        // the saved card to the server's applicant record.
        assertEquals(session.server.applicant("OB-V3").getString("ref_id"), card.getString("ReferenceID"));
        assertEquals("OB-V3", card.getString("OnBoardingID"));
        for (String ref : new String[]{"refFrontID", "refFace", "refBackID"}) {
            assertTrue(ref, outcome.images.get().optString(ref).startsWith("IMG"));
        }
    }

    @Test
    public void aSingaporeWorkPermitScanReadsItsTemplate() throws Exception {
        SingaporeWPConfig config = new SingaporeWPConfig();
        // With default scanning and front-back scanning off and a single stable frame, one
        // presented front image is enough to finish the scan.
        config.setScanDefaultConfig(false);
        config.setScanFrontBack(false);
        config.setStableFrame(1);
        Screen screen = start(config);
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(
                Documents.workPermitFront()
                        .image(Documents.card()));
        // Blocks until the card JSON and error message have been stored.
        Object[] result = ServerSession.await(outcome.results);

        JSONObject card = (JSONObject) result[0];
        assertEquals("", result[1]);
        assertEquals("WP 0123456", card.getString("mDocumentNumber"));
        assertEquals("ALI BIN AHMAD", card.getString("mFrontName"));
        assertEquals("WELDER", card.getString("mEmploymentOccupation"));
        assertTrue(card.getString("ReferenceID").startsWith("REF"));
        // Only the front image ref is checked because this configuration never scans a back.
        assertTrue(outcome.images.get().optString("refFrontID").startsWith("IMG"));
    }

    @Test
    public void theResumedDeploymentReportsTheLandmarkAndCompletes() throws Exception {
        // As ValvanoSDK.completeScanDeploymentV3 resumes a scan in deployment mode.
        AppConfig.deploymentMode = true;
        // Turns on the landmark status the resumed scan consults before reporting a landmark.
        AppConfig.getInstance(launcher).put("valvano_landmark_status", true);
        // Built without a configuration; restoreState must supply images, the saved card JSON,
        // configuration and callback before proceedScan.
        ScannerV3Processor processor = new ScannerV3Processor(outcome);
        JSONObject saved = new JSONObject().put("mDocumentType", "MyKad").put("mDocumentNumber", "900105-10-5678")
                .put("ReferenceID", "REF-1").put("OnBoardingID", "OB-V3");
        processor.restoreState(new JSONObject().put("refBackID", "IMG-1"), saved, ScanConfigFactory.INSTANCE.createMyKadConfig(), outcome);
        processor.proceedScan(launcher);

        // "true" means status true with an empty error message, given how the callback
        // concatenates them.
        assertEquals("true", ServerSession.await(outcome.deployment));
        assertTrue(outcome.landmark.get().has("landmark_score"));
        // The images handed to restoreState come back unchanged through the meta callback.
        assertEquals("IMG-1", outcome.images.get().getString("refBackID"));
    }
}
