/*
 * Robolectric tests drive the Flutter host activity through its method channel. The DartExecutor
 * test double records replies as "method -> JSON" lines and calls into Dart as "CHANNEL <- method
 * args" lines. ask sends a request, checks which screen the SDK started, and builds that screen
 * from the started intent. The tests then present images, advance the main looper clock or click
 * views, and inspect what Dart heard. Teardown revokes the test licence and clears the SDK's
 * static loading dialog and the camera film, since each is static state that later tests would
 * otherwise inherit.
 */
package com.example.flutter_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.R;
import com.valvano.reader.TestLicence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.scanner.AppConfig;
import io.flutter.embedding.engine.dart.DartExecutor;
import testsupport.Documents;
import testsupport.ServerSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private ServerSession session;
    private MainActivity main;
    private DartExecutor dart;

    @Before
    public void startApp() throws Exception {
        session = new ServerSession();
        session.signedInLauncher();
        // Set before the activity is built so the host starts with multi-step enabled.
        AppConfig.multiStepEnabled = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
    }

    @After
    public void stopServer() {
        TestLicence.revoke();
        com.valvano.reader.ValvanoSDK.SDKLoadingDialog = null;
        ProcessCameraProvider.film(null);
        session.stop();
    }

    private List<String> dartHeard() {
        // An unmodifiable view over the recorded list, so each call sees lines added since and the
        // caller cannot alter the record.
        return Collections.unmodifiableList(dart.received());
    }

    /** The answer Dart heard for a method: a ChannelResult as JSON. */
    private JsonObject answer(String method) {
        // The answer follows the method name and the four characters " -> ", so for initSDK the
        // JSON starts at index 11; get throws if no answer has arrived yet.
        String line = dartHeard().stream().filter(heard -> heard.startsWith(method + " -> ")).findFirst().get();
        return JsonParser.parseString(line.substring(method.length() + 4)).getAsJsonObject();
    }

    /** Asks for a scan over the channel and opens the screen the SDK started. */
    private <T extends android.app.Activity> T ask(String method, Object arguments, Class<T> screen) {
        dart.send(MainActivity.CHANNEL, method, arguments);
        // getNextStartedActivity consumes the started intent, and building the screen from it
        // passes along the extras the SDK set.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void theSdksBusyDialogIsTheAppsOwn() {
        // The SDK's loading dialog must inflate the app's own layout, which is recognised by its
        // imageView.
        dialog.LoadingDialog.show(main);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shown.findViewById(sel.main.selangkah.R.id.imageView) != null);
        dialog.LoadingDialog.dismiss();
        assertTrue(!shown.isShowing());
    }

    @Test
    public void initAnswersDartWithThisHostsRefusal() throws InterruptedException {
        // The server address goes in as the url argument, and the first recorded line must carry
        // the refusal text.
        dart.send(MainActivity.CHANNEL, "initSDK", Collections.singletonMap("url", session.server.address()));
        ServerSession.awaitThat(() -> !dartHeard().isEmpty());
        assertTrue(dartHeard().get(0), dartHeard().get(0).contains("525-Possible Root Device."));
    }

    @Test
    public void aMyKadScanAskedOverTheChannelComesBackWithItsImages() throws InterruptedException {
        TestLicence.grantScanAndFace();
        ScanActivity scan = ask("ekycScanMyKad", null, ScanActivity.class);
        RecognizerRunnerView view = scan.findViewById(R.id.scanner_recognizer_view);
        view.present(Documents.myKadFront());
        // Presenting is retried until the view accepts the front image, and only then is the back
        // presented.
        ServerSession.awaitThat(() -> view.present(Documents.myKadFront()));
        ServerSession.awaitThat(() -> view.present(Documents.myKadBack()));
        ServerSession.awaitThat(() -> dartHeard().stream().anyMatch(line -> line.startsWith("ekycScanMyKad -> ")));

        JsonObject answer = answer("ekycScanMyKad");
        assertTrue(answer.toString(), answer.get("success").getAsBoolean());
        JsonObject data = answer.getAsJsonObject("data");
        String card = data.get("card").getAsString();
        // The card comes back as a JSON string inside data, so fields are checked as substrings of
        // it.
        assertTrue(card, card.contains("900105-10-5678"));
        assertTrue(card, card.contains("\"mAddress\":\"NO 5 JALAN MAWAR\"") && card.contains("\"mPostCode\":\"47301\""));
        // Both image paths must be absolute, free of whitespace and end in .png.
        assertTrue(data.toString(), data.get("frontImagePath").getAsString().matches("/\\S+\\.png") && data.get("backImagePath").getAsString().matches("/\\S+\\.png"));
    }

    @Test
    public void theScanScreensCountdownShowsTheAlertAndItsBackButtonClosesThePage() throws InterruptedException {
        TestLicence.grantScanAndFace();
        ScanActivity scan = ask("ekycScanMyKad", null, ScanActivity.class);
        TextView remaining = scan.findViewById(sel.main.selangkah.R.id.ocr_scanner_scan_time_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String earlier = remaining.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The text is compared as a string, which holds only while both readings have the same
        // number of digits, such as 57 then 55.
        assertTrue(earlier + " then " + remaining.getText(), remaining.getText().toString().compareTo(earlier) < 0);

        // Advancing well past the countdown makes the host show its time-out alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(main.isDialogShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the alert must send exactly one close_page order to Dart and finish the scan
        // screen.
        assertEquals(dartHeard().toString(), 1, Collections.frequency(dartHeard(), MainActivity.CHANNEL + " <- orderResult close_page"));
        assertTrue(scan.isFinishing());

        scan.findViewById(sel.main.selangkah.R.id.ocr_scanner_back_button).performClick();
        // The back button sends its own close_page, so the count rises to two.
        assertEquals(dartHeard().toString(), 2, Collections.frequency(dartHeard(), MainActivity.CHANNEL + " <- orderResult close_page"));
    }

    @Test
    public void theFaceRecordingAskedOverTheChannelAnswersWithTheLiveness() throws InterruptedException {
        TestLicence.grantScanAndFace();
        ProcessCameraProvider.film(Documents.video());
        FaceRecordActivity record = ask("ekycFaceRecord", Collections.singletonMap("onBoardingId", "OB-APP"), FaceRecordActivity.class);
        // Waits the camera's opening time so the recording view is ready before the timer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessCameraProvider.OPENING_MILLIS));
        TextView timer = record.findViewById(sel.main.selangkah.R.id.tv_timer_number);
        String before = timer.getText().toString();
        // Starts the recording, which runs through the filmed video and then answers Dart.
        record.findViewById(sel.main.selangkah.R.id.tv_button).performClick();
        ServerSession.awaitThat(() -> dartHeard().stream().anyMatch(line -> line.startsWith("ekycFaceRecord -> ")));

        JsonObject answer = answer("ekycFaceRecord");
        // Only the presence of the answer's keys is checked, not their values.
        assertTrue(answer.toString(), answer.has("status") && answer.has("data") && answer.has("success"));
        // The recording's 60-second countdown has ticked down while the video was recorded.
        assertTrue(before + " then " + timer.getText(), timer.getText().toString().matches("5\\d s"));
    }
}
