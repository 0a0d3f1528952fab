/*
 * Stand-in for CameraX's ProcessCameraProvider (not served here), over a plain stand-in camera:
 * there is no device, so a test or a try puts the picture the camera sees in front of it (show),
 * and a bound ImageCapture takes that picture. The provider comes once the camera has opened, a
 * moment after it is asked for.
 */
package androidx.camera.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class ProcessCameraProvider {

    /** How long the stand-in camera takes to open. */
    public static final long OPENING_MILLIS = 300;

    private static volatile Bitmap shown;
    private static volatile byte[] filmed;
    private static final Set<UseCase> BOUND = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private ProcessCameraProvider() {
    }

    /** Puts a picture in front of the camera (null takes it away). */
    public static void show(Bitmap picture) {
        shown = picture;
    }

    public static Bitmap shown() {
        return shown;
    }

    /** Puts a moving scene in front of the camera, as the video bytes a recording of it gives. */
    public static void film(byte[] video) {
        filmed = video;
    }

    public static byte[] filmed() {
        return filmed;
    }

    /** The provider, once the camera has opened, which takes a camera's usual moment. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        SettableFuture<ProcessCameraProvider> provider = SettableFuture.create();
        new Handler(Looper.getMainLooper()).postDelayed(() -> provider.set(new ProcessCameraProvider()), OPENING_MILLIS);
        return provider;
    }

    /** Binds the group's use cases to the camera for as long as the screen lives. */
    public void bindToLifecycle(Activity lifecycleOwner, CameraSelector selector, UseCaseGroup group) {
        BOUND.addAll(group.getUseCases());
    }

    public void unbindAll() {
        BOUND.clear();
    }

    public static boolean isBound(UseCase useCase) {
        return BOUND.contains(useCase);
    }
}
