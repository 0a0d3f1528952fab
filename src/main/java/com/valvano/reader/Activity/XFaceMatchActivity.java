/*
 * Runs a front-camera face check. A face tracking pipeline drives FaceGraphic, which reports blink
 * and smile events to stateListener. Each event takes a picture, crops the face, uploads it, and
 * asks the server to match it against the reference image from the intent. A verified blink only
 * updates the UI and hooks; a verified smile commits success; any rejection or failure commits a
 * failure and shows the retry UI. The processing flag limits how many captures are handled at
 * once, and waitMillis carries the remaining countdown across pauses. Subclasses supply the
 * thresholds, the wait time and the progress hooks, and choose the default UI or their own.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.snackbar.Snackbar;
import com.valvano.reader.Camera.XCameraFaceSourcePreview;
import com.valvano.reader.Graphic.FaceGraphic;
import com.valvano.reader.Graphic.GraphicOverlay;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.R;

import com.google.android.gms.common.GoogleApiAvailability;

import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import camera.CameraSource;
import api.ApiCallback;
import dialog.LoadingDialog;
import image.BitmapUtils;
import ui.FaceMatchListener;

import java.io.IOException;
import java.util.Locale;

/**
 * Subclasses implement the abstract hooks at the end. The activity itself only wires together the
 * camera, detection, upload and result reporting.
 */
public abstract class XFaceMatchActivity extends Activity {

    /**
     * Points at the factory behind the delegate detector's processor. The status-1 timer reaches
     * through its tracker field to set resetTrack.
     */
    private TrackerFactory faceProcessor = null;
    /**
     * Counts calls to detectFaceCrop since onCreate. It is only logged when cropping throws.
     */
    private double frameCount = 0.0d;
    private CameraSource cameraSource;
    private XCameraFaceSourcePreview cameraPreview;
    private GraphicOverlay graphicOverlay;
    private RelativeLayout rootLayout;

    public static final String FACE_MATCH_ATTEMPT = "face_match_attempt";
    /**
     * IMAGE_REF carries the server reference of the image to compare against. ALLOWED_ACCESS must
     * be true, or readIntentExtras reports a 401 failure.
     */
    public static final String IMAGE_REF = "image_ref";
    public static final String ALLOWED_ACCESS = "allowed_access";
    /**
     * Set to true when a captured frame starts being handled. It is cleared when no face crop
     * results, when the upload fails, or when the match answer arrives.
     */
    private boolean processing = false;
    /**
     * Overwritten from IMAGE_REF in readIntentExtras and can become null there when the extra is
     * absent; onCreate checks for both null and empty.
     */
    private String referenceImage = "";

    private ImageView actionIcon1;
    private ImageView actionIcon2;
    private TextView actionLabel1;
    private TextView actionLabel2;
    private TextView countdownText;
    private View retryButton;

    private CountDownTimer countdownTimer;
    /**
     * Remaining countdown in milliseconds. It starts from getWaitTimeInMilliSecs and is
     * overwritten on every tick, so a resumed activity continues from where the paused one
     * stopped.
     */
    private long waitMillis = 0;
    private MediaPlayer successSound;
    private MediaPlayer failSound;
    private MediaPlayer resetSound;

    /**
     * Decodes the captured bytes, finds faces in them and returns a 200x200 crop. Returns null
     * when no face is found or when any step throws.
     */
    private Bitmap detectFaceCrop(byte[] data) {
        this.frameCount += 1.0d;
        try {
            // Rotates by 270 degrees and resizes to 300x300, so the face coordinates used below
            // are in that resized space.
            Bitmap bmp = BitmapUtils.rotate(BitmapFactory.decodeByteArray(data, 0, data.length), 270.0f);
            bmp = BitmapUtils.resize(bmp, 300, 300);

            // A separate detector is built for each frame and released after detection. It is
            // independent of the tracking pipeline built in setupDetector.
            FaceDetector.Builder builder = new FaceDetector.Builder(this);
            builder.setTrackingEnabled(false);
            builder.setLandmarkType(1);
            FaceDetector detector = builder.build();
            Frame.Builder frameBuilder = new Frame.Builder();
            frameBuilder.setBitmap(bmp);
            SparseArray<Face> faces = detector.detect(frameBuilder.build());

            Bitmap result = null;
            // crop every detected face with a 10px margin on each side
            for (int i = 0; i < faces.size(); i++) {
                Face item = faces.valueAt(i);
                // The crop is 20 pixels larger than the face's getWidth() and getHeight() values. Drawing the
                // frame at the negated getPosition() point plus 10 puts that point at (10,10). Example: a position
                // at (80,60) draws the frame at (-70,-50), so source pixel (80,60) lands at
                // (10,10), with 10 pixels of margin before it.
                Bitmap bitmap = Bitmap.createBitmap(((int) item.getWidth()) + 20, ((int) item.getHeight()) + 20, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(bmp, (-item.getPosition().x) + 10, (-item.getPosition().y) + 10, new Paint());
                // Each pass overwrites result, so with several faces only the last face's crop is
                // returned. With no faces, result stays null.
                result = BitmapUtils.resize(bitmap, 200, 200);
                Log.w("XFaceMatchActivity", "getRectCropSelfie: Crop Image Size -> " + result.getByteCount());
            }
            detector.release();
            Log.w("XFaceMatchActivity", "getRectCropSelfie: Cut base on hightlighed rect");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XFaceMatchActivity", "getRectCropSelfie: Error Cut base on hightlighed rect", e);
            Log.w("XFaceMatchActivity", "getRectCropSelfie: Process Frame " + this.frameCount);
            return null;
        }
    }

    /**
     * Handles the picture taken after a blink event. It crops the face, uploads it as fileType 4
     * under the current onBoardingID, then calls submitForMatch with blinkScanning true and retry
     * 1. processingBlink receives 50 after cropping and 75 after the upload.
     */
    private CameraSource.FrameCallback blinkCallback = new CameraSource.FrameCallback() {
        @Override
        public void onPictureTaken(byte[] data) {
            if (!processing) {
                processing = true;
                final Bitmap bitmap = detectFaceCrop(data);

                if (bitmap != null) {
                    processingBlink(50);

                    ValvanoImage IDSSImage = new ValvanoImage();
                    IDSSImage.APIKey = AppConfig.getInstance(XFaceMatchActivity.this).getString("valvano_local_api_key");
                    IDSSImage.fileString = BitmapUtils.encodeBitmap(bitmap, 100);
                    IDSSImage.fileType = 4;
                    IDSSImage.onBoardingID = AppConfig.faceMatchId;

                    LoadingDialog.show(XFaceMatchActivity.this);
                    ScannerApiClient.create(XFaceMatchActivity.this).createImage(IDSSImage, new ApiCallback() {
                        @Override
                        public void onUploaded(String referenceID, String resultCode) {
                            LoadingDialog.dismiss();
                            processingBlink(75);
                            AppConfig.faceMatchCallback.faceMatchMetaResult(bitmap, referenceID);
                            submitForMatch(referenceID, true, 1);
                        }

                        @Override
                        public void onFailure(String error) {
                            processing = false;
                            LoadingDialog.dismiss();
                            // An upload failure ends the flow: commitResult reports code 306 with
                            // the step name and the server message, then finishes the activity.
                            commitResult(false, 0, String.format("306-Unable to upload %s Image to server for processing.", "Eye Blink") + "\n" + error);
                        }
                    });
                    // Returns here so processing stays true until the upload or match callbacks
                    // reset it.
                    return;
                }
                // Reached when no face crop was produced, so the next blink or smile event can
                // capture again; an event during a capture leaves the flag set.
                processing = false;
            }
        }
    };

    /**
     * Same steps as blinkCallback, but it drives processingSmile and calls submitForMatch with
     * blinkScanning false and retry 2. That is the path on which a verified match commits success.
     */
    private CameraSource.FrameCallback smileCallback = new CameraSource.FrameCallback() {
        @Override
        public void onPictureTaken(byte[] data) {
            if (!processing) {
                processing = true;
                final Bitmap bitmap = detectFaceCrop(data);

                if (bitmap != null) {
                    processingSmile(50);

                    ValvanoImage image = new ValvanoImage();
                    image.APIKey = AppConfig.getInstance(XFaceMatchActivity.this).getString("valvano_local_api_key");
                    image.fileString = BitmapUtils.encodeBitmap(bitmap, 100);
                    image.fileType = 4;
                    image.onBoardingID = AppConfig.faceMatchId;

                    LoadingDialog.show(XFaceMatchActivity.this);
                    ScannerApiClient.create(XFaceMatchActivity.this).createImage(image, new ApiCallback() {
                        @Override
                        public void onUploaded(String referenceID, String resultCode) {
                            LoadingDialog.dismiss();
                            processingSmile(75);
                            AppConfig.faceMatchCallback.faceMatchMetaResult(bitmap, referenceID);
                            submitForMatch(referenceID, false, 2);
                        }

                        @Override
                        public void onFailure(String error) {
                            processing = false;
                            LoadingDialog.dismiss();
                            commitResult(false, 0, String.format("306-Unable to upload %s Image to server for processing.", "Smile") + "\n" + error);
                        }
                    });
                    return;
                }
                processing = false;
            }
        }
    };

    /**
     * Builds a MultiDetector from the tracking pipeline and a DelegateDetector wrapping it, each
     * with its own MultiProcessor. It then hands the MultiDetector to a CameraSource requesting a
     * 640x480 preview at 15 fps with facing 1. onCreate calls this when camera and storage
     * permissions are already granted, and onRequestPermissionsResult when they are granted at the
     * prompt; until then cameraSource stays null and startCameraSource skips the camera.
     */
    private void setupDetector() {
        Context context = getApplicationContext();
        FaceDetector.Builder builder = new FaceDetector.Builder(context);
        builder.setClassificationType(1);
        FaceDetector pipeline = builder.build();
        this.faceProcessor = new TrackerFactory();
        pipeline.setProcessor(new MultiProcessor.Builder<>(this.faceProcessor).build());
        // A detector that is not yet operational is only logged; setup continues anyway.
        if (!pipeline.isOperational()) {
            Log.w("XFaceMatchActivity", "Face detector dependencies are not yet available.");
        }
        Detector<Face> detector = new DelegateDetector(pipeline);
        // This second factory replaces the first one, so faceProcessor refers to the factory
        // attached to the delegate detector.
        this.faceProcessor = new TrackerFactory();
        detector.setProcessor(new MultiProcessor.Builder<>(this.faceProcessor).build());
        MultiDetector.Builder mBuilder = new MultiDetector.Builder();
        mBuilder.add(pipeline);
        mBuilder.add(detector);

        MultiDetector mainDetector = mBuilder.build();
        CameraSource.CameraSourceBuilder mBuilder2 = new CameraSource.CameraSourceBuilder(context, mainDetector);
        mBuilder2.setRequestedPreviewSize(640, 480);
        mBuilder2.setFacing(1);
        mBuilder2.setRequestedFps(15.0f);
        cameraSource = mBuilder2.build();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.frameCount = 0.0d;
        setContentView(R.layout.activity_face_match);
        readIntentExtras();
        cameraPreview = (XCameraFaceSourcePreview) findViewById(R.id.face_match_camera_preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.face_match_graphic_overlay);
        rootLayout = (RelativeLayout) findViewById(R.id.face_match_root_layout);

        if (this.referenceImage == null || this.referenceImage.isEmpty()
                || !getIntent().getBooleanExtra(ALLOWED_ACCESS, false)) {
            return;
        }

        int cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        int storagePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        // 0 is the Android granted value. Both camera and storage must be granted for the detector
        // to be built here.
        if (cameraPermission == 0 && storagePermission == 0) {
            setupDetector();
        } else {
            requestCameraPermission();
        }

        // The sounds are created only on the path past the intent checks. The null checks in
        // onDestroy and onStateChanged cover instances that returned early.
        successSound = MediaPlayer.create(this, R.raw.m24370670);
        failSound = MediaPlayer.create(this, R.raw.m24370700);
        resetSound = MediaPlayer.create(this, R.raw.m24370586);
    }

    @Override
    protected void onDestroy() {
        cancelCountdown();
        super.onDestroy();
        this.cameraPreview.release();
        if (this.successSound != null) {
            this.successSound.stop();
            this.successSound.release();
        }
        if (this.failSound != null) {
            this.failSound.stop();
            this.failSound.release();
        }
        if (this.resetSound != null) {
            this.resetSound.stop();
            this.resetSound.release();
        }
    }

    @Override
    protected void onPause() {
        cancelCountdown();
        super.onPause();
        this.cameraPreview.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            Log.w("XFaceMatchActivity", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 0 || grantResults[0] != 0) {
            Log.e("XFaceMatchActivity", "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? Integer.valueOf(grantResults[0]) : "(empty)"));
            new AlertDialog.Builder(this).setTitle("Face Tracker sample").setMessage(R.string.no_camera_permission).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).show();
        } else {
            Log.w("XFaceMatchActivity", "Camera permission granted - initialize the camera source");
            setupDetector();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Forwards focus, detection and operational checks to the wrapped detector. This lets the
     * MultiDetector hold a second child with its own processor over the same pipeline.
     */
    private class DelegateDetector extends Detector<Face> {
        private Detector<Face> detector;

        DelegateDetector(Detector<Face> delegate) {
            this.detector = delegate;
        }

        @Override
        public boolean isOperational() {
            return this.detector.isOperational();
        }

        @Override
        public SparseArray<Face> detect(Frame frame) {
            return this.detector.detect(frame);
        }

        @Override
        public boolean setFocus(int id) {
            return this.detector.setFocus(id);
        }
    }

    /**
     * MultiProcessor asks this factory for a tracker for each newly seen face. Only the most
     * recent tracker is kept, and the status-1 timer reaches its graphic through it.
     */
    private class TrackerFactory implements MultiProcessor.Factory<Face> {
        XFaceMatchActivity.FaceTracker tracker = null;

        TrackerFactory() {
        }

        @Override
        public Tracker<Face> create(Face face) {
            this.tracker = new FaceTracker(graphicOverlay);
            return this.tracker;
        }
    }

    /**
     * Owns one FaceGraphic for a tracked face, showing it on the overlay while the face updates
     * and removing it when the face is missing or done. The graphic receives the thresholds and
     * stateListener, which is how blink and smile events reach this activity.
     */
    private class FaceTracker extends Tracker<Face> {
        FaceGraphic graphic;
        private GraphicOverlay overlay;

        FaceTracker(GraphicOverlay overlay) {
            // fall back to default thresholds when the configured ones are out of range
            float closedEye = (getBlinkThreshold() > 1.0f || getBlinkThreshold() < 0.0f) ? 0.85f : XFaceMatchActivity.this.getBlinkThreshold();
            // Example: a subclass returning 1.2 for blinks gets 0.85, while 0.5 is used as is. The
            // smile value falls back to 0.8 in the same way.
            float smile = (getSmileThreshold() > 1.0f || getSmileThreshold() < 0.0f) ? 0.8f : XFaceMatchActivity.this.getSmileThreshold();
            this.overlay = overlay;
            this.graphic = new FaceGraphic(overlay, closedEye, smile, XFaceMatchActivity.this, stateListener);
        }

        @Override
        public void onNewItem(int faceId, Face item) {
            this.graphic.setId(faceId);
        }

        @Override
        public void onUpdate(Detector.Detections<Face> detections, Face face) {
            // The graphic is added on every update and removed in onMissing, so it reappears when
            // a lost face comes back.
            this.overlay.add(this.graphic);
            this.graphic.updateFace(face);
        }

        @Override
        public void onMissing(Detector.Detections<Face> detectionResults) {
            this.overlay.remove(this.graphic);
        }

        @Override
        public void onDone() {
            this.overlay.remove(this.graphic);
        }
    }

    /**
     * Blink and smile events trigger a capture that the matching callback handles. onStateChanged
     * maps a status to the UI: 0 reset, 1 blink matched, 2 smile matched, 3 blink failed, 4 smile
     * failed or closed.
     */
    private FaceMatchListener stateListener = new FaceMatchListener() {
        @Override
        public void onBlinkDetected() {
            cameraSource.takePicture(null, blinkCallback);
        }

        @Override
        public void onSmileDetected() {
            cameraSource.takePicture(null, smileCallback);
        }

        @Override
        public void onStateChanged(int status) {
            // While the retry button is shown, later status changes are ignored, so the failure
            // display stays until retry or close.
            if (retryButton != null && retryButton.isShown()) {
                return;
            }
            MediaPlayer mplayer;
            switch (status) {
                case 0:
                    if (actionIcon1 != null) {
                        actionIcon1.setImageResource(R.drawable.empty);
                        actionIcon1.setVisibility(View.INVISIBLE);
                    }
                    if (actionIcon2 != null) {
                        actionIcon2.setImageResource(R.drawable.empty);
                        actionIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                    if (actionLabel1 != null) {
                        actionLabel1.setVisibility(View.VISIBLE);
                    }
                    if (actionLabel2 != null) {
                        actionLabel2.setVisibility(View.INVISIBLE);
                    }
                    if (resetSound != null) {
                        mplayer = resetSound;
                        mplayer.start();
                        break;
                    }
                    break;
                case 1:
                    if (actionIcon1 != null) {
                        actionIcon1.setImageResource(R.drawable.tick);
                        actionIcon1.setVisibility(View.VISIBLE);
                    }
                    if (actionIcon2 != null) {
                        actionIcon2.setImageResource(R.drawable.empty);
                        actionIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                    if (actionLabel1 != null) {
                        actionLabel1.setVisibility(View.VISIBLE);
                    }
                    if (actionLabel2 != null) {
                        actionLabel2.setVisibility(View.VISIBLE);
                    }
                    // Twelve seconds after a matched blink, the latest tracker's graphic gets
                    // resetTrack set. The null checks cover the case where no face has been
                    // tracked.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (faceProcessor != null && faceProcessor.tracker != null) {
                                faceProcessor.tracker.graphic.resetTrack = true;
                            }
                        }
                    }, 12000L);
                    if (successSound != null) {
                        mplayer = successSound;
                        mplayer.start();
                        break;
                    }
                    break;
                case 2:
                    if (actionIcon1 != null) {
                        actionIcon1.setImageResource(R.drawable.tick);
                        actionIcon1.setVisibility(View.VISIBLE);
                    }
                    if (actionIcon2 != null) {
                        actionIcon2.setImageResource(R.drawable.tick);
                        actionIcon2.setVisibility(View.VISIBLE);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.GONE);
                    }
                    if (actionLabel1 != null) {
                        actionLabel1.setVisibility(View.VISIBLE);
                    }
                    if (actionLabel2 != null) {
                        actionLabel2.setVisibility(View.VISIBLE);
                        break;
                    }
                    break;
                // Failure at the blink step: fail sound, first icon marked wrong, retry button
                // shown.
                case 3:
                    if (failSound != null) {
                        failSound.start();
                    }
                    if (actionIcon1 != null) {
                        actionIcon1.setImageResource(R.drawable.wrong);
                        actionIcon1.setVisibility(View.VISIBLE);
                    }
                    if (actionIcon2 != null) {
                        actionIcon2.setImageResource(R.drawable.tick);
                        actionIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                    if (actionLabel1 != null) {
                        actionLabel1.setVisibility(View.VISIBLE);
                    }
                    if (actionLabel2 != null) {
                        actionLabel2.setVisibility(View.INVISIBLE);
                        break;
                    }
                    break;
                // Failure at the smile step, also used by closeFaceMatch. The icons are set to
                // wrong, the second is hidden, and the retry button is shown.
                case 4:
                    if (failSound != null) {
                        failSound.start();
                    }
                    if (actionIcon1 != null) {
                        actionIcon1.setImageResource(R.drawable.wrong);
                        actionIcon1.setVisibility(View.VISIBLE);
                    }
                    if (actionIcon2 != null) {
                        actionIcon2.setImageResource(R.drawable.wrong);
                        actionIcon2.setVisibility(View.INVISIBLE);
                    }
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                    if (actionLabel1 != null) {
                        actionLabel1.setVisibility(View.VISIBLE);
                    }
                    if (actionLabel2 != null) {
                        actionLabel2.setVisibility(View.INVISIBLE);
                        break;
                    }
                    break;
            }
            // A failure status has just made the retry button visible, so both icons are forced to
            // wrong. isShown is also false when the view is detached or an ancestor is hidden, and
            // then this is skipped.
            if (retryButton != null && retryButton.isShown()) {
                if (actionIcon1 != null) {
                    actionIcon1.setImageResource(R.drawable.wrong);
                }
                if (actionIcon2 != null) {
                    actionIcon2.setImageResource(R.drawable.wrong);
                }
            }
        }
    };

    /**
     * Asks the server to compare referenceImage with the uploaded selfie; retry is 1 for the blink
     * step and 2 for the smile step. A verified blink only updates the UI and calls
     * hasSuccessBlink, leaving the activity open for the smile. A verified smile commits success
     * with the score. A rejection or call failure shows status 3 or 4 and commits a failure.
     */
    private void submitForMatch(String selfieReference, final boolean blinkScanning, int retry) {
        LoadingDialog.show(this);
        ScannerApiClient.create(this).faceMatch(referenceImage, selfieReference, false, retry, new ApiCallback() {
            @Override
            public void onFaceMatchResult(final boolean isVerified, final double score, String resultCode) {
                LoadingDialog.dismiss();
                // Cleared before branching so that, after a verified blink, the next smile event
                // can capture again.
                processing = false;
                if (isVerified && blinkScanning) {
                    processingBlink(100);
                    stateListener.onStateChanged(1);

                    hasSuccessBlink();

                } else if (isVerified) {
                    processingSmile(100);
                    stateListener.onStateChanged(2);

                    hasSuccessSmile();
                    // commit success result
                    sendResult(true, score, "");

                } else {
                    if (blinkScanning) {
                        stateListener.onStateChanged(3);
                    } else {
                        stateListener.onStateChanged(4);
                    }

                    hasFailFaceMatch();
                    // commit the fail result
                    commitResult(isVerified, score, "");
                }
            }

            @Override
            public void onFailure(String reason) {
                LoadingDialog.dismiss();
                processing = false;
                // countdownText is non-null only when setupDefaultUI ran. Subclasses with a custom
                // UI skip the status update and only get hasFailFaceMatch.
                if (XFaceMatchActivity.this.countdownText != null) {
                    if (blinkScanning) {
                        stateListener.onStateChanged(3);

                    } else {
                        stateListener.onStateChanged(4);
                    }
                }

                hasFailFaceMatch();
                // commit the error result
                commitResult(false, 0, "313-Unable to process Selfie Image for Face Match.\n" + reason);
            }
        });
    }

    /**
     * A direct pass-through to commitResult, used for the intent failures in readIntentExtras and
     * for the final success.
     */
    private void sendResult(boolean matched, double score, String resultCode) {
        commitResult(matched, score, resultCode);
    }

    /**
     * Shows the smile-failure state, including its sound, then finishes without calling
     * commitResult, so no result goes through faceMatchCallback here.
     */
    protected void closeFaceMatch() {
        stateListener.onStateChanged(4);
        LoadingDialog.dismiss();
        finish();
    }

    /**
     * Finishes this instance and starts a new one through AppConfig.contextReference. It passes
     * the same reference image and sets the access flag, so the new instance passes the checks in
     * readIntentExtras.
     */
    protected void retryFaceMatch() {
        finish();
        Intent intent = new Intent(AppConfig.contextReference.get(), getClass());
        intent.putExtra(IMAGE_REF, referenceImage);
        intent.putExtra(ALLOWED_ACCESS, true);
        AppConfig.contextReference.get().startActivity(intent);
    }

    /**
     * The reference check runs before the access check, and waitMillis is read only when both
     * pass; instances that fail keep waitMillis at 0.
     */
    private void readIntentExtras() {
        this.referenceImage = getIntent().getStringExtra(IMAGE_REF);
        if (this.referenceImage == null || this.referenceImage.isEmpty()) {
            sendResult(false, 0, "312-Missing Reference Image to be compared against Selfie.");
            return;
        }
        if (!getIntent().getBooleanExtra(ALLOWED_ACCESS, false)) {
            sendResult(false, 0, String.format("401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge", new Object[]{"Face Match Feature"}));
            return;
        }
        this.waitMillis = getWaitTimeInMilliSecs();
    }

    /**
     * Reports the outcome through AppConfig.faceMatchCallback and finishes. When
     * submitResultToServer is set, the result is saved first and reported only after the save call
     * returns. A failed save reports false and 0 with code 315, followed by the reason and the
     * original resultCode. The local counter resets to 0 only on the reported-as-given paths;
     * every path clears onBoardingID.
     */
    private void commitResult(final boolean matched, final double score, final String resultCode) {
        if (AppConfig.multiStepEnabled) {
            ScannerApiClient.create(this).saveFaceDefault(matched, score, new ApiCallback() {
                @Override
                public void onSuccess() {
                    AppConfig.getInstance(XFaceMatchActivity.this).put("valvano_local_counter", 0);
                    AppConfig.faceMatchCallback.faceMatchResult(matched, score, resultCode);
                    AppConfig.faceMatchId = "";
                    finish();
                }

                @Override
                public void onFailure(String reason) {
                    AppConfig.faceMatchCallback.faceMatchResult(false, 0, "315-Unable to commit Face Match Result to Server.\n" + reason + "\n" + resultCode);
                    AppConfig.faceMatchId = "";
                    finish();
                }
            });
            return;
        }
        AppConfig.getInstance(this).put("valvano_local_counter", 0);
        AppConfig.faceMatchCallback.faceMatchResult(matched, score, resultCode);
        AppConfig.faceMatchId = "";
        finish();
    }

    /**
     * Requests camera plus read and write storage under code 2. When a rationale should be shown,
     * the request waits until the user taps the action on a Snackbar shown with -2, the indefinite
     * duration.
     */
    private void requestCameraPermission() {
        Log.w("XFaceMatchActivity", "Camera permission is not granted. Requesting permission");
        final String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
            final Activity thisActivity = this;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    androidx.core.app.ActivityCompat.requestPermissions(thisActivity, permissions, 2);
                }
            };
            Snackbar.make(this.graphicOverlay, R.string.permission_camera_rationale, -2).setAction(R.string.ok, listener).show();
            return;
        }
        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 2);
    }

    /**
     * Starts the preview, then either scans at once when there is no countdown view or counts down
     * waitMillis first. With cameraSource null, nothing past the first check runs. The camera
     * permission is checked again because it can be revoked while the activity is paused.
     */
    private void startCameraSource() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }
        if (this.cameraSource != null) {
            try {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                    requestCameraPermission();
                    return;
                }
                this.cameraPreview.start(this.cameraSource, this.graphicOverlay);

                if (countdownText == null) {
                    startScanFaceFeature();
                } else {
                    startCountdown(waitMillis);
                }

            } catch (IOException e) {
                Log.e("XFaceMatchActivity", "Unable to start camera source.", e);
                this.cameraSource.release();
                this.cameraSource = null;
            }
        }
    }

    /**
     * Binds the stock layout's views and wires the retry and close buttons; the retry button must
     * exist because it is used without a null check. It ends by applying status 0, which resets
     * icons, labels and retry and plays the reset sound when it exists.
     */
    protected void setupDefaultUI() {
        actionIcon1 = (ImageView) findViewById(R.id.face_match_img_action1);
        actionIcon2 = (ImageView) findViewById(R.id.face_match_img_action2);

        actionLabel1 = (TextView) findViewById(R.id.face_match_action_txt1);
        actionLabel2 = (TextView) findViewById(R.id.face_match_action_txt2);

        countdownText = (TextView) findViewById(R.id.face_match_countdown_text);

        retryButton = (View) findViewById(R.id.face_match_btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryFaceMatch();
            }
        });

        findViewById(R.id.face_match_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFaceMatch();
            }
        });

        stateListener.onStateChanged(0);
    }

    /**
     * Removes all children of the root layout and adds the given view. Without setupDefaultUI,
     * countdownText stays null and scanning starts right after the camera.
     */
    protected void setupCustomUI(View view) {
        rootLayout.removeAllViews();
        rootLayout.addView(view);
    }

    /**
     * Ticks every 500 ms. Each tick stores the remaining time and shows whole seconds; for
     * example, 2600 ms left shows "2". When the timer finishes, scanning starts. Any timer already
     * running is cancelled first so two never reach onFinish.
     */
    private void startCountdown(long time) {
        if (countdownText != null) {
            countdownText.setVisibility(View.VISIBLE);
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        // Only reached with a non-null countdownText, which onTick and onFinish rely on.
        countdownTimer = new CountDownTimer(time, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                waitMillis = millisUntilFinished;
                Log.w("XFaceMatchActivity", "Scan Time Remaining: " + waitMillis);
                countdownText.setText(String.format(Locale.getDefault(), "%1d", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countdownTimer.cancel();
                countdownText.setVisibility(View.INVISIBLE);

                startScanFaceFeature();
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Called when the countdown ends, or right after the camera starts when there is no countdown
     * view.
     */
    protected abstract void startScanFaceFeature();

    /**
     * Success and failure hooks run after match results. The processing hooks receive 50, 75 and
     * then 100 as each step crops, uploads and is verified.
     */
    protected abstract void hasSuccessBlink();
    protected abstract void hasSuccessSmile();
    protected abstract void hasFailFaceMatch();
    protected abstract void processingBlink(float percentage);
    protected abstract void processingSmile(float percentage);
    /**
     * Read each time a FaceTracker is created. getWaitTimeInMilliSecs is read once, in
     * readIntentExtras, after both intent checks pass.
     */
    protected abstract float getBlinkThreshold();
    protected abstract float getSmileThreshold();
    protected abstract long getWaitTimeInMilliSecs();


}
