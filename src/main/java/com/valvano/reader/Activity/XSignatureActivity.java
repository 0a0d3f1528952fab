/*
 * Keeps a static signature callback and builds a SignatureView in onCreate from the current
 * strokeWidth. When the signer is done (the back key), the pad is drawn to a bitmap, uploaded under
 * the session's onboarding id, and handed to the callback with its file id.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;

import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.Model.ValvanoImage;
import signature.SignatureView;

import api.ApiCallback;
import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import dialog.LoadingDialog;
import image.BitmapUtils;

public abstract class XSignatureActivity extends Activity {

    /**
     * The signature callback delegate
     */
    public static ValvanoSignatureCallback signatureCallback;

    private SignatureView signatureView;
    /**
     * Defaults to 12; a subclass must change it before calling super.onCreate for the view to use
     * the new width.
     */
    protected float strokeWidth = 12;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        signatureView = new SignatureView(this, strokeWidth);
        setContentView(signatureView);
    }

    @Override
    public void onBackPressed() {
        final Bitmap signature = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.WHITE);
        signatureView.draw(new Canvas(signature));

        ValvanoImage signatureImage = new ValvanoImage();
        signatureImage.APIKey = AppConfig.getInstance(this).getString("valvano_local_api_key");
        // A file type of its own: no other upload uses 7.
        signatureImage.fileType = 7;
        signatureImage.onBoardingID = AppConfig.onBoardingId;
        signatureImage.fileString = BitmapUtils.encodeBitmap(signature, 100);

        LoadingDialog.show(this);
        ScannerApiClient.create(this).createImage(signatureImage, new ApiCallback() {
            @Override
            public void onUploaded(String referenceId, String url) {
                LoadingDialog.dismiss();
                finish();
                signatureCallback.signatureResult(signature, referenceId, "");
            }

            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                finish();
                signatureCallback.signatureResult(null, "", ErrorCode.SDK_RESPONSE_SIGNATURE_ERROR + "\n" + message);
            }
        });
    }
}
