/*
 * Runs ScannerProcessor and the SDK's deploy entry points end to end under Robolectric against the
 * session's server, for MyKad, passport, Singapore cards, an army card and reading driven by the
 * camera. Each test starts a scan from the signed-in launcher and opens the screen it launched. It
 * then feeds card sides to the recognizer view, or for the direct screen to the static Engine and
 * ShadowDeviceCamera, and waits for the Outcome callback's result array. Screens record hook names
 * so a helper knows when to show the next side. @After closes any screen kept in opened, revokes
 * the test licence and stops the server.
 */
package app.scanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.example.flutter_auth.capture.ScanConfigFactory;
import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Activity.XScannerDirectActivity;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import camera.device.ShadowDeviceCamera;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeDLConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeIDConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeVPConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeWPConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.R;
import com.valvano.reader.TestLicence;
import com.valvano.reader.ValvanoSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.scanner.AppConfig;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerProcessorTest {

    /** The scanning screen as the SDK's caller subclasses it; it notes the hooks it hears. */
    public static class Screen extends XScannerActivity {
        /**
         * Hook names in arrival order; tests check membership only, and the helpers steer by the
         * front and back entries.
         */
        final List<String> heard = new ArrayList<>();

        @Override protected void hasScanBack(Bitmap bitmap) { heard.add("back"); }
        @Override protected void hasScanFontSize() { heard.add("fontSize"); }
        @Override protected void hasScanFront(Bitmap bitmap) { heard.add("front"); }
        @Override protected void hasScanHologram() { heard.add("hologram"); }
        @Override protected void passHologramGhostCheck() { heard.add("ghost"); }
        @Override protected void passHologramICCheck() { heard.add("ic"); }
        @Override protected void passHologramNameCheck() { heard.add("name"); }
        @Override protected void setHologramProgress(double progress) { heard.add("progress"); }
        @Override protected void startScanBack() { heard.add("startBack"); }
        @Override protected void startScanFontSize() { heard.add("startFontSize"); }
        @Override protected void startScanFront() { heard.add("startFront"); }
        @Override protected void startScanHologram() { heard.add("startHologram"); }
    }

    /** The direct-API screen as the SDK's caller subclasses it; it notes the hooks it hears. */
    public static class DirectScreen extends XScannerDirectActivity {
        /**
         * The direct screen records only its front and back hooks, so tests can follow only which
         * sides it took.
         */
        final List<String> heard = new ArrayList<>();

        @Override protected void showScanningComplete() { }
        @Override protected void scanningProgress(double progressRatio) { }
        @Override protected void hasScanBack(Bitmap bitmap) { heard.add("back"); }
        @Override protected void hasScanHologram() { }
        @Override protected void hasScanFront(Bitmap bitmap) { heard.add("front"); }
        @Override protected void startScanBack() { }
        @Override protected void reconfigureRecognizer() { }
        @Override protected void startScanFrames() { }
        @Override protected void startScanHologram() { }
        @Override protected void startScanFront() { }
        @Override protected void startScanOcr() { }
        @Override protected void hasScannedFrames() { }
    }

    /** What the scan reports as its final result. */
    static final class Outcome implements ValvanoScannerCallback {
        /**
         * Each array holds card, result id, onboarding id and error in that order; every passing
         * test here expects the error to be empty.
         */
        final AtomicReference<Object[]> results = new AtomicReference<>();
        final AtomicReference<Object[]> hologram = new AtomicReference<>();
        /**
         * Each meta call adds three refs in face, front, back order.
         */
        final List<String> refs = new ArrayList<>();
        final AtomicReference<JSONObject> images = new AtomicReference<>();
        final AtomicReference<JSONObject> landmark = new AtomicReference<>();
        /**
         * Status and error joined as text: status false with error E stores falseE.
         */
        final AtomicReference<String> deployment = new AtomicReference<>();

        @Override public void scanResults(XCardResult card, String resultId, String onBoardingId, String error) {
            results.set(new Object[]{card, resultId, onBoardingId, error});
        }
        @Override public void hologramScanResults(XCardResult card, String resultId, String onBoardingId, String error) {
            hologram.set(new Object[]{card, resultId, onBoardingId, error});
        }
        @Override public void scanMetaResults(JSONObject images) { this.images.set(images); }
        @Override public void scanMetaResults(Bitmap face, String refFace, Bitmap front, String refFront, Bitmap back, String refBack, String error) {
            refs.add(refFace);
            refs.add(refFront);
            refs.add(refBack);
        }
        @Override public void scanImageResults(JSONObject images) { }
        @Override public void scanLandmarkInformation(JSONObject landmark) { this.landmark.set(landmark); }
        @Override public void scanSimilarityResults(boolean name, boolean number, boolean frontBack) { }
        @Override public void scanCompleteDeployment(boolean status, String error) { deployment.set(status + error); }
    }

    private ServerSession session;
    private Activity launcher;
    /**
     * Not final: deployAndScan replaces it for each card, so an earlier card's result cannot
     * satisfy the next wait.
     */
    private Outcome outcome = new Outcome();
    /** The screen the test opened: it is closed after the test, as the system closes a finished screen. */
    private ActivityController<?> opened;

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        AppConfig.multiStepEnabled = true;
        AppConfig.onBoardingId = "OB-TEST";
    }

    @After
    public void stopServer() {
        // Only screens opened through open are kept here; screens from ServerSession.openStarted
        // are not closed by this step.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        // Licence state is shared across tests, so any licence a test granted through TestLicence
        // is revoked before the next test.
        TestLicence.revoke();
        session.stop();
    }

    /** Starts the processor as ValvanoSDK.startScanner does and opens the screen it launched. */
    private <T extends Activity> T start(CardConfig config, Class<T> screen) {
        // The processor goes into AppConfig's static slot before start2 launches the screen, as
        // the SDK's own start does.
        ScannerProcessor processor = new ScannerProcessor(config, outcome);
        AppConfig.scannerProcessor = processor;
        processor.start2(1, launcher, screen);
        return open(screen);
    }

    /** Opens the screen that the launcher started, as the system does, and keeps it to close after the test. */
    private <T extends Activity> T open(Class<T> screen) {
        // Reads the intent the launcher fired and checks that it names the expected screen class,
        // so a launch of the wrong screen fails here rather than later.
        Intent launched = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), launched.getComponent().getClassName());
        // setup takes the new screen through create, start and resume to visible, using the
        // launched intent as its own.
        ActivityController<T> controller = Robolectric.buildActivity(screen, launched).setup();
        opened = controller;
        return controller.get();
    }

    private static ScannedDocument passport() {
        // The document number carries a trailing MRZ filler, the name is split into primary and
        // secondary ids, and the dates are YYMMDD. The passport test expects A1234567, AMINAH
        // SITI, Malaysia and 1990-01-05 from them.
        return new ScannedDocument(Country.MALAYSIA, Type.PASSPORT, ScannedDocument.Side.FRONT)
                .field("mrz.documentType", "P<").field("mrz.documentNumber", "A1234567<").field("mrz.primaryId", "AMINAH")
                .field("mrz.secondaryId", "SITI").field("mrz.gender", "F").field("mrz.nationality", "MYS")
                .field("mrz.dateOfExpiry", "300105").field("mrz.dateOfBirth", "900105").image(Documents.card()).face(Documents.face());
    }

    /**
     * The hologram start hook is checked before any card is shown. The saved result must have
     * matching front and back numbers, and every image ref passed to scanMetaResults must start
     * with IMG.
     */
    @Test
    public void aMyKadScanRunsFromHologramToTheSavedResult() throws InterruptedException {
        Screen screen = start(ScanConfigFactory.INSTANCE.createMyKadConfig(), Screen.class);
        RecognizerRunnerView view = screen.findViewById(R.id.scanner_recognizer_view);
        assertTrue(screen.heard.contains("startHologram"));
        Documents.scanMyKad(view, screen.heard);
        Object[] result = ServerSession.await(outcome.results);

        XCardResult cardResult = (XCardResult) result[0];
        assertEquals("", result[3]);
        assertEquals("900105-10-5678", cardResult.mDocumentNumber);
        assertEquals("SITI AMINAH BINTI ABU", cardResult.mFrontName);
        assertEquals("F", cardResult.mGender);
        assertEquals("1990-01-05", cardResult.mDateOfBirth);
        assertEquals("Selangor", cardResult.mPlaceOfBirth);
        assertEquals("900105-10-5678", cardResult.mBackDocumentNumber);
        assertTrue(((String) result[1]).startsWith("REF"));
        assertEquals("OB-TEST", result[2]);
        assertTrue(outcome.refs.stream().allMatch(ref -> ref.startsWith("IMG")));
    }

    /**
     * A passport is one-sided: a single presented frame is enough for the result to arrive.
     */
    @Test
    public void aPassportScanReadsItsMrz() throws InterruptedException {
        Screen screen = start(new PassportConfig(), Screen.class);
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(passport());
        Object[] result = ServerSession.await(outcome.results);

        XCardResult cardResult = (XCardResult) result[0];
        assertEquals("", result[3]);
        assertEquals("A1234567", cardResult.mDocumentNumber);
        assertEquals("AMINAH SITI", cardResult.mFrontName);
        assertEquals("Malaysia", cardResult.mNationality);
        assertEquals("1990-01-05", cardResult.mDateOfBirth);
        assertTrue(((String) result[1]).startsWith("REF"));
    }

    /** Deploys a scan as the SDK's caller does, shows it each side once the screen asks for it, and gives the card read. */
    private XCardResult deployAndScan(CardConfig config, ScannedDocument... sides) throws InterruptedException {
        // A fresh Outcome for each card, because one test runs several cards in a row and the old
        // one would already hold the previous card's array.
        outcome = new Outcome();
        // Goes through the public deployScanner entry point, which launches Screen from the
        // launcher and reports to this outcome.
        ValvanoSDK.deployScanner(config, launcher, Screen.class, outcome);
        Screen screen = ServerSession.openStarted(launcher, Screen.class);
        RecognizerRunnerView view = screen.findViewById(R.id.scanner_recognizer_view);
        for (int i = 0; i < sides.length; i++) {
            ScannedDocument side = sides[i];
            // The first side waits for the front hook, and every later side waits for the back
            // hook.
            String hook = i == 0 ? "front" : "back";
            // Shown again while the screen is still on this side (a check may take a frame first).
            ServerSession.awaitThat(() -> {
                // A scan can end with a result instead of the side's hook, as with the one-sided
                // licence. Checking for a result both stops further frames and ends the wait.
                if (!screen.heard.contains(hook) && outcome.results.get() == null) {
                    view.present(side);
                }
                return screen.heard.contains(hook) || outcome.results.get() != null;
            });
        }
        Object[] result = ServerSession.await(outcome.results);
        // The failure message is the config's simple class name, so a failing card names itself;
        // for the anonymous army config that name is empty.
        assertEquals(config.getClass().getSimpleName(), "", result[3]);
        return (XCardResult) result[0];
    }

    @Test
    public void aCurrentMyKadPassesTheRejectingVersionCheckToItsBack() throws InterruptedException {
        // Grants the test licence the deploy path runs with; @After revokes it again.
        TestLicence.grantScanAndFace();
        MyKadConfig config = ScanConfigFactory.INSTANCE.createMyKadConfig();
        // With the hologram stage off and old cards rejected, a current MyKad must still pass the
        // version check and have its back read, shown by the back document number.
        config.setCheckHologram(false);
        config.setRejectOldIC(true);
        assertEquals("900105-10-5678", deployAndScan(config, Documents.myKadFront(), Documents.myKadBack()).mBackDocumentNumber);
    }

    @Test
    public void templateSingaporeAndMyTenteraCardsCompleteThroughDeployScanner() throws InterruptedException {
        TestLicence.grantScanAndFace();
        // A bare MyKadConfig with the default config off: its sides carry text boxes at set
        // positions instead of named fields. Hologram and font-size stages are off, so only a
        // front and a back are needed.
        MyKadConfig template = new MyKadConfig();
        template.setScanDefaultConfig(false);
        template.setCheckHologram(false);
        template.setCheckFontSize(false);
        XCardResult myKad = deployAndScan(template,
                new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT)
                        .text(0.03f, 0.23f, 0.3f, 0.06f, "900105-10-5678").text(0.02f, 0.66f, 0.5f, 0.08f, "SITI AMINAH BINTI ABU")
                        .text(0.03f, 0.75f, 0.5f, 0.04f, "NO 5 JALAN MAWAR").text(0.03f, 0.80f, 0.5f, 0.04f, "47301 PETALING JAYA")
                        .text(0.66f, 0.87f, 0.3f, 0.05f, "WARGANEGARA ISLAM PEREMPUAN").image(Documents.card()).face(Documents.face()),
                new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.BACK)
                        .text(0.30f, 0.62f, 0.4f, 0.06f, "900105-10-5678").image(Documents.card()));
        assertEquals("SITI AMINAH BINTI ABU", myKad.mFrontName);

        SingaporeVPConfig visitPassConfig = new SingaporeVPConfig();
        // setStableFrame(1) is set on both Singapore passes and on no other card in this test.
        visitPassConfig.setStableFrame(1);
        XCardResult visitPass = deployAndScan(visitPassConfig,
                new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.FRONT).text(0.05f, 0.1f, 0.3f, 0.05f, "G1234567N")
                        .text(0.35f, 0.4f, 0.4f, 0.05f, "JOHN SMITH").image(Documents.card()).face(Documents.face()),
                new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.BACK).text(0.42f, 0.30f, 0.3f, 0.05f, "G1234567N")
                        .image(Documents.card()));
        assertEquals("JOHN SMITH", visitPass.mFrontName);

        SingaporeWPConfig workPermitConfig = new SingaporeWPConfig();
        workPermitConfig.setStableFrame(1);
        // The expected name, ALI BIN AHMAD, comes from Documents.workPermitFront(); only the
        // back's date box is built here.
        XCardResult workPermit = deployAndScan(workPermitConfig, Documents.workPermitFront().image(Documents.card()).face(Documents.face()),
                new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.BACK).text(0.47f, 0.545f, 0.16f, 0.05f, "01-02-2024")
                        .image(Documents.card()));
        assertEquals("ALI BIN AHMAD", workPermit.mFrontName);

        XCardResult singaporeId = deployAndScan(new SingaporeIDConfig(),
                new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.FRONT).field("identityCardNumber", "S1234567D")
                        .field("name", "TAN AH KOW").image(Documents.card()).face(Documents.face()),
                new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.BACK).field("cardNumber", "S1234567D")
                        .field("address", "1 ORCHARD RD").image(Documents.card()));
        assertEquals("1 ORCHARD RD", singaporeId.mAddress);

        // The driving licence has a front only, so deployAndScan waits just for the front hook or
        // the result.
        XCardResult licence = deployAndScan(new SingaporeDLConfig(),
                new ScannedDocument(Country.SINGAPORE, Type.DL, ScannedDocument.Side.FRONT).field("licenceNumber", "S1234567D")
                        .field("name", "TAN AH KOW").image(Documents.card()).face(Documents.face()));
        assertEquals("TAN AH KOW", licence.mFrontName);

        // No config class offers the army card (scan type 2): the caller's own config names its type.
        XCardResult myTentera = deployAndScan(new CardConfig() { { scanType = 2; } },
                new ScannedDocument(Country.MALAYSIA, Type.MyTentera, ScannedDocument.Side.FRONT).field("documentNumber", "900105-10-5678")
                        .field("fullName", "AHMAD BIN ALI").field("address", "KEM SUNGAI BESI\n57000 KUALA LUMPUR\nWP KUALA LUMPUR")
                        .image(Documents.card()).face(Documents.face()),
                new ScannedDocument(Country.MALAYSIA, Type.MyTentera, ScannedDocument.Side.BACK).image(Documents.card()));
        // Only the first line of the three-line address ends in mAddress. No field shown here
        // gives the date or place of birth, yet both must be filled.
        assertEquals("KEM SUNGAI BESI", myTentera.mAddress);
        assertEquals("1990-01-05", myTentera.mDateOfBirth);
        assertEquals("Selangor", myTentera.mPlaceOfBirth);
    }

    /**
     * The server is stopped after the screen opens but before the passport is shown, so the front
     * image upload fails. The error begins with the 306- upload message and also contains a 500-
     * part.
     */
    @Test
    public void anUploadTheServerRefusesEndsInItsCode() throws InterruptedException {
        Screen screen = start(new PassportConfig(), Screen.class);
        session.stop();
        ((RecognizerRunnerView) screen.findViewById(R.id.scanner_recognizer_view)).present(passport());
        Object[] result = ServerSession.await(outcome.results);
        assertTrue((String) result[3], ((String) result[3]).startsWith("306-Unable to upload Front ID Image"));
        assertTrue(((String) result[3]).contains("500-"));
    }

    @Test
    public void theDirectScreenReadsACameraFrame() throws InterruptedException {
        // The direct screen reads from the camera. Engine.show sets the document the recognizer
        // returns, and ShadowDeviceCamera.show sets the frame delivered.
        DirectScreen screen = start(new PassportConfig(), DirectScreen.class);
        Engine.show(passport());
        ShadowDeviceCamera.show(Documents.card());
        Object[] result = ServerSession.await(outcome.results);
        // Both are static, so they are set back to null once the result is in, before later tests
        // run.
        ShadowDeviceCamera.show(null);
        Engine.show(null);
        assertEquals("", result[3]);
        assertEquals("A1234567", ((XCardResult) result[0]).mDocumentNumber);
    }

    @Test
    public void aMyKadThroughTheDirectScreenReadsItsFrontThenItsBack() throws InterruptedException {
        TestLicence.grantScanAndFace();
        // The screen launched through deployScannerDirect is opened with open, so @After can close
        // it.
        ValvanoSDK.deployScannerDirect(ScanConfigFactory.INSTANCE.createMyKadConfig(), launcher, DirectScreen.class, outcome);
        DirectScreen screen = open(DirectScreen.class);
        // The camera frame stays the same card picture throughout; only the document Engine
        // returns changes from front to back.
        ShadowDeviceCamera.show(Documents.card());
        Engine.show(Documents.myKadFront());
        ServerSession.awaitThat(() -> screen.heard.contains("front"));
        // The front stays in view for some frames after it is taken, as it does until the card is turned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Engine.show(Documents.myKadBack());
        Object[] result = ServerSession.await(outcome.results);
        ShadowDeviceCamera.show(null);
        Engine.show(null);
        assertEquals("", result[3]);
        // The two numbers come from different sides, so equal values show the back was read as the
        // same card.
        assertEquals("900105-10-5678", ((XCardResult) result[0]).mDocumentNumber);
        assertEquals("900105-10-5678", ((XCardResult) result[0]).mBackDocumentNumber);
        assertTrue(screen.heard.contains("back"));
    }
}
