package app.scanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.example.flutter_auth.capture.ScanConfigFactory;
import com.microblink.core.engine.Engine;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Activity.XScannerDirectActivity;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Camera.XCameraDirectPreview;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
public class ScannerProcessorTest {

    /** The scanning screen as the SDK's caller subclasses it; it notes the hooks it hears. */
    public static class Screen extends XScannerActivity {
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

    /** The direct-API screen as the SDK's caller subclasses it. */
    public static class DirectScreen extends XScannerDirectActivity {
        @Override protected void showScanningComplete() { }
        @Override protected void scanningProgress(double progressRatio) { }
        @Override protected void hasScanBack(Bitmap bitmap) { }
        @Override protected void hasScanHologram() { }
        @Override protected void hasScanFront(Bitmap bitmap) { }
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
        final AtomicReference<Object[]> results = new AtomicReference<>();
        final AtomicReference<Object[]> hologram = new AtomicReference<>();
        final List<String> refs = new ArrayList<>();
        final AtomicReference<JSONObject> images = new AtomicReference<>();
        final AtomicReference<JSONObject> landmark = new AtomicReference<>();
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
    private final Outcome outcome = new Outcome();

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        AppConfig.multiStepEnabled = true;
        AppConfig.onBoardingId = "OB-TEST";
    }

    @After
    public void stopServer() {
        session.stop();
    }

    /** Starts the processor as ValvanoSDK.startScanner does and opens the screen it launched. */
    private <T extends Activity> T start(CardConfig config, Class<T> screen) {
        ScannerProcessor processor = new ScannerProcessor(config, outcome);
        AppConfig.scannerProcessor = processor;
        processor.start2(1, launcher, screen);
        Intent launched = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), launched.getComponent().getClassName());
        return Robolectric.buildActivity(screen, launched).setup().get();
    }

    private static ScannedDocument passport() {
        return new ScannedDocument(Country.MALAYSIA, Type.PASSPORT, ScannedDocument.Side.FRONT)
                .field("mrz.documentType", "P<").field("mrz.documentNumber", "A1234567<").field("mrz.primaryId", "AMINAH")
                .field("mrz.secondaryId", "SITI").field("mrz.gender", "F").field("mrz.nationality", "MYS")
                .field("mrz.dateOfExpiry", "300105").field("mrz.dateOfBirth", "900105").image(Documents.card()).face(Documents.face());
    }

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
        assertTrue(((String) result[1]).startsWith("REF"));
    }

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
        DirectScreen screen = start(new PassportConfig(), DirectScreen.class);
        Engine.show(passport());
        XCameraDirectPreview preview = screen.findViewById(R.id.scanner_surface_view);
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[16]);
        Object[] result = ServerSession.await(outcome.results);
        Engine.show(null);
        assertEquals("", result[3]);
        assertEquals("A1234567", ((XCardResult) result[0]).mDocumentNumber);
    }
}
