/*
 * Exercises ScanProcessor, the test scanning flow, through a recording subclass of
 * XScannerV2TestActivity. start stores the processor in AppConfig and opens the screen it
 * launched. Tests then show card sides to the screen's recognizer view and read the final array
 * from ScannerProcessorTest.Outcome. Progress from side to side is followed through hook names the
 * screen records, and a side is shown only after the hook for the side before it has been heard.
 * Effects on the server are checked by looking up the applicant saved under the onboarding id
 * OB-TEST-SCAN.
 */
package app.scanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.example.flutter_auth.capture.ScanConfigFactory;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Activity.XScannerV2TestActivity;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeIDConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.scanner.AppConfig;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanProcessorTest {

    /** The test scanning screen as the SDK's caller subclasses it; it notes the hooks it hears. */
    public static class Screen extends XScannerV2TestActivity {
        /**
         * Hook names heard so far; the helpers poll this with contains to learn which side the
         * screen is on.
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

        /**
         * Exposes the protected bypassOCRChecksTimeoutDeployScanner so a test can end the scan by
         * timeout at a chosen point.
         */
        void timeOut() {
            bypassOCRChecksTimeoutDeployScanner();
        }
    }

    private ServerSession session;
    private Activity launcher;
    /**
     * Result arrays hold card, result id, onboarding id and error, in the order
     * ScannerProcessorTest.Outcome stores them.
     */
    private final ScannerProcessorTest.Outcome outcome = new ScannerProcessorTest.Outcome();

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        AppConfig.onBoardingId = "OB-TEST-SCAN";
    }

    @After
    public void stopServer() {
        session.stop();
    }

    /** Starts the processor as ValvanoSDK.deployScannerV2Test does and opens the screen it launched. */
    private Screen start(CardConfig config) {
        // Kept in AppConfig's static field, as the SDK's deploy does, before the launch and the
        // opening of the screen.
        AppConfig.scannerTestProcessor = new ScanProcessor(config, outcome);
        AppConfig.scannerTestProcessor.openScannerActivity(launcher, Screen.class);
        return ServerSession.openStarted(launcher, Screen.class);
    }

    /** Shows each side once scanning has resumed, waiting for the screen to hear it, then the result. */
    private Object[] scan(Screen screen, ScannedDocument front, ScannedDocument back) throws InterruptedException {
        RecognizerRunnerView view = screen.findViewById(R.id.scanner_recognizer_view);
        // present's result is the awaited condition, so a frame the view refuses before scanning
        // resumes is shown again until it is taken.
        ServerSession.awaitThat(() -> view.present(front));
        // Waiting for the front hook keeps the back from reaching the view while the screen still
        // expects a front.
        ServerSession.awaitThat(() -> screen.heard.contains("front"));
        ServerSession.awaitThat(() -> view.present(back));
        // The result is read only after both sides have been shown.
        return ServerSession.await(outcome.results);
    }

    /**
     * Documents.scanMyKad walks the whole MyKad flow on the view, using heard to know when to show
     * each part. The saved result must then carry the front's name and number and the applicant's
     * ref_id, with IMG refs for the front, face and back images.
     */
    @Test
    public void aMyKadScanRunsFromHologramToTheSavedResult() throws Exception {
        Screen screen = start(ScanConfigFactory.INSTANCE.createMyKadConfig());
        Documents.scanMyKad(screen.findViewById(R.id.scanner_recognizer_view), screen.heard);
        Object[] result = ServerSession.await(outcome.results);
        XCardResult card = (XCardResult) result[0];
        assertEquals("", result[3]);
        assertEquals("900105-10-5678", card.mDocumentNumber);
        assertEquals("SITI AMINAH BINTI ABU", card.mFrontName);
        assertEquals(session.server.applicant("OB-TEST-SCAN").getString("ref_id"), result[1]);
        assertFalse("the commit's busy dialog is gone", ShadowDialog.getLatestDialog().isShowing());
        JSONObject images = outcome.images.get();
        for (String ref : new String[]{"refFrontID", "refFace", "refBackID"}) {
            assertTrue(ref, images.optString(ref).startsWith("IMG"));
        }
    }

    /**
     * With the template config, showing the front alone is enough for the hologram hook to be
     * heard; the test ends there.
     */
    @Test
    public void aTemplateMyKadPassesItsHologramStage() throws InterruptedException {
        Screen screen = start(Documents.templateMyKadConfig());
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(Documents.myKadFront());
        ServerSession.awaitThat(() -> screen.heard.contains("hologram"));
    }

    /**
     * The number appears on both sides, under identityCardNumber and cardNumber, but the address
     * comes only from the back, so mAddress proves the back was read.
     */
    @Test
    public void aSingaporeIdScanReadsBothSides() throws InterruptedException {
        Screen screen = start(new SingaporeIDConfig());
        ScannedDocument front = new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.FRONT)
                .field("identityCardNumber", "S1234567D").field("name", "TAN AH KOW").field("sex", "M")
                .field("dateOfBirth", "05-01-1990").image(Documents.card()).face(Documents.face());
        ScannedDocument back = new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.BACK)
                .field("cardNumber", "S1234567D").field("address", "1 ORCHARD RD").field("dateOfIssue", "01-02-2015")
                .image(Documents.card());

        Object[] result = scan(screen, front, back);
        XCardResult card = (XCardResult) result[0];
        assertEquals("", result[3]);
        assertEquals("S1234567D", card.mDocumentNumber);
        assertEquals("TAN AH KOW", card.mFrontName);
        assertEquals("1 ORCHARD RD", card.mAddress);
        assertTrue(((String) result[1]).startsWith("REF"));
        assertTrue(outcome.images.get().optString("refBackID").startsWith("IMG"));
    }

    /**
     * Hologram checking is off, so the flow does not stop at a hologram stage before the front is
     * read.
     */
    @Test
    public void endingTheChecksByTimeoutAfterTheFrontReportsTheFrontTaken() throws Exception {
        MyKadConfig config = ScanConfigFactory.INSTANCE.createMyKadConfig();
        config.setCheckHologram(false);
        Screen screen = start(config);
        RecognizerRunnerView view = screen.findViewById(R.id.scanner_recognizer_view);
        ServerSession.awaitThat(() -> view.present(Documents.myKadFront()));
        ServerSession.awaitThat(() -> screen.heard.contains("front"));
        // The timeout is forced right after the front hook, with the back never shown.
        screen.timeOut();
        ServerSession.await(outcome.results);

        // Indicators come from the applicant the server saved, not from the callback. They read
        // timeout true, front taken, back not taken, and not closed by the user, all as the
        // strings true and false.
        JSONObject indicators = session.server.applicant("OB-TEST-SCAN").getJSONObject("indicator_result");
        assertEquals("true", indicators.getString("timeout"));
        assertEquals("true", indicators.getString("scanned_front_id"));
        assertEquals("false", indicators.getString("scanned_back_id"));
        assertEquals("false", indicators.getString("close_by_user"));
    }
}
