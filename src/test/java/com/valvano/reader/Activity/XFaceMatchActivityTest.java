/*
 * Runs the face-match screen end to end against the test server. Each test signs in, uploads a
 * reference face, deploys the match and builds the screen from the intent that deployment started.
 * The camera picture and the face the detector returns are set through static show calls, so a
 * test changes the person by calling inFrontOfTheCamera again, and the cleanup clears them. The
 * Screen subclass logs liveness hooks into heard, and the callback keeps the match result that
 * tests await.
 */
package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.R;
import com.valvano.reader.TestLicence;
import com.valvano.reader.ValvanoSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.scanner.AppConfig;
import camera.device.ShadowDeviceCamera;
import testsupport.ServerSession;

/**
 * Native graphics mode makes the drawn pictures real pixels, which the face crop and comparison
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XFaceMatchActivityTest {

    /** The face-match screen as the SDK's caller subclasses it, with the stock UI. */
    public static class Screen extends XFaceMatchActivity {
        /**
         * Names of the hooks the screen has called, polled by tests to learn which liveness step
         * has passed.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Called after super.onCreate so the default views, including the retry button checked
            // later, are on the screen.
            setupDefaultUI();
        }

        @Override protected void startScanFaceFeature() { heard.add("scan"); }
        @Override protected void hasSuccessBlink() { heard.add("blink"); }
        @Override protected void hasSuccessSmile() { heard.add("smile"); }
        @Override protected void hasFailFaceMatch() { heard.add("fail"); }
        @Override protected void processingBlink(float percentage) { }
        @Override protected void processingSmile(float percentage) { }
        /**
         * Fixed thresholds and a one-second wait; the smiling frame used below, 0.95, is above the
         * 0.8 smile threshold.
         */
        @Override protected float getBlinkThreshold() { return 0.85f; }
        @Override protected float getSmileThreshold() { return 0.8f; }
        @Override protected long getWaitTimeInMilliSecs() { return 1000; }
    }

    private ServerSession session;
    private Activity launcher;
    /**
     * Holds the last faceMatchResult as status, percentage and error; set from the callback and
     * read by ServerSession.await.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        // Static config and licence outlive a test instance, so they are set before each test.
        AppConfig.multiStepEnabled = true;
        AppConfig.faceMatchId = "";
        TestLicence.grantScanAndFace();
    }

    private final ValvanoFaceCallback callback = new ValvanoFaceCallback() {
        @Override
        public void faceMatchResult(boolean status, double percentage, String errorMessage) {
            result.set(new Object[]{status, percentage, errorMessage});
        }

        @Override
        public void faceMatchMetaResult(Bitmap bestFrame, String fileId) {
        }
    };

    @After
    public void stopServer() {
        // Camera picture, detector face and licence are static, so they are cleared here to keep
        // one test's person out of the next.
        ShadowDeviceCamera.show(null);
        FaceDetector.show();
        TestLicence.revoke();
        session.stop();
    }

    /** Uploads the reference face, as the ID scan did before the face match. */
    private String reference() throws InterruptedException {
        // The person's face with a 10-pixel margin of the dark background, as a face crop shows it.
        Bitmap face = Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLACK);
        new Canvas(face).drawRect(new Rect(10, 10, 160, 160), paint(Color.WHITE));
        // Returns the id the server gives the uploaded face, which deploy passes on as the
        // reference.
        return ServerSession.upload(launcher, "OB-FACE", 3, face);
    }

    /** Deploys the face match with the storage permissions granted (or not) and opens its screen. */
    private ActivityController<Screen> deploy(String reference, boolean storageGranted) {
        // Granting write storage up front lets the first path skip the prompt; the permission test
        // passes false and answers the prompt itself.
        if (storageGranted) {
            shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ValvanoSDK.deployFaceMatch("OB-FACE", reference, launcher, Screen.class, callback);
        // Building the screen from the very intent the deployment started gives it whatever the
        // deployment put into that intent.
        return Robolectric.buildActivity(Screen.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    private Screen open(String reference) {
        return deploy(reference, true).get();
    }

    /**
     * A camera picture of a person in the given colour on a dark background, with eyes and smile
     * as given. The screen turns the picture a quarter (counter-clockwise), so the face drawn at
     * (100,50) stands at the face box, (50,50) and 150 pixels wide, in what the screen crops.
     */
    private static void inFrontOfTheCamera(int colour, float eyesOpen, float smiling) {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        new Canvas(picture).drawRect(new Rect(100, 50, 250, 200), paint(colour));
        ShadowDeviceCamera.show(picture);
        // The face box stays fixed while the picture changes colour; eyesOpen sets both eye
        // probabilities.
        FaceDetector.show(new Face(new PointF(50, 50), 150, 150, eyesOpen, eyesOpen, smiling));
    }

    private static Paint paint(int colour) {
        Paint paint = new Paint();
        paint.setColor(colour);
        return paint;
    }

    /** Blinks, then smiles, as the reference person. */
    private static void blinkThenSmile(Screen screen) throws InterruptedException {
        // Closed eyes first, then a wait for the blink hook before the smiling frame, so the smile
        // comes only after the blink step has passed.
        inFrontOfTheCamera(Color.WHITE, 0.05f, 0f);
        ServerSession.awaitThat(() -> screen.heard.contains("blink"));
        inFrontOfTheCamera(Color.WHITE, 0.9f, 0.95f);
    }

    @Test
    public void aBlinkThenASmileOfTheReferenceFaceIsMatched() throws InterruptedException {
        Screen screen = open(reference());
        blinkThenSmile(screen);
        // Blocks until the callback has set a result.
        Object[] reported = ServerSession.await(result);

        assertEquals(true, reported[0]);
        double score = (Double) reported[1];
        // A match of the same white face scores between 80 and 100.
        assertTrue(String.valueOf(score), score >= 80 && score <= 100);
        assertEquals("", reported[2]);
        assertTrue(screen.heard.contains("smile"));
    }

    @Test
    public void grantingThePermissionsAtThePromptLeadsToASelfie() throws InterruptedException {
        // Opens the screen with storage not granted, so it has to ask.
        ActivityController<Screen> controller = deploy(reference(), false);
        Screen screen = controller.get();
        // Grants in the shadow application first, then replays the answer: request code 2 with all
        // three results 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, 0, 0});
        // Pausing and resuming gives the screen a chance to start its camera now that the
        // permissions are in place.
        controller.pause().resume();
        blinkThenSmile(screen);
        assertEquals(true, ServerSession.await(result)[0]);
    }

    @Test
    public void anotherFaceFailsAndShowsTheRetry() throws InterruptedException {
        Screen screen = open(reference());
        // A blue face is compared against the white reference and fails.
        inFrontOfTheCamera(Color.BLUE, 0.05f, 0f);
        Object[] reported = ServerSession.await(result);

        assertEquals(false, reported[0]);
        assertTrue(screen.heard.contains("fail"));
        // After a failed match the retry button is shown, and clicking it starts the screen again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.face_match_btn_retry).getVisibility());
        screen.findViewById(R.id.face_match_btn_retry).performClick();
        assertEquals(Screen.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noReferenceEndsIn312() throws InterruptedException {
        // With no reference the match ends in failure with error code 312.
        open(null);
        Object[] reported = ServerSession.await(result);
        assertEquals(false, reported[0]);
        assertTrue((String) reported[2], ((String) reported[2]).startsWith("312-"));
    }
}
