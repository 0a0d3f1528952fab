package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiCallback;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import camera.CameraSource;
import image.BitmapUtils;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XFaceMatchActivityTest {

    /** The face-match screen as the SDK's caller subclasses it, with the stock UI. */
    public static class Screen extends XFaceMatchActivity {
        final List<String> heard = new ArrayList<>();

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setupDefaultUI();
        }

        @Override protected void startScanFaceFeature() { heard.add("scan"); }
        @Override protected void hasSuccessBlink() { heard.add("blink"); }
        @Override protected void hasSuccessSmile() { heard.add("smile"); }
        @Override protected void hasFailFaceMatch() { heard.add("fail"); }
        @Override protected void processingBlink(float percentage) { }
        @Override protected void processingSmile(float percentage) { }
        @Override protected float getBlinkThreshold() { return 0.85f; }
        @Override protected float getSmileThreshold() { return 0.8f; }
        @Override protected long getWaitTimeInMilliSecs() { return 1000; }
    }

    private ServerSession session;
    private Activity launcher;
    private final AtomicReference<Object[]> result = new AtomicReference<>();

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.multiStepEnabled = true;
        // As ValvanoSDK.deployFaceMatch prepares the screen.
        AppConfig.contextReference = new WeakReference<>(launcher);
        AppConfig.faceMatchId = "OB-FACE";
        AppConfig.faceMatchCallback = new ValvanoFaceCallback() {
            @Override
            public void faceMatchResult(boolean status, double percentage, String errorMessage) {
                result.set(new Object[]{status, percentage, errorMessage});
            }

            @Override
            public void faceMatchMetaResult(Bitmap bestFrame, String fileId) {
            }
        };
    }

    @After
    public void stopServer() {
        CameraSource.show(null);
        FaceDetector.show();
        session.stop();
    }

    /** Uploads the reference face, as the ID scan did before the face match. */
    private String reference() throws InterruptedException {
        ValvanoImage image = new ValvanoImage();
        image.APIKey = ServerSession.KEY;
        image.fileType = 3;
        image.onBoardingID = "OB-FACE";
        image.fileString = BitmapUtils.encodeBitmap(Documents.face(), 100);
        AtomicReference<String> ref = new AtomicReference<>();
        ScannerApiClient.create(launcher).createImage(image, new ApiCallback() {
            @Override
            public void onUploaded(String referenceId, String url) {
                ref.set(referenceId);
            }
        });
        return ServerSession.await(ref);
    }

    private Screen open(String reference) {
        Intent intent = new Intent(launcher, Screen.class).putExtra("allowed_access", true).putExtra("face_match_attempt", 1);
        if (reference != null) {
            intent.putExtra("image_ref", reference);
        }
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    /** A camera picture in one colour, with a face whose eyes and smile are as given. */
    private static void inFrontOfTheCamera(int colour, float eyesOpen, float smiling) {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        CameraSource.show(picture);
        FaceDetector.show(new Face(new PointF(50, 50), 150, 150, eyesOpen, eyesOpen, smiling));
    }

    @Test
    public void aBlinkThenASmileOfTheReferenceFaceIsMatched() throws InterruptedException {
        Screen screen = open(reference());
        int faceColour = Documents.face().getPixel(0, 0);
        inFrontOfTheCamera(faceColour, 0.05f, 0f);
        ServerSession.awaitThat(() -> screen.heard.contains("blink"));
        inFrontOfTheCamera(faceColour, 0.9f, 0.95f);
        Object[] reported = ServerSession.await(result);

        assertEquals(true, reported[0]);
        double score = (Double) reported[1];
        assertTrue(String.valueOf(score), score >= 80 && score <= 100);
        assertEquals("", reported[2]);
        assertTrue(screen.heard.contains("smile"));
    }

    @Test
    public void anotherFaceFailsAndShowsTheRetry() throws InterruptedException {
        Screen screen = open(reference());
        inFrontOfTheCamera(Color.BLUE, 0.05f, 0f);
        Object[] reported = ServerSession.await(result);

        assertEquals(false, reported[0]);
        assertTrue(screen.heard.contains("fail"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.face_match_btn_retry).getVisibility());
        screen.findViewById(R.id.face_match_btn_retry).performClick();
        assertEquals(Screen.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noReferenceEndsIn312() throws InterruptedException {
        open(null);
        Object[] reported = ServerSession.await(result);
        assertEquals(false, reported[0]);
        assertTrue((String) reported[2], ((String) reported[2]).startsWith("312-"));
    }
}
