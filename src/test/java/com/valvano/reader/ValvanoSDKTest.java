/*
 * Drives the static ValvanoSDK entry points from a signed-in launcher against a server session
 * started fresh for each test. Every result comes back through a callback that fills an
 * AtomicReference, and ServerSession.await runs the main looper until that reference is set. The
 * licence, the white-label callback, AppConfig and EncryptionConfig are static, so state set in
 * one test carries over to the next. For that reason the Before and After methods reset the
 * licence and the other values each test changes.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.valvano.reader.Activity.XBarcodeScannerActivity;
import com.valvano.reader.Activity.XFaceMatchActivity;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.ScanConfig.PassportConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.XendityLicense;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.scanner.AppConfig;
import app.scanner.EncryptionConfig;
import app.scanner2.HologramProcessorTest;
import app.scanner2.ImageCaptureProcessorTest;
import app.scanner2.ScanProcessorTest;
import app.scanner2.ScannerProcessorTest;
import app.scanner2.ScannerV2ProcessorTest;
import app.scanner2.ScannerV3ProcessorTest;
import com.example.flutter_auth.capture.ScanConfigFactory;
import com.valvano.reader.Activity.XFaceRecordActivityTest;
import com.valvano.reader.Callback.ValvanoImageCaptureCallback;
import com.valvano.reader.Callback.ValvanoScannerV2Callback;
import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Activity.XSignatureActivityTest;
import testsupport.Documents;
import testsupport.ServerSession;

/**
 * Native graphics mode gives the bitmaps built by Documents real pixels, which the uploads and
 * face matches then send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValvanoSDKTest {

    /**
     * Holds one server session per test; it is stopped in the After method.
     */
    private ServerSession session;
    /**
     * Every SDK call is made from this launcher, and the screens a call starts are read back from
     * its started intents.
     */
    private Activity activity;

    /**
     * The ServerSession constructor sets the base URL, API version 2, encryption, zero retries and
     * the onboarding and ref IDs; signedInLauncher then stores the key and token. A fresh licence
     * follows, so each test has only the features it grants itself.
     */
    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        activity = session.signedInLauncher();
        ValvanoSDK.license = new XendityLicense();
    }

    /**
     * Resets the licence, the white-label callback and deployment mode, all set by tests below,
     * before the server stops.
     */
    @After
    public void stopServer() {
        ValvanoSDK.license = new XendityLicense();
        ValvanoSDK.whiteLabelCallback = null;
        AppConfig.deploymentMode = false;
        session.stop();
    }

    /**
     * On this host the root check fails, so initSDK stops there. The callback joins ok and error
     * into one string: false plus the 525 message gives the expected value.
     */
    @Test
    public void initOnThisRootedHostIsRefused() throws InterruptedException {
        AtomicReference<String> status = new AtomicReference<>();
        ValvanoSDK.initSDK(ServerSession.KEY, EncryptionConfig.baseUrl, activity, false, (ok, error) -> status.set(ok + error));
        assertEquals("false525-Possible Root Device.", ServerSession.await(status));
    }

    @Test
    public void theLicenceStepAfterTheRootCheckIsRefusedOnceItsRetriesAreSpent() throws InterruptedException {
        AtomicReference<String> status = new AtomicReference<>();
        // With no retries left, the refused licence step reports at once instead of trying again.
        // Afterwards the counter is found back at 3.
        ValvanoSDK.initRetriesLeft = 0;
        // What initSDK does once the device passes the root check.
        app.scanner.ScannerApiClient.create(activity).getAccessToken(ServerSession.KEY, EncryptionConfig.baseUrl,
                new AccessTokenCallback(activity, ServerSession.KEY, (ok, error) -> status.set(ok + error), EncryptionConfig.baseUrl, false));
        assertTrue(ServerSession.await(status), status.get().startsWith("false301-Unable to initialise SDK License"));
        assertEquals(3, ValvanoSDK.initRetriesLeft);
    }

    /** A face callback that keeps the result and the uploaded selfie's ref. */
    private static final class FaceOutcome implements ValvanoFaceCallback {
        /**
         * Filled by faceMatchResult as status, percentage and error, in that order.
         */
        final AtomicReference<Object[]> result = new AtomicReference<>();
        /**
         * Filled by faceMatchMetaResult with the file ID of the uploaded best frame.
         */
        final AtomicReference<String> selfie = new AtomicReference<>();

        @Override public void faceMatchResult(boolean status, double percentage, String errorMessage) {
            result.set(new Object[]{status, percentage, errorMessage});
        }

        @Override public void faceMatchMetaResult(Bitmap bestFrame, String fileId) {
            selfie.set(fileId);
        }
    }

    /**
     * The callback joins fileId and error, so on success with an empty error the value is the file
     * ID alone; a failure would append its message.
     */
    private String upload(Bitmap image) throws InterruptedException {
        AtomicReference<String> ref = new AtomicReference<>();
        ValvanoSDK.uploadDebugImage("OB-SDK", image, activity, (fileId, error) -> ref.set(fileId + error));
        return ServerSession.await(ref);
    }

    @Test
    public void theFaceGateRefusesUntilTheLicenceGrantsItThenMatchesAndCommits() throws Exception {
        FaceOutcome refused = new FaceOutcome();
        // The result is read without awaiting, so the refusal is delivered before processFaceMatch
        // returns.
        ValvanoSDK.processFaceMatch(activity, "OB-SDK", "IMG-X", Documents.face(), refused);
        assertTrue((String) refused.result.get()[2], ((String) refused.result.get()[2]).startsWith("401-No Access Granted to Face Match Feature."));

        ValvanoSDK.license.FaceDetectionStatus = true;
        // The two match calls run with multi-step off; the commit below turns it on.
        AppConfig.multiStepEnabled = false;
        String reference = upload(Documents.face());
        assertTrue(reference, reference.startsWith("IMG"));
        // Pass 1 calls processFaceMatch and pass 2 calls processFaceMatch2. Each pass uses a new
        // outcome, so a value from pass 1 cannot satisfy pass 2. Each must report a match with an
        // empty error and an uploaded selfie whose ID starts with IMG.
        for (int version = 1; version <= 2; version++) {
            FaceOutcome matched = new FaceOutcome();
            if (version == 1) {
                ValvanoSDK.processFaceMatch(activity, "OB-SDK", reference, Documents.face(), matched);
            } else {
                ValvanoSDK.processFaceMatch2(activity, "OB-SDK", reference, Documents.face(), matched);
            }
            Object[] result = ServerSession.await(matched.result);
            assertEquals(true, result[0]);
            assertEquals("", result[2]);
            assertTrue(matched.selfie.get().startsWith("IMG"));
        }

        AppConfig.multiStepEnabled = true;
        FaceOutcome committed = new FaceOutcome();
        // The status true and the 87.5 percentage passed in come back unchanged in the callback.
        ValvanoSDK.commitFaceMatch(activity, "OB-SDK", Documents.face(), reference, true, 87.5, committed);
        Object[] result = ServerSession.await(committed.result);
        assertEquals(true, result[0]);
        assertEquals(87.5, result[1]);
        assertEquals("", result[2]);

        // The ghost commit checks the landmarks of the card kept for the applicant.
        XCardResult card = new XCardResult();
        // commitGhostMatch receives only OB-SDK, so the applicant it inspects is the one
        // newApplicant creates here, whose ID is stored in AppConfig.onBoardingId.
        card.mGender = "PEREMPUAN";
        card.mReligion = "ISLAM";
        AtomicReference<String> kept = new AtomicReference<>();
        app.scanner.ScannerApiClient.create(activity).newApplicant(card, "ORDER-G", new api.ApiCallback() {
            @Override
            public void onApplicantCreated(String sentId, String onBoardingId) {
                kept.set(onBoardingId);
            }
        });
        AppConfig.onBoardingId = ServerSession.await(kept);
        // Runs API version 2 and then version 1. Both must give an empty error, but only version 2
        // returns a landmark JSON to check. Leaving apiVersion at 1 is harmless, because the next
        // ServerSession sets it back to 2.
        for (int version = 2; version >= 1; version--) {
            EncryptionConfig.apiVersion = version;
            AtomicReference<Object[]> ghost = new AtomicReference<>();
            ValvanoSDK.commitGhostMatch(activity, "OB-SDK", true, 90, (landmark, error) -> ghost.set(new Object[]{landmark, error}));
            assertEquals("", ServerSession.await(ghost)[1]);
            if (version == 2) {
                assertEquals(2, ((JSONObject) ghost.get()[0]).getInt("landmark_found"));
            }
        }
    }

    /** A KBA callback that keeps each of its three answers. */
    private static final class KbaOutcome implements ValvanoKBACallback {
        final AtomicReference<Object[]> verified = new AtomicReference<>();
        final AtomicReference<Object[]> questions = new AtomicReference<>();
        final AtomicReference<Object[]> answered = new AtomicReference<>();

        @Override public void IDVerificationStatus(int status, JSONObject result, String errorMessage) {
            verified.set(new Object[]{status, result, errorMessage});
        }

        @Override public void KBARequestStatus(JSONArray questions, String errorMessage) {
            this.questions.set(new Object[]{questions, errorMessage});
        }

        @Override public void KBAVerificationStatus(int totalCorrect, boolean pass, String errorMessage) {
            answered.set(new Object[]{totalCorrect, pass, errorMessage});
        }
    }

    @Test
    public void anApplicantSetBeforeTheScanIsVerifiedAskedAndRectified() throws Exception {
        AtomicReference<String[]> applicant = new AtomicReference<>();
        // Registers the applicant's document number and full name before any scan. The callback
        // supplies ref, onboarding ID and error, and the call also stores the ID in
        // AppConfig.onBoardingId.
        ValvanoSDK.setPreDeployment("PD-1", new JSONObject().put("documentNumber", "900105-10-5678").put("fullName", "SITI AMINAH"),
                activity, (ref, onBoardingId, error) -> applicant.set(new String[]{ref, onBoardingId, error}));
        String onBoardingId = ServerSession.await(applicant)[1];
        assertEquals("", applicant.get()[2]);
        assertEquals(onBoardingId, AppConfig.onBoardingId);

        // Both ID verification and KBA are off in a fresh licence, so both are granted before the
        // calls.
        ValvanoSDK.license.IDVerificationStatus = true;
        ValvanoSDK.license.KBAStatus = true;
        KbaOutcome kba = new KbaOutcome();
        // The second argument is passed with surrounding spaces and still gives a passing check.
        // The returned full name is the one given to setPreDeployment.
        ValvanoSDK.IDVerificationForOnBoarding(onBoardingId, " 0123456789 ", activity, kba);
        Object[] verified = ServerSession.await(kba.verified);
        assertEquals("", verified[2]);
        assertEquals(true, ((JSONObject) verified[1]).getBoolean("isIDVCheckPass"));
        assertEquals("SITI AMINAH", ((JSONObject) verified[1]).getString("fullName"));

        // The caller names the question set (the second argument, its reference number).
        ValvanoSDK.RequestKBAForOnBoarding(onBoardingId, "KBA-REF-1", activity, kba);
        JSONArray questions = (JSONArray) ServerSession.await(kba.questions)[0];
        assertTrue(questions.length() > 0);
        // Each question states a value that is either the applicant's or another one.
        AnswerKBA[] answers = new AnswerKBA[questions.length()];
        // Each question is parsed into an AnswerKBA with Gson. Its answer is true exactly when the
        // question ends with the registered full name, so every answer is right and the correct
        // total must equal the question count.
        for (int i = 0; i < answers.length; i++) {
            answers[i] = new Gson().fromJson(questions.getJSONObject(i).toString(), AnswerKBA.class);
            answers[i].setAnswer(questions.getJSONObject(i).getString("question").endsWith(" SITI AMINAH?"));
        }
        ValvanoSDK.VerifyKBAForOnBoarding(onBoardingId, "KBA-REF-1", answers, activity, kba);
        Object[] answered = ServerSession.await(kba.answered);
        assertEquals("", answered[2]);
        assertEquals(questions.length(), answered[0]);

        AtomicReference<Object[]> rectified = new AtomicReference<>();
        // The same number and name as the pre-deployment data are sent, so both the name flag and
        // the number flag must come back true. The callback keeps only those two flags and the
        // error.
        ValvanoSDK.setPostDeployment(new JSONObject().put("documentNumber", "900105-10-5678").put("fullName", "SITI AMINAH"), onBoardingId, "REF-1", activity,
                (name, namePass, number, numberPass, frontBack, frontBackPass, error) -> rectified.set(new Object[]{namePass, numberPass, error}));
        Object[] similarity = ServerSession.await(rectified);
        assertEquals(true, similarity[0]);
        assertEquals(true, similarity[1]);
        assertEquals("", similarity[2]);
    }

    /** The ID scanning screen as the SDK's caller subclasses it. */
    public static class Screen extends ScannerProcessorTest.Screen {
    }

    /** What a scan reports at its end. */
    private static final class ScanOutcome implements ValvanoScannerCallback {
        /**
         * Filled by scanResults as card, result ID, onboarding ID and error; the deploy checks
         * read the error at index 3.
         */
        final AtomicReference<Object[]> results = new AtomicReference<>();
        final AtomicReference<String> deployment = new AtomicReference<>();

        @Override public void scanResults(XCardResult card, String resultId, String onBoardingId, String error) {
            results.set(new Object[]{card, resultId, onBoardingId, error});
        }
        @Override public void hologramScanResults(XCardResult card, String resultId, String onBoardingId, String error) { }
        @Override public void scanMetaResults(JSONObject images) { }
        @Override public void scanMetaResults(Bitmap face, String refFace, Bitmap front, String refFront, Bitmap back, String refBack, String error) { }
        @Override public void scanImageResults(JSONObject images) { }
        @Override public void scanLandmarkInformation(JSONObject landmark) { }
        @Override public void scanSimilarityResults(boolean name, boolean number, boolean frontBack) { }
        /**
         * Joins status and error, so "true" means success with an empty error.
         */
        @Override public void scanCompleteDeployment(boolean status, String error) { deployment.set(status + error); }
    }

    /**
     * Each check reads the outcome without awaiting, so the class check and the licence gate
     * report before deployScanner returns.
     */
    @Test
    public void deployCallsCheckTheClassTheGateAndTheScanCount() throws InterruptedException {
        ScanOutcome outcome = new ScanOutcome();
        // Plain Activity does not extend XScannerActivity, so the class check refuses it with 400.
        ValvanoSDK.deployScanner(new PassportConfig(), activity, Activity.class, outcome);
        assertEquals("400-Inputted Class is not Instance of XScannerActivity.", outcome.results.get()[3]);

        // The class is valid, but the licence has not granted the scanner, so the gate answers
        // with 401.
        ValvanoSDK.deployScanner(new PassportConfig(), activity, Screen.class, outcome);
        assertTrue((String) outcome.results.get()[3], ((String) outcome.results.get()[3]).startsWith("401-"));

        ValvanoSDK.license.ScannerStatus = true;
        // With a limit of 1, the first deploy for OB-COUNT opens the screen and the second calls
        // maxRetryReached once without starting anything.
        ValvanoSDK.license.MaxScanAttempt = 1;
        AtomicInteger maxReached = new AtomicInteger();
        ValvanoSDK.setWhiteLabelCallback(new ValvanoWhitelabelCallback() {
            @Override public void maxRetryReached() { maxReached.incrementAndGet(); }
            @Override public void ServiceOrderSequences(String token, String[] serviceOrders) { }
        });
        ValvanoSDK.configureOnBoardingID("", "OB-COUNT", activity);
        ValvanoSDK.deployScanner(new PassportConfig(), activity, Screen.class, outcome);
        assertEquals(Screen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ValvanoSDK.deployScanner(new PassportConfig(), activity, Screen.class, outcome);
        assertEquals(1, maxReached.get());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Configuring the same onboarding ID again and deploying does not fire maxRetryReached a
        // second time.
        ValvanoSDK.configureOnBoardingID("", "OB-COUNT", activity);
        ValvanoSDK.deployScanner(new PassportConfig(), activity, Screen.class, outcome);
        assertEquals(1, maxReached.get());

        ValvanoSDK.license.FaceDetectionStatus = true;
        // assertOpened reads past any intent the previous deploy started, so the face screen is
        // still found.
        ValvanoSDK.deployFaceMatch("OB-COUNT", "IMG-1", activity, FaceScreen.class, new FaceOutcome());
        assertOpened(FaceScreen.class);
        ValvanoSDK.deployBarcodeScanner("OB-COUNT", activity, BarcodeScreen.class, (text, bitmap, ref, error) -> { });
        assertOpened(BarcodeScreen.class);
    }

    /**
     * Builds a callback whose every method does nothing and returns null. It is used where a test
     * checks only that a screen opened.
     */
    @SuppressWarnings("unchecked")
    private static <T> T silent(Class<T> callback) {
        return (T) Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (proxy, method, args) -> null);
    }

    /** The screens opened since the last look include this one. */
    private void assertOpened(Class<?> screen) {
        // Consumes each started intent up to the match, so a later call sees only screens opened
        // after this one.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(screen.getName())) {
                return;
            }
        }
        throw new AssertionError(screen.getName() + " was not opened");
    }

    /**
     * Grants the scanner and face features and raises the scan limit to 99, so none of the nine
     * deploys below is stopped by the gate or the count.
     */
    @Test
    public void eachDeployCallOpensItsScreen() {
        ValvanoSDK.license.ScannerStatus = true;
        ValvanoSDK.license.FaceDetectionStatus = true;
        ValvanoSDK.license.MaxScanAttempt = 99;
        ValvanoScannerCallback scan = silent(ValvanoScannerCallback.class);
        ValvanoScannerV2Callback scanJson = silent(ValvanoScannerV2Callback.class);
        // A LinkedHashMap keeps insertion order, so each deploy runs and is checked right after
        // the one before it.
        Map<Class<?>, Runnable> deploys = new LinkedHashMap<>();
        deploys.put(ScannerProcessorTest.DirectScreen.class, () -> ValvanoSDK.deployScannerDirect(new PassportConfig(), activity, ScannerProcessorTest.DirectScreen.class, scan));
        deploys.put(HologramProcessorTest.Screen.class, () -> ValvanoSDK.deployHologramScanner(ScanConfigFactory.INSTANCE.createMyKadConfig(), activity, HologramProcessorTest.Screen.class, scan));
        deploys.put(HologramProcessorTest.ScreenV2.class, () -> ValvanoSDK.deployHoloScannerV2(ScanConfigFactory.INSTANCE.createMyKadConfig(), activity, HologramProcessorTest.ScreenV2.class, scanJson));
        deploys.put(ScannerV2ProcessorTest.Screen.class, () -> ValvanoSDK.deployScannerV2(new PassportConfig(), activity, ScannerV2ProcessorTest.Screen.class, scan));
        deploys.put(ScanProcessorTest.Screen.class, () -> ValvanoSDK.deployScannerV2Test(new PassportConfig(), activity, ScanProcessorTest.Screen.class, scan));
        deploys.put(ScannerV3ProcessorTest.Screen.class, () -> ValvanoSDK.deployScannerV3(new PassportConfig(), activity, ScannerV3ProcessorTest.Screen.class, scanJson));
        deploys.put(ImageCaptureProcessorTest.Screen.class, () -> ValvanoSDK.deployImageCapture(activity, ImageCaptureProcessorTest.Screen.class, silent(ValvanoImageCaptureCallback.class)));
        deploys.put(XFaceRecordActivityTest.Screen.class, () -> ValvanoSDK.deployFaceRecord("OB-ALL", activity, XFaceRecordActivityTest.Screen.class, silent(ValvanoFaceCallback.class)));
        deploys.put(XSignatureActivityTest.Screen.class, () -> ValvanoSDK.deploySignatureScanner("OB-ALL", activity, XSignatureActivityTest.Screen.class, silent(ValvanoSignatureCallback.class)));
        for (Map.Entry<Class<?>, Runnable> deploy : deploys.entrySet()) {
            deploy.getValue().run();
            assertOpened(deploy.getKey());
        }
    }

    /** The face-match and barcode screens as the SDK's caller subclasses them. */
    public abstract static class FaceScreen extends XFaceMatchActivity {
    }

    public static class BarcodeScreen extends XBarcodeScannerActivity {
    }

    @Test
    public void completingADeploymentOnAFreshProcessorReportsTheSavedScan() throws Exception {
        // A null processor makes completeScanDeployment start from a fresh one. Deployment mode is
        // reset in the After method.
        AppConfig.scannerProcessor = null;
        AppConfig.deploymentMode = true;
        XCardResult card = new XCardResult();
        card.mDocumentType = "MyKad";
        card.mDocumentNumber = "900105-10-5678";
        ScanOutcome outcome = new ScanOutcome();
        // The front-image reference comes from a real upload of the test card, and the card
        // carries a type and a number. Success reports "true", meaning status true with an empty
        // error.
        ValvanoSDK.completeScanDeployment("OB-DONE", new JSONObject().put("refFrontID", upload(Documents.card())),
                card, new PassportConfig(), activity, outcome);
        assertEquals("true", ServerSession.await(outcome.deployment));
    }
}
