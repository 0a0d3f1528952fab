/*
 * Checks the face recording screen. The camera provider films a given byte video, deployFaceRecord
 * starts the screen for an onboarding id, and a tap on the capture button records and uploads. The
 * callback stores both the match result and the best frame; the server returns the picture kept
 * for that onboarding id as the frame, which is how a test tells which applicant a recording was
 * filed under. The looper is advanced by OPENING_MILLIS so the camera is open before the tap that
 * should record.
 */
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
import com.valvano.reader.TestLicence;
import com.valvano.reader.ValvanoSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        /**
         * Hook names, checked to confirm that recording and completion ran.
         */
        final List<String> heard = new ArrayList<>();

        @Override protected void smileDetected() { heard.add("smile"); }
        @Override protected void blinkDetected() { heard.add("blink"); }
        @Override protected void preBlinkDetection() { heard.add("ready"); }
        @Override protected void startRecording() { heard.add("recording"); }
        @Override protected void processingRecording() { heard.add("processing"); }
        @Override protected void completingProcess() { heard.add("complete"); }
    }

    private ServerSession session;
    private Activity launcher;
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    /**
     * The last best frame reported; a second recording overwrites it.
     */
    private final AtomicReference<Bitmap> bestFrame = new AtomicReference<>();
    private final ValvanoFaceCallback callback = new ValvanoFaceCallback() {
        @Override
        public void faceMatchResult(boolean status, double percentage, String errorMessage) {
            result.set(new Object[]{status, percentage, errorMessage});
        }

        @Override
        public void faceMatchMetaResult(Bitmap frame, String fileId) {
            bestFrame.set(frame);
        }
    };

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        AppConfig.faceMatchId = "";
        TestLicence.grantScanAndFace();
    }

    @After
    public void stopServer() {
        // Clears the static film so no video carries into the next test.
        ProcessCameraProvider.film(null);
        TestLicence.revoke();
        session.stop();
    }

    /** Deploys the recording for an applicant, with the camera filming the given video, and opens its screen. */
    private Screen record(String onboardingId, byte[] video) {
        // Clearing the result makes await wait for this recording's report rather than return the
        // previous one.
        result.set(null);
        ProcessCameraProvider.film(video);
        ValvanoSDK.deployFaceRecord(onboardingId, launcher, Screen.class, callback);
        Screen screen = ServerSession.openStarted(launcher, Screen.class);
        // Advances main-looper time by the camera's opening delay, so the screen can record on the
        // next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessCameraProvider.OPENING_MILLIS));
        return screen;
    }

    @Test
    public void eachRecordingIsFiledUnderItsApplicantAndReportsItsOwnLiveness() throws InterruptedException {
        // The selfies kept for two applicants, which the server gives back as their recordings' best frames.
        ServerSession.upload(launcher, "OB-LIVE", 4, Documents.face());
        // A card picture for the second applicant, whose width differs from the face's.
        ServerSession.upload(launcher, "OB-FLAT", 4, Documents.card());

        Screen screen = record("OB-LIVE", Documents.video());
        // One tap records, uploads and reports.
        screen.findViewById(R.id.valvano_face_record_start_capture).performClick();
        Object[] reported = ServerSession.await(result);
        double score = (Double) reported[1];
        // A live recording scores between 50 and 100.
        assertTrue(String.valueOf(score), score >= 50 && score <= 100);
        assertEquals(true, reported[0]);
        assertEquals("", reported[2]);
        // The best frame has the width of the face uploaded for OB-LIVE, so the recording was
        // filed under that applicant.
        assertEquals(Documents.face().getWidth(), bestFrame.get().getWidth());
        assertTrue(screen.heard.contains("recording") && screen.heard.contains("complete"));
        // The screen finishes itself once the result is reported.
        assertTrue(screen.isFinishing());

        // A flat recording for another applicant: not live, and filed under that applicant.
        record("OB-FLAT", new byte[4096]).findViewById(R.id.valvano_face_record_start_capture).performClick();
        // A blank 4096-byte video is judged not live.
        assertEquals(false, ServerSession.await(result)[0]);
        // Its best frame has the card's width, matching OB-FLAT.
        assertEquals(Documents.card().getWidth(), bestFrame.get().getWidth());
    }

    @Test
    public void aTapBeforeTheCameraIsReadyLeavesTheNextTapToRecord() throws InterruptedException {
        ProcessCameraProvider.film(Documents.video());
        ValvanoSDK.deployFaceRecord("OB-LIVE", launcher, Screen.class, callback);
        Screen screen = ServerSession.openStarted(launcher, Screen.class);
        // This tap comes before the camera has opened.
        screen.findViewById(R.id.valvano_face_record_start_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessCameraProvider.OPENING_MILLIS));
        // After the opening delay a second tap still records; the empty error below shows it
        // succeeded.
        screen.findViewById(R.id.valvano_face_record_start_capture).performClick();
        assertEquals("", ServerSession.await(result)[2]);
    }

    @Test
    public void aFailedUploadEndsIn314() throws InterruptedException {
        Screen screen = record("OB-LIVE", Documents.video());
        // Stopping the server after the screen is ready but before the tap makes only the upload
        // fail, reported as 314.
        session.stop();
        screen.findViewById(R.id.valvano_face_record_start_capture).performClick();
        Object[] reported = ServerSession.await(result);

        assertEquals(false, reported[0]);
        assertTrue((String) reported[2], ((String) reported[2]).startsWith("314-Unable to process Face Liveness."));
    }
}
