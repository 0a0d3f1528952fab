package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.scanner.AppConfig;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
public class XFaceRecordActivityTest {

    /** The face recording screen as the SDK's caller subclasses it. */
    public static class Screen extends XFaceRecordActivity {
        final List<String> heard = new ArrayList<>();

        @Override protected void smileDetected() { heard.add("smile"); }
        @Override protected void blinkDetected() { heard.add("blink"); }
        @Override protected void preBlinkDetection() { heard.add("ready"); }
        @Override protected void startRecording() { heard.add("recording"); }
        @Override protected void processingRecording() { heard.add("processing"); }
        @Override protected void completingProcess() { heard.add("complete"); }
    }

    private ServerSession session;
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    private Screen screen;

    @Before
    public void openScreen() throws Exception {
        session = new ServerSession();
        Activity launcher = session.signedInLauncher();
        // As ValvanoSDK.deployFaceRecord prepares and opens the screen.
        AppConfig.faceMatchId = "OB-LIVE";
        AppConfig.faceMatchCallback = new ValvanoFaceCallback() {
            @Override
            public void faceMatchResult(boolean status, double percentage, String errorMessage) {
                result.set(new Object[]{status, percentage, errorMessage});
            }

            @Override
            public void faceMatchMetaResult(Bitmap bestFrame, String fileId) {
            }
        };
        ProcessCameraProvider.film(Documents.video());
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessCameraProvider.OPENING_MILLIS));
    }

    @After
    public void stopServer() {
        ProcessCameraProvider.film(null);
        session.stop();
    }

    @Test
    public void theRecordButtonRecordsAndReportsTheLiveness() throws InterruptedException {
        screen.findViewById(R.id.valvano_face_record_start_capture).performClick();
        Object[] reported = ServerSession.await(result);

        double score = (Double) reported[1];
        assertTrue(String.valueOf(score), score > 0 && score <= 100);
        assertEquals(score >= 50, reported[0]);
        assertEquals("", reported[2]);
        assertTrue(screen.heard.contains("recording") && screen.heard.contains("complete"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedUploadEndsIn314() throws InterruptedException {
        session.stop();
        screen.findViewById(R.id.valvano_face_record_start_capture).performClick();
        Object[] reported = ServerSession.await(result);

        assertEquals(false, reported[0]);
        assertTrue((String) reported[2], ((String) reported[2]).startsWith("314-Unable to process Face Liveness."));
    }
}
