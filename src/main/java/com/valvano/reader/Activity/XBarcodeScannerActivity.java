/*
 * Runs a barcode camera view. For each newly seen barcode it beeps, uploads the barcode image
 * through ScannerApiClient, closes the activity and reports the outcome through the static
 * barcodeCallback. onCreate wires barcodeListener into the view, and onResume and onPause forward
 * to its resume and pause. lastBarcodeText is the only state kept between results, and it stops the
 * same code from being uploaded twice in a row.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

import api.ApiCallback;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import image.BitmapUtils;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import dialog.LoadingDialog;

import com.google.zxing.ResultPoint;

import java.util.List;

public abstract class XBarcodeScannerActivity extends Activity {

    /**
     * The barcode scanner view
     */
    private DecoratedBarcodeView barcodeView;
    private MediaPlayer beepPlayer = null;
    /**
     * Starts empty, so the first non-empty barcode always passes the repeat check.
     */
    private String lastBarcodeText = "";

    /**
     * Must be assigned before a scan completes, because both upload outcomes call it without a
     * null check.
     */
    public static ValvanoBarcodeCallback barcodeCallback;

    private void playBeep() {
        if (beepPlayer != null) {
            beepPlayer.start();
            beepPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released on completion only if the field has been cleared;
                    // otherwise it is kept for the next beep.
                    if (beepPlayer == null) {
                        mp.release();
                    }
                }
            });
        }
    }

    /**
     * The barcode scanner delegate
     */
    private final BarcodeCallback barcodeListener = new BarcodeCallback() {

        /**
         * Called when a barcode result comes in; the same text is processed only once in a row
         */
        @Override
        public void barcodeResult(BarcodeResult result) {

            // The comparison ignores case. Reading "ab12" and then "AB12" uploads only the first,
            // while a different code in between lets a repeat through again.
            if (result.getText().equalsIgnoreCase(lastBarcodeText)) {
                return;
            }

            lastBarcodeText = result.getText();
            playBeep();

            ValvanoImage barcodeImage = new ValvanoImage();
            // The API key is read from AppConfig storage under valvano_local_api_key on every
            // result, and fileString holds the getBitmapWithResultPoints(0) bitmap encoded by BitmapUtils.
            barcodeImage.APIKey = AppConfig.getInstance(XBarcodeScannerActivity.this).getString("valvano_local_api_key");
            barcodeImage.fileType = 6;
            barcodeImage.onBoardingID = AppConfig.onBoardingId;
            barcodeImage.fileString = BitmapUtils.encodeBitmap(result.getBitmapWithResultPoints(0), 0);

            LoadingDialog.show(XBarcodeScannerActivity.this);
            ScannerApiClient.create(XBarcodeScannerActivity.this).createImage(barcodeImage, new ApiCallback() {
                @Override
                public void onFailure(String message) {
                    // On failure the dialog closes and the activity finishes. The callback then
                    // receives empty text, a null image and a null response, and an error message
                    // made of the 316- text followed by s.
                    LoadingDialog.dismiss();

                    finish();

                    barcodeCallback.barcodeResults("",
                            null,
                            null, "316-Unable to process Barcode Image.\n"+message);
                }

                @Override
                public void onSuccess(String referenceId, String url) {
                    LoadingDialog.dismiss();

                    finish();

                    // On success the callback gets the barcode text, the result-point bitmap, the upload
                    // reference id and an empty error string; the image url is not passed on.
                    barcodeCallback.barcodeResults(result.getText(),
                            result.getBitmapWithResultPoints(0),
                            referenceId, "");
                }
            });

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xbarcode);
        barcodeView = findViewById(R.id.barcode_scanner);
        barcodeView.decodeContinuous(barcodeListener);
        barcodeView.setStatusText("");
        beepPlayer = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An idle player is released with the screen; one still beeping is released by playBeep's
        // completion listener once the field is cleared.
        if (beepPlayer != null) {
            if (!beepPlayer.isPlaying()) beepPlayer.release();
            beepPlayer = null;
        }
    }

}
