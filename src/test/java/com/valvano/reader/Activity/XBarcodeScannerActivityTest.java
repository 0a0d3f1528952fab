/*
 * Drives the barcode screen without a camera. The test draws a QR code, wraps ZXing's decode of it
 * in a BarcodeResult with an NV21 frame, and posts it to the barcode view's result handler as the
 * decoder thread would. The static barcodeCallback, set before each test, records each report as
 * text, bitmap, reference and error. ServerSession signs in before each test and is stopped
 * afterwards; stopping it early is how the failure test makes the upload fail.
 */
package com.valvano.reader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.valvano.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.scanner.AppConfig;
import testsupport.ServerSession;

/**
 * Native graphics mode makes Bitmap pixels and drawing real, which the ZXing decode and the frame
 * bitmap rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XBarcodeScannerActivityTest {

    /** The barcode screen as the SDK's caller subclasses it. */
    public static class Screen extends XBarcodeScannerActivity {
    }

    private ServerSession session;
    /**
     * Each entry is the callback's four arguments in order: text, bitmap, file reference, error.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        session = new ServerSession();
        session.signedInLauncher();
        // The static config and callback outlive a test instance, so they are set anew before each
        // test.
        AppConfig.onBoardingId = "OB-CODE";
        XBarcodeScannerActivity.barcodeCallback = (text, bitmap, ref, error) -> results.add(new Object[]{text, bitmap, ref, error});
    }

    @After
    public void stopServer() {
        session.stop();
    }

    /** A QR code the test draws, read back with ZXing as the scanner's decoder reads a camera frame. */
    private static BarcodeResult scannedQrCode(String text) throws Exception {
        // A 200 by 200 module matrix; each cell becomes one pixel below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // NV21 holds a full-size luma plane followed by an interleaved chroma plane at a quarter
        // of that size, so 200 * 200 * 3 / 2 = 60000 bytes, the first 40000 being luma.
        byte[] nv21 = new byte[200 * 200 * 3 / 2];
        // Filling with 128 leaves the chroma bytes at the neutral value, so the frame is grey
        // scale once the loop writes luma.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: index i maps to column i % 200 and row i / 200, so i = 201 is
            // (1, 1).
            boolean dark = matrix.get(i % 200, i / 200);
            pixels[i] = dark ? Color.BLACK : Color.WHITE;
            // Only the luma plane is written, dark as 0 and light as 255, matching the ARGB
            // pixels.
            nv21[i] = (byte) (dark ? 0 : 255);
        }
        // ZXing decodes the ARGB copy to obtain a Result carrying the text and points, which the
        // raw frame does not.
        Result decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));
        SourceData frame = new SourceData(nv21, 200, 200, ImageFormat.NV21, 0);
        // The crop covers the whole frame, so the result's bitmap is the full drawn code.
        frame.setCropRect(new Rect(0, 0, 200, 200));
        return new BarcodeResult(decoded, frame);
    }

    /** Hands a decoded code to the screen's barcode view, as its decoder thread does. */
    private static void decoded(Screen screen, BarcodeResult result) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) screen.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The handler field is private, so reflection reaches the one the view dispatches decoder
        // messages on.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // zxing_decode_succeeded with the result as the message object is what that handler treats
        // as a finished decode.
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
    }

    @Test
    public void aNewCodeIsUploadedOnceAndReported() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        BarcodeResult code = scannedQrCode("MYKAD-900105105678");
        decoded(screen, code);
        // The same code arrives twice; the screen must upload and report it only once.
        decoded(screen, code);
        ServerSession.awaitThat(() -> !results.isEmpty());
        // Waits until a duplicate report shows up or the screen finishes, so the count below is
        // checked only once a second report would have arrived.
        ServerSession.awaitThat(() -> results.size() > 1 || screen.isFinishing());

        assertEquals(1, results.size());
        Object[] reported = results.get(0);
        assertEquals("MYKAD-900105105678", reported[0]);
        // The reference of an uploaded image starts with IMG; the message shows the actual value
        // on failure.
        assertTrue((String) reported[2], ((String) reported[2]).startsWith("IMG"));
        // An empty error string marks success.
        assertEquals("", reported[3]);
    }

    @Test
    public void aFailedUploadReports316() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Stopping the server before the decode makes the upload fail.
        session.stop();
        decoded(screen, scannedQrCode("MYKAD-900105105678"));
        ServerSession.awaitThat(() -> !results.isEmpty());
        // The failure comes back through the error argument with code 316.
        assertTrue((String) results.get(0)[3], ((String) results.get(0)[3]).startsWith("316-Unable to process Barcode Image."));
    }
}
