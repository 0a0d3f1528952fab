/*
 * Checks the passport cover capture under Robolectric. signIn builds an ImageCaptureProcessor
 * whose callback stores onboarding id, bitmap, ref id and error in one array, then opens the cover
 * screen from the launcher. Tests open that screen, let the main looper run past the camera
 * provider's opening time, and put a frame on the static ProcessCameraProvider. They then call the
 * screen's capture and submit steps, which must come in that order and only once the camera is
 * bound.
 */
package app.scanner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.valvano.reader.Activity.XPassportCoverActivity;
import com.valvano.reader.Callback.ValvanoImageCaptureCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.scanner.AppConfig;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCaptureProcessorTest {

    /** The passport cover screen as the SDK's caller subclasses it. */
    public static class Screen extends XPassportCoverActivity {
        /**
         * Set by showPreview after a capture; the upload test waits on it before submitting.
         */
        final AtomicReference<Bitmap> preview = new AtomicReference<>();
        /**
         * Set by processImageFailure; the two error tests read it straight after the call, with no
         * waiting.
         */
        final AtomicReference<String> failure = new AtomicReference<>();

        @Override protected void processImageFailure(String error) { failure.set(error); }
        @Override protected void showPreview(Bitmap bitmap) { preview.set(bitmap); }

        void capture() {
            capturePicture();
        }

        void submit() {
            submitCapture();
        }
    }

    private ServerSession session;
    private Activity launcher;
    /**
     * Stays null until the capture callback fires; the upload test waits on it after submitting.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        AppConfig.onBoardingId = "OB-COVER";
        // As ValvanoSDK.deployImageCapture starts the capture.
        AppConfig.imageCaptureProcessor = new ImageCaptureProcessor(new ValvanoImageCaptureCallback() {
            @Override
            public void captureResult(String onBoardingId, Bitmap bitmap, String refId, String error) {
                result.set(new Object[]{onBoardingId, bitmap, refId, error});
            }
        });
        AppConfig.imageCaptureProcessor.openActivity(launcher, Screen.class);
    }

    @After
    public void stopServer() {
        // The shown frame is static on ProcessCameraProvider, so it is cleared here or the next
        // test would start with it.
        ProcessCameraProvider.show(null);
        session.stop();
    }

    /** The screen, once its camera has opened and is bound. */
    private Screen openWithCamera() {
        Screen screen = ServerSession.openStarted(launcher, Screen.class);
        // Advancing the main looper by OPENING_MILLIS lets the camera finish opening; without it a
        // capture fails, as the 321 test shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessCameraProvider.OPENING_MILLIS));
        return screen;
    }

    @Test
    public void aCapturedCoverIsUploadedAndReported() throws InterruptedException {
        Screen screen = openWithCamera();
        ProcessCameraProvider.show(Documents.card());
        screen.capture();
        Bitmap shown = ServerSession.await(screen.preview);
        // The preview must be 1000 pixels wide after a capture of the card frame.
        assertEquals(1000, shown.getWidth());

        // Submitting uploads the capture: the reported ref id starts with IMG, the error is empty,
        // and the screen finishes itself.
        screen.submit();
        Object[] reported = ServerSession.await(result);
        assertEquals("OB-COVER", reported[0]);
        assertTrue((String) reported[2], ((String) reported[2]).startsWith("IMG"));
        assertEquals("", reported[3]);
        assertTrue(screen.isFinishing());
    }

    /**
     * Submit with no capture taken gives a failure whose text starts with the 307- code and names
     * the passport image.
     */
    @Test
    public void submittingBeforeACaptureReports307() {
        Screen screen = openWithCamera();
        screen.submit();
        assertTrue(screen.failure.get(), screen.failure.get().startsWith("307-Passport Image"));
    }

    /**
     * No looper idling here, so capture runs before the camera has opened even though a frame is
     * already shown.
     */
    @Test
    public void aCameraNotYetBoundReports321() {
        // Shown before the camera has opened.
        Screen screen = ServerSession.openStarted(launcher, Screen.class);
        ProcessCameraProvider.show(Documents.card());
        screen.capture();
        assertTrue(screen.failure.get(), screen.failure.get().startsWith("321-"));
    }
}
