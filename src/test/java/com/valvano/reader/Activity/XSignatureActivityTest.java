/*
 * Signs on the signature screen with synthetic touches and checks what the SDK reports. The sign
 * helper deploys a screen, draws one horizontal stroke on the pad, presses back and waits for the
 * callback's signature bitmap, file id and error. Signing twice in one test shows each signature
 * yields its own bitmap and file id; stopping the server first shows the refusal path.
 */
package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valvano.reader.TestLicence;
import com.valvano.reader.ValvanoSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

import testsupport.ServerSession;

/**
 * Native graphics mode rasterises the strokes, so getPixel reads what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XSignatureActivityTest {

    /** The signature screen as the SDK's caller subclasses it. */
    public static class Screen extends XSignatureActivity {
    }

    private ServerSession session;
    private Activity launcher;

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        launcher = session.signedInLauncher();
        TestLicence.grantScanAndFace();
    }

    @After
    public void stopServer() {
        TestLicence.revoke();
        session.stop();
    }

    private static void touch(View view, int action, float x, float y) {
        // Each event uses the current uptime as both its down time and its event time.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    /** Deploys the signature screen, signs one level stroke at the given height and presses back. */
    private Object[] sign(float y) throws InterruptedException {
        // A fresh holder per call, so the second signature cannot read the first's result.
        AtomicReference<Object[]> result = new AtomicReference<>();
        ValvanoSDK.deploySignatureScanner("OB-SIGN", launcher, Screen.class, (signature, fileId, error) -> result.set(new Object[]{signature, fileId, error}));
        Screen screen = ServerSession.openStarted(launcher, Screen.class);
        // The pad is the first child of the content frame.
        View pad = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // One stroke from x=20 to x=180 at a fixed height, passing x=150 where the pixels are
        // checked.
        touch(pad, MotionEvent.ACTION_DOWN, 20, y);
        touch(pad, MotionEvent.ACTION_MOVE, 100, y);
        touch(pad, MotionEvent.ACTION_UP, 180, y);
        // Pressing back ends the signing; the result is awaited only after it.
        screen.onBackPressed();
        return ServerSession.await(result);
    }

    @Test
    public void eachSignatureComesBackAsItsOwnBitmapAndFileId() throws InterruptedException {
        Object[] first = sign(100);
        Object[] second = sign(200);

        assertEquals("", first[2]);
        assertEquals("", second[2]);
        Bitmap firstSignature = (Bitmap) first[0];
        Bitmap secondSignature = (Bitmap) second[0];
        // Each stroke is 12 pixels wide, on its own line.
        assertEquals(Color.BLACK, firstSignature.getPixel(150, 104));
        // The first stroke runs along y=100: y=104 lies within its half-width of 6 and y=110
        // outside it.
        assertNotEquals(Color.BLACK, firstSignature.getPixel(150, 110));
        // Each bitmap holds only its own stroke: the first is blank at y=200 and the second at
        // y=100.
        assertNotEquals(Color.BLACK, firstSignature.getPixel(150, 200));
        assertEquals(Color.BLACK, secondSignature.getPixel(150, 200));
        assertNotEquals(Color.BLACK, secondSignature.getPixel(150, 100));
        // Uploaded signatures get references starting with IMG, different for each signature.
        assertTrue((String) first[1], ((String) first[1]).startsWith("IMG"));
        assertNotEquals(first[1], second[1]);
    }

    @Test
    public void aRefusedUploadComesBackAs317() throws InterruptedException {
        // With the server stopped, the upload is refused.
        session.stop();
        Object[] refused = sign(100);

        // A refused upload gives no bitmap, an empty file id and the 317 error.
        assertNull(refused[0]);
        assertEquals("", refused[1]);
        assertTrue((String) refused[2], ((String) refused[2]).startsWith("317-Unable to process Signature Image."));
    }
}
