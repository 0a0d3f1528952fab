/*
 * Drives the two hologram processors end to end under Robolectric against a signed-in server
 * session. Each test stores a HologramProcessor or HologramProcessor2 in AppConfig's static field,
 * has it launch a recording screen subclass from the launcher activity, and shows a
 * ScannedDocument to that screen's recognizer view. It then reads what the callback outcome
 * captured. The first processor reports through ScannerProcessorTest.Outcome's hologram slot as
 * card, result id, onboarding id and error. The second reports through the V3 outcome, with the
 * card as JSON first and the error second. In every passing test the error is an empty string.
 */
package app.scanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.flutter_auth.capture.ScanConfigFactory;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Activity.XHoloScannerActivity;
import com.valvano.reader.Activity.XHoloScannerV2Activity;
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
public class HologramProcessorTest {

    /** The hologram screen as the SDK's caller subclasses it; it notes the hooks it hears. */
    public static class Screen extends XHoloScannerActivity {
        /**
         * Hook names the screen heard, in arrival order; the tests only ask whether a name is
         * present, never where.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * Last value handed to setHologramProgress, kept so the faint-card test can check its
         * range after the progress hook is heard.
         */
        double progress;

        @Override protected void passHologramNameCheck() { heard.add("name"); }
        @Override protected void passHologramICCheck() { heard.add("ic"); }
        @Override protected void passHologramGhostCheck() { heard.add("ghost"); }
        @Override protected void setHologramProgress(double progress) { heard.add("progress"); this.progress = progress; }
        @Override protected void startScanHologram() { heard.add("startHologram"); }
        @Override protected void hasScanHologram() { heard.add("hologram"); }
    }

    /** The second hologram screen as the SDK's caller subclasses it. */
    public static class ScreenV2 extends XHoloScannerV2Activity {
        final List<String> heard = new ArrayList<>();

        @Override protected void setHologramProgress(double progress) { heard.add("progress"); }
        @Override protected void startScanHologram() { heard.add("startHologram"); }
        @Override protected void hasScanHologram() { heard.add("hologram"); }

        /**
         * Exposes the protected closeScannerByTimeout so a test can end the V2 scan as if its
         * timer had run out.
         */
        void timeOut() {
            closeScannerByTimeout();
        }
    }

    private ServerSession session;
    private Activity launcher;
    /**
     * Two outcomes because the two processors report through different callback types; each test
     * reads only the one its processor was given.
     */
    private final ScannerProcessorTest.Outcome outcome = new ScannerProcessorTest.Outcome();
    private final ScannerV3ProcessorTest.Outcome outcomeV2 = new ScannerV3ProcessorTest.Outcome();

    /**
     * AppConfig fields are static, so every test sets the multi-step flag and onboarding id again;
     * OB-HOLO is also the key the server's applicant record is looked up by.
     */
    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        AppConfig.multiStepEnabled = true;
        AppConfig.onBoardingId = "OB-HOLO";
    }

    @After
    public void stopServer() {
        // Each test built its own ServerSession in signIn, so its server is stopped here before
        // the next one starts.
        session.stop();
    }

    /** An old MyKad: the stand-in server takes a card picture standing upright for one. */
    private static ScannedDocument oldMyKad() {
        // Crops the top-left 200 by 252 pixels of the card picture, giving an image taller than it
        // is wide; createBitmap throws if Documents.card() is smaller than that region.
        return Documents.myKadFront().image(Bitmap.createBitmap(Documents.card(), 0, 0, 200, 252));
    }

    /** Starts the scan as ValvanoSDK.deployHologramScanner does and shows the card to its screen. */
    private Screen scan(ScannedDocument card) {
        return scan(ScanConfigFactory.INSTANCE.createMyKadConfig(), card);
    }

    private Screen scan(MyKadConfig config, ScannedDocument card) {
        // The processor goes into AppConfig's static slot before the launch, as the SDK does, and
        // reports to the shared outcome.
        AppConfig.hologramScanner = new HologramProcessor(config, outcome);
        AppConfig.hologramScanner.launchNextScan(1, launcher, Screen.class);
        Screen screen = ServerSession.openStarted(launcher, Screen.class);
        // The start hook must already have been heard once the screen is started, before any card
        // reaches the view.
        assertTrue(screen.heard.contains("startHologram"));
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(card);
        return screen;
    }

    /**
     * A passing scan reports the card read, the server applicant's ref_id as result id, and the
     * onboarding id set in signIn.
     */
    @Test
    public void aPassingHologramSavesTheCard() throws Exception {
        scan(Documents.myKadFront());
        Object[] result = ServerSession.await(outcome.hologram);

        assertEquals("", result[3]);
        assertEquals("900105-10-5678", ((XCardResult) result[0]).mDocumentNumber);
        assertEquals(session.server.applicant("OB-HOLO").getString("ref_id"), result[1]);
        assertEquals("OB-HOLO", result[2]);
    }

    /** A MyKad front with its number where the template reads it. */
    private static ScannedDocument templateMyKad() {
        // The same front as Documents.myKadFront() with one text box added; the number in it is
        // the document number the other tests expect.
        return Documents.myKadFront().text(0.03f, 0.23f, 0.3f, 0.06f, "900105-10-5678");
    }

    /**
     * Runs the first processor on a template-read card to a passing result, then opens the second
     * processor's screen from the same launcher on the same card; that second run only has to
     * reach a progress report.
     */
    @Test
    public void aTemplateReadMyKadIsUploadedForItsHologram() throws Exception {
        scan(Documents.templateMyKadConfig(), templateMyKad());
        assertEquals("", ServerSession.await(outcome.hologram)[3]);

        AppConfig.hologramScanner2 = new HologramProcessor2(Documents.templateMyKadConfig(), outcomeV2);
        AppConfig.hologramScanner2.openActivity(1, launcher, ScreenV2.class);
        ScreenV2 screen = ServerSession.openStarted(launcher, ScreenV2.class);
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(templateMyKad());
        ServerSession.awaitThat(() -> screen.heard.contains("progress"));
    }

    @Test
    public void anOldMyKadEndsWithItsFailReason() throws InterruptedException {
        // The portrait-shaped crop is what makes the scan fail; the assertion message is the error
        // itself, so a wrong prefix shows the whole text.
        scan(oldMyKad());
        Object[] result = ServerSession.await(outcome.hologram);
        assertTrue((String) result[3], ((String) result[3]).startsWith("4102-"));
    }

    @Test
    public void aCardFailingTheHologramCheckShowsItsOwnLowProgress() throws InterruptedException {
        // A 400 by 252 card whose left 200 columns are gray 140 and whose right 200 are gray 120,
        // so its halves differ by only 20 levels per channel.
        Bitmap faint = Bitmap.createBitmap(400, 252, Bitmap.Config.ARGB_8888);
        faint.eraseColor(Color.rgb(120, 120, 120));
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 252; y++) {
                faint.setPixel(x, y, Color.rgb(140, 140, 140));
            }
        }
        Screen screen = scan(Documents.myKadFront().image(faint));
        ServerSession.awaitThat(() -> screen.heard.contains("progress"));
        // The faint card must still give a progress strictly between 0 and 0.5; the message is the
        // progress value, so a failure shows what was heard.
        assertTrue(String.valueOf(screen.progress), screen.progress > 0 && screen.progress < 0.5);
    }

    /** Starts the scan as ValvanoSDK.deployHoloScannerV2 does and shows the card to its screen. */
    private ScreenV2 scanV2(ScannedDocument card) {
        // Mirrors the first helper for HologramProcessor2, which opens its screen with
        // openActivity instead of launchNextScan and reports to outcomeV2; no start hook is
        // checked here.
        AppConfig.hologramScanner2 = new HologramProcessor2(ScanConfigFactory.INSTANCE.createMyKadConfig(), outcomeV2);
        AppConfig.hologramScanner2.openActivity(1, launcher, ScreenV2.class);
        ScreenV2 screen = ServerSession.openStarted(launcher, ScreenV2.class);
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(card);
        return screen;
    }

    /**
     * The second processor gives the card as JSON, with the server's ref_id under ReferenceID, and
     * sets separate indicators where HologramPass is the string true.
     */
    @Test
    public void aPassingHologramSavesTheCardAsJson() throws Exception {
        scanV2(Documents.myKadFront());
        Object[] result = ServerSession.await(outcomeV2.hologram);

        JSONObject card = (JSONObject) result[0];
        assertEquals("", result[1]);
        assertEquals("900105-10-5678", card.getString("mDocumentNumber"));
        assertEquals(session.server.applicant("OB-HOLO").getString("ref_id"), card.getString("ReferenceID"));
        assertEquals("true", outcomeV2.indicators.get().getString("HologramPass"));
    }

    @Test
    public void anOldMyKadIsReportedInTheIndicators() throws Exception {
        // Here the test ends the V2 scan itself: it waits for a progress report, forces the
        // timeout, and only then waits for the result, so the indicators hold both
        // HologramDocumentVersion false and HologramTimeout true.
        ScreenV2 screen = scanV2(oldMyKad());
        ServerSession.awaitThat(() -> screen.heard.contains("progress"));
        screen.timeOut();
        ServerSession.await(outcomeV2.hologram);

        JSONObject indicators = outcomeV2.indicators.get();
        assertEquals("false", indicators.getString("HologramDocumentVersion"));
        assertEquals("true", indicators.getString("HologramTimeout"));
    }
}
