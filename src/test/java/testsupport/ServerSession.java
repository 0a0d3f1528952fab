package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.valvano.reader.Model.ValvanoImage;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import api.ApiCallback;
import app.scanner.AppConfig;
import app.scanner.EncryptionConfig;
import app.scanner.ScannerApiClient;
import image.BitmapUtils;
import server.ValvanoServer;

/** The server replacement started in-process, with the client signed in to it as the SDK signs in. */
public final class ServerSession {

    public static final String KEY = "test-api-key";

    public final ValvanoServer server;

    public ServerSession(long tokenLifetimeMillis) throws Exception {
        server = new ValvanoServer(0, tokenLifetimeMillis);
        server.start();
        EncryptionConfig.baseUrl = server.address();
        EncryptionConfig.apiVersion = 2;
        EncryptionConfig.encryptionEnabled = true;
        AppConfig.retryLimit = 0;
        AppConfig.timeoutMs = 10;
        AppConfig.onBoardingId = "";
        AppConfig.refId = "";
    }

    public ServerSession() throws Exception {
        this(60 * 60 * 1000L);
    }

    /** Gets a token and keeps it, with the key, where the client reads them. */
    public void signIn(Context context) throws InterruptedException {
        AtomicReference<String> token = new AtomicReference<>();
        ScannerApiClient.create(context).getAccessToken(KEY, EncryptionConfig.baseUrl, new ApiCallback() {
            @Override
            public void onSuccess(String accessToken, String expiry) {
                token.set(accessToken);
            }
        });
        AppConfig.getInstance(context).put("valvano_local_api_key", KEY);
        AppConfig.getInstance(context).put("valvano_local_token", await(token));
    }

    /**
     * A launching screen with the camera granted and the client signed in, the hologram check on
     * and the landmark check off, as a scan's caller stands before it starts the scan.
     */
    public Activity signedInLauncher() throws InterruptedException {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn(launcher);
        AppConfig.getInstance(launcher).put("valvano_hologram_status", true);
        AppConfig.getInstance(launcher).put("valvano_landmark_status", false);
        return launcher;
    }

    /** The screen that a launcher started last, created and resumed. */
    public static <T extends Activity> T openStarted(Activity launcher, Class<T> screen) {
        Intent launched = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(screen, launched).setup().get();
    }

    /** Uploads an image for an applicant, as the SDK's screens upload theirs, and gives its reference. */
    public static String upload(Context context, String onboardingId, int fileType, Bitmap picture) throws InterruptedException {
        ValvanoImage image = new ValvanoImage();
        image.APIKey = KEY;
        image.fileType = fileType;
        image.onBoardingID = onboardingId;
        image.fileString = BitmapUtils.encodeBitmap(picture, 100);
        AtomicReference<String> ref = new AtomicReference<>();
        ScannerApiClient.create(context).createImage(image, new ApiCallback() {
            @Override
            public void onUploaded(String referenceId, String url) {
                ref.set(referenceId);
            }
        });
        return await(ref);
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper (the client's replies and the screens' posts arrive on it) until the box is filled. */
    public static <T> T await(AtomicReference<T> box) throws InterruptedException {
        awaitThat(() -> box.get() != null);
        return box.get();
    }

    public static void awaitThat(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue("timed out", met);
    }
}
