/*
 * Captures a passport cover photo with CameraX and hands it to a subclass for review and then to
 * AppConfig.imageCaptureProcessor for submission. onCreate registers the finish listener, finds the
 * preview view and calls startCamera, which waits for the camera provider and then bindUseCases to
 * attach a preview and an ImageCapture to this activity's lifecycle. Subclasses call
 * capturePicture to take a shot, which is rotated, scaled, stored in capturedBitmap and passed to
 * showPreview. submitCapture then sends the stored bitmap onward, or reports error 307 through
 * processImageFailure if nothing was captured.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import dialog.LoadingDialog;
import app.scanner.AppConfig;
import image.BitmapUtils;
import ui.CaptureProgressView;

import com.valvano.reader.R;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

/**
 * Passport cover capture activity
 *
 * This Activity Loads Default Android APIS
 * To Capture Pictures for Passport Cover
 * To Display Custom View for Passport Capture
 */

public abstract class XPassportCoverActivity extends AppCompatActivity {

    /**
     * Guard against overlapping captures: capturePicture clears it once a picture is requested and
     * the success callback sets it back, so calls made while it is false are ignored.
     */
    private boolean captureEnabled = true;
    /**
     * Last processed capture; stays null until a capture decodes, and submitCapture checks it
     * before submitting.
     */
    private Bitmap capturedBitmap = null;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    /**
     * Registered with AppConfig.imageCaptureProcessor in onCreate so the controller can close this
     * activity.
     */
    private CaptureProgressView finishCallback = new CaptureProgressView() {
        @Override
        public void onFinish() {
            finish();
        }
    };

    /**
     * Calculated the Preview Height from Screen Size
     *
     * @return Height
     */
    private int getScreenHeight() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // previewView.getDisplay() returns null until the view is attached to a window, so this
        // only works after layout, as it is in bindUseCases.
        previewView.getDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Method to Convert Image to Bitmap
     *
     * @param image Image to Create Bitmap
     * @return Bitmap - Returns Bitmap or NULL in case Conversion Fails
     */
    private Bitmap toBitmap(ImageProxy image) {
        // Takes the first plane and copies every remaining byte, so the whole encoded image is
        // read in one call.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // BitmapFactory returns null when the bytes cannot be decoded, which the capture callback
        // checks before using the result.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
    }

    /**
     * Binds Camera Provider to use Cases to View Camera and Capture Images from Camera
     *
     * @param cameraProvider
     */
    private void bindUseCases(ProcessCameraProvider cameraProvider) {
        // Clears any earlier binding so a repeated call does not leave old use cases attached to
        // the lifecycle.
        cameraProvider.unbindAll();
        //View port matching the screen size and rotation
        ViewPort.Builder prevBuilder = new ViewPort.Builder(new Rational(getScreenWidth(), getScreenHeight()), previewView.getDisplay().getRotation());
        prevBuilder.setScaleType(1);
        // The viewport ratio is screen width to height in pixels, for example 1080:2340 on a 1080
        // by 2340 display, combined with the display's current rotation.
        ViewPort preview = prevBuilder.build();

        //Camera selector
        CameraSelector.Builder cambuilder = new CameraSelector.Builder();
        cambuilder.requireLensFacing(1);
        CameraSelector cameraSelector = cambuilder.build();

        //Use case for Preview
        Preview.Builder analysBuilder = new Preview.Builder();
        analysBuilder.setTargetResolution(new Size(getScreenWidth(), getScreenHeight()));
        Preview imageAnalysis = analysBuilder.build();

        //Use case for ImageCapture
        ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
        // The capture is given the same screen-sized target as the preview, so both use cases are
        // built from one set of dimensions.
        captureBuilder.setTargetResolution(new Size(getScreenWidth(), getScreenHeight()));
        captureBuilder.setCaptureMode(1);
        imageCapture = captureBuilder.build();

        //Bind Use Cases to Camera Provider
        UseCaseGroup.Builder useCaseBuilder = new UseCaseGroup.Builder();
        // Preview and capture share one viewport in the group, so CameraX crops both to the same
        // visible region.
        useCaseBuilder.setViewPort(preview);
        useCaseBuilder.addUseCase(imageAnalysis);
        useCaseBuilder.addUseCase(imageCapture);
        // Ties the camera to this activity's lifecycle, so it opens and closes with the activity
        // without explicit release calls.
        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseBuilder.build());

        //Set Preview
        imageAnalysis.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    /**
     * Calculated the Preview Width from Screen Size
     *
     * @return Width
     */
    private int getScreenWidth() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        previewView.getDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Requests the Camera Provider and binds the Use Cases
     * once it is available
     */
    private void startCamera() {
        // The provider arrives asynchronously; the listener runs on the main executor, which is
        // where bindToLifecycle has to be called.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() does not block here because the listener only runs after the future
                    // has completed.
                    cameraProvider = cameraProviderFuture.get();
                    bindUseCases(cameraProvider);

                } catch (ExecutionException | InterruptedException e) {
                    // On failure the error is only printed and nothing is bound, so imageCapture
                    // stays null and a later capturePicture ends in the 321 error path.
                    e.printStackTrace();
                }

            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Used to Capture Image from Captured Provider
     * Listener Sent to Capture Provider to Handle Capture Image
     */
    protected void capturePicture() {
        try {
            if (captureEnabled) {
                // The loading dialog stays up until the success or error callback dismisses it or
                // the catch block below does.
                LoadingDialog.show(this);
                imageCapture.takePicture(ContextCompat.getMainExecutor(getApplicationContext()), new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(ImageProxy image) {
                        super.onCaptureSuccess(image);
                        Bitmap bitmap = toBitmap(image);
                        int rotationDegrees = image.getImageInfo().getRotationDegrees();
                        // The image is closed once its bytes and rotation have been read.
                        image.close();
                        if (bitmap != null) {

                            Bitmap rotated = BitmapUtils.rotate(bitmap, rotationDegrees);
                            // Rotation is applied first so the 1000 by 1000 values passed to
                            // BitmapUtils.scale refer to the upright image.
                            Bitmap cropped = BitmapUtils.resize(rotated, 1000, 1000);
                            capturedBitmap = cropped;
                            showPreview(capturedBitmap);
                        }

                        // The dialog is dismissed and capture re-enabled even when decoding
                        // returned null, so the user can try again.
                        LoadingDialog.dismiss();
                        captureEnabled = true;
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        // A failed capture ends as one that cannot be taken, and capture is
                        // re-enabled so the user can try again.
                        processImageFailure("321-Camera not Ready for Image Capture. Please try again.");
                        LoadingDialog.dismiss();
                        captureEnabled = true;
                    }
                });
                // Cleared only after takePicture has been issued; if it throws, the flag stays
                // true and another attempt is allowed.
                captureEnabled = false;
            }
        } catch (Exception e) {
            // For example, calling this before the camera is bound leaves imageCapture null, the
            // resulting exception lands here and the subclass receives the 321 message.
            processImageFailure("321-Camera not Ready for Image Capture. Please try again.");
            LoadingDialog.dismiss();
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xpassport_cover);
        // Registered before the camera starts so the controller can finish this activity at any
        // point in the flow.
        AppConfig.imageCaptureProcessor.setProgressView(finishCallback);

        previewView = findViewById(R.id.camera_ocr_preview);

        // Requires previewView to be assigned first, since binding reads its display and surface
        // provider.
        startCamera();

    }

    //Method to Process Capture Failure with Defined Error
    protected abstract void processImageFailure(String error);

    protected void setupCustomScanner(View scanner) {
        // Set Custom Scanner
        RelativeLayout previewLayout = findViewById(R.id.passport_cover_root_layout);
        // Everything in the root layout is removed, leaving the given view as its only child.
        previewLayout.removeAllViews();
        previewLayout.addView(scanner);
    }

    //Method to Present Captured Image
    protected abstract void showPreview(Bitmap bitmap);

    protected void submitCapture() {
        if (capturedBitmap != null) {
            AppConfig.imageCaptureProcessor.submitImage(capturedBitmap, this);
        } else {
            // The format call yields "307-Passport Image was not captured correctly. Please try
            // again.".
            processImageFailure(String.format("307-%s Image was not captured correctly. Please try again.", "Passport"));
        }
    }
}
