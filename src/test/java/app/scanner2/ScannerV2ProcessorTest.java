/*
 * Robolectric tests drive the V2 card-scanning processor end to end against a signed-in server
 * session. Each test builds a processor from a scan configuration and lets it launch a subclassed
 * scanning screen. It then presents document images to the screen's recognizer view and waits for
 * the shared Outcome callback to fill. The Screen subclass records every scanning hook as a
 * string, so tests can wait on a stage such as the hologram step. Setup signs in and sets the
 * static onboarding id before any processor starts, and teardown resets the static deployment flag
 * and stops the server. The last test skips the screen and resumes saved state directly to check
 * the landmark and deployment callbacks.
 */
package app.scanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.example.flutter_auth.capture.ScanConfigFactory;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Activity.XScannerV2Activity;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;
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

import app.scanner.AppConfig;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerV2ProcessorTest {

    /** The V2 scanning screen as the SDK's caller subclasses it; it notes the hooks it hears. */
    public static class Screen extends XScannerV2Activity {
        /**
         * Appended in call order by every hook below; tests only check membership, so repeated
         * hooks such as progress add duplicates without harm.
         */
        final List<String> heard = new ArrayList<>();

        @Override protected void startScanFront() { heard.add("startFront"); }
        @Override protected void startScanBack() { heard.add("startBack"); }
        @Override protected void startScanHologram() { heard.add("startHologram"); }
        @Override protected void startScanFrames() { heard.add("startFrames"); }
        /**
         * The progress value is dropped; only the fact that an update arrived is recorded.
         */
        @Override protected void scanningProgress(double progress) { heard.add("progress"); }
        /**
         * The bitmap is ignored here; captured images are checked through the upload refs in
         * outcome.images instead.
         */
        @Override protected void hasScanFront(Bitmap data) { heard.add("front"); }
        @Override protected void hasScanBack(Bitmap data) { heard.add("back"); }
        @Override protected void hasScanHologram() { heard.add("hologram"); }
        @Override protected void hasScannedFrames() { heard.add("frames"); }
    }

    private ServerSession session;
    private Activity launcher;
    /**
     * Results are read by index: 0 is the card, 1 the reference id, 2 the onboarding id and 3 the
     * error text, as the assertions below use them.
     */
    private final ScannerProcessorTest.Outcome outcome = new ScannerProcessorTest.Outcome();

    @Before
    public void signIn() throws Exception {
        // A fresh server per test, and signedInLauncher gives the activity the processor launches
        // its screen from.
        session = new ServerSession();
        launcher = session.signedInLauncher();
        // Static value; the saved result must echo it back as its onboarding id.
        AppConfig.onBoardingId = "OB-V2";
    }

    @After
    public void stopServer() {
        // deploymentMode is static and the deployment test sets it, so leaving it true would
        // change every later test in the same run.
        AppConfig.deploymentMode = false;
        session.stop();
    }

    /** Starts the processor as ValvanoSDK.deployScannerV2 does and opens the screen it launched. */
    private Screen start(MyKadConfig config) {
        AppConfig.scannerV2Processor = new ScannerV2Processor(config, outcome);
        AppConfig.scannerV2Processor.startScreen(launcher, Screen.class);
        // openStarted builds the Screen from the intent the launcher started, so startScreen must
        // run first or there is nothing to open.
        return ServerSession.openStarted(launcher, Screen.class);
    }

    @Test
    public void aMyKadScanRunsFromHologramToTheSavedResult() throws InterruptedException {
        // The default MyKad configuration begins at the hologram stage, which is checked before
        // any image is presented.
        Screen screen = start(ScanConfigFactory.INSTANCE.createMyKadConfig());
        RecognizerRunnerView view = screen.findViewById(R.id.scanner_recognizer_view);
        assertTrue(screen.heard.contains("startHologram"));

        Documents.scanMyKad(view, screen.heard);
        // Blocks until the callback has stored its results array.
        Object[] result = ServerSession.await(outcome.results);

        XCardResult card = (XCardResult) result[0];
        // An empty error string marks success; the old-card test shows a failure puts a code here
        // instead.
        assertEquals("", result[3]);
        assertEquals("900105-10-5678", card.mDocumentNumber);
        assertEquals("SITI AMINAH BINTI ABU", card.mFrontName);
        assertEquals("Selangor", card.mPlaceOfBirth);
        assertTrue(((String) result[1]).startsWith("REF"));
        assertEquals("OB-V2", result[2]);
        // Holds the upload refs; each of front, face and back must have been stored as an IMG
        // reference.
        JSONObject images = outcome.images.get();
        for (String ref : new String[]{"refFrontID", "refFace", "refBackID"}) {
            assertTrue(ref, images.optString(ref).startsWith("IMG"));
        }
    }

    @Test
    public void aTemplateMyKadPassesItsHologramStage() throws InterruptedException {
        Screen screen = start(Documents.templateMyKadConfig());
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(Documents.myKadFront());
        // Waits only for the hologram hook, not for a result, so the test passes as soon as that
        // stage is cleared by the front image alone.
        ServerSession.awaitThat(() -> screen.heard.contains("hologram"));
    }

    /** Starts a MyKad scan without its hologram step that rejects old cards, and gives its scanner view. */
    private RecognizerRunnerView startRejectingOldCards() {
        // The hologram step is turned off so the front image goes straight to the version check,
        // and rejectOldIC makes an old card end the scan.
        MyKadConfig config = ScanConfigFactory.INSTANCE.createMyKadConfig();
        config.setCheckHologram(false);
        config.setRejectOldIC(true);
        return start(config).findViewById(R.id.scanner_recognizer_view);
    }

    @Test
    public void anOldMyKadEndsTheScanWithItsVersionCode() throws InterruptedException {
        RecognizerRunnerView view = startRejectingOldCards();

        // The stand-in server takes a card image standing upright for the old card.
        Bitmap upright = Bitmap.createBitmap(Documents.card(), 0, 0, 200, 252);
        // The crop starts at the card's top-left corner and is 200 wide by 252 tall, so the
        // presented front is portrait rather than landscape.
        view.present(Documents.myKadFront().image(upright));
        Object[] result = ServerSession.await(outcome.results);
        // The error text doubles as the failure message, so a wrong outcome shows what arrived;
        // only its prefix is fixed.
        assertTrue((String) result[3], ((String) result[3]).startsWith("4102-"));
    }

    @Test
    public void aCurrentMyKadPassesTheRejectingVersionCheckToItsBack() throws InterruptedException {
        RecognizerRunnerView view = startRejectingOldCards();
        // The view was inflated in the screen activity, so its context is that Screen.
        Screen screen = (Screen) view.getContext();
        view.present(Documents.myKadFront());
        // Stops either on the front hook or on an early result, so a rejected card ends the wait
        // instead of timing out.
        ServerSession.awaitThat(() -> screen.heard.contains("front") || outcome.results.get() != null);
        // awaitThat re-evaluates the condition, so the back image is presented again on each check
        // until present returns true or a result exists.
        ServerSession.awaitThat(() -> outcome.results.get() != null || view.present(Documents.myKadBack()));

        Object[] result = ServerSession.await(outcome.results);
        assertEquals("", result[3]);
        // Read from the back-side number field, which proves the back was scanned after the
        // version check passed.
        assertEquals("900105-10-5678", ((XCardResult) result[0]).mBackDocumentNumber);
    }

    @Test
    public void theResumedDeploymentReportsTheLandmarkAndCompletes() throws Exception {
        // As ValvanoSDK.completeScanDeploymentV2 resumes a scan in deployment mode.
        AppConfig.deploymentMode = true;
        // Turns on the landmark status the resumed scan consults before reporting a landmark.
        AppConfig.getInstance(launcher).put("valvano_landmark_status", true);
        XCardResult card = new XCardResult();
        card.mDocumentType = "MyKad";
        card.mDocumentNumber = "900105-10-5678";
        // Built without a configuration; updateState must supply images, card, configuration and
        // callback before checkLandmark can resume.
        ScannerV2Processor processor = new ScannerV2Processor(outcome);
        processor.updateState(new JSONObject().put("refBackID", "IMG-1"), card, ScanConfigFactory.INSTANCE.createMyKadConfig(), outcome);
        processor.checkLandmark(launcher);

        // The deployment callback must report a status that reads as true.
        assertEquals("true", ServerSession.await(outcome.deployment));
        assertTrue(outcome.landmark.get().has("landmark_score"));
        // The images handed to updateState come back unchanged through outcome.images.
        assertEquals("IMG-1", outcome.images.get().getString("refBackID"));
    }
}
