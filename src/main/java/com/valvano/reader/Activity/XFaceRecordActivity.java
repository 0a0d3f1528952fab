/*
 * Runs a face-liveness capture screen. onCreate fetches the camera provider asynchronously and
 * binds a preview and a video use case, then waits for the start button or a detected smile to
 * begin recording. Each recording starts a three-second timer that stops it. When the recording
 * listener receives a VideoRecordEvent.Finalize event, the saved file is read, turned into a Base64 data URI and sent
 * through ScannerApiClient. The outcome goes to the static AppConfig.faceMatchCallback, which must
 * be set before a result arrives, and subclasses react to each stage through the abstract hooks.
 */
package com.valvano.reader.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import app.scanner.AppConfig;
import app.scanner.ScannerApiClient;
import api.ApiCallback;
import dialog.LoadingDialog;
import image.BitmapUtils;

import com.google.common.util.concurrent.ListenableFuture;
import com.valvano.reader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Records a short face video, uploads it for liveness checking and reports the result.
 * Subclasses supply the UI reactions through the abstract hooks.
 */

public abstract class XFaceRecordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Target of the current recording; set in startRecordingSession, read by uploadRecording and
     * deleted by the upload callbacks once a response arrives.
     */
    private File recordFile;
    private PreviewView previewView;
    private VideoCapture<Recorder> videoCapture;
    /**
     * Guards startVideoRecord so a second tap or smile during the session does nothing; nothing in
     * this class sets it back to false.
     */
    private boolean recording = false;
    /**
     * Handle returned when recording starts; cleared after stop() is called on it so the same handle
     * is not stopped twice.
     */
    private Recording activeRecording;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ProcessCameraProvider cameraProvider;
    /**
     * Last event passed to recordingListener other than a VideoRecordEvent.Status event; null until the first event
     * arrives, and compared against VideoRecordEvent.Finalize to tell whether a recording is still open.
     */
    private VideoRecordEvent recordingState;

    // Remembers the last non-status recording event and uploads once the recording is finalized
    private final Consumer<VideoRecordEvent> recordingListener = new Consumer<VideoRecordEvent>() {
        @Override
        public void accept(VideoRecordEvent recordEvent) {

            // VideoRecordEvent.Status events are not stored, so recordingState keeps the last event of any other
            // type.
            if (!(recordEvent instanceof VideoRecordEvent.Status)) {
                recordingState = recordEvent;
            }

            // The listener was registered with the main executor, so the file reading and encoding
            // in uploadRecording run on the UI thread. A recording stopped by leaving the screen
            // is not uploaded.
            if (recordEvent instanceof VideoRecordEvent.Finalize && !isFinishing()) {
                uploadRecording();
            }
        }
    };

    private void stopActiveRecording() {
        // Skipped when there is no handle or the stored event is already VideoRecordEvent.Finalize; both the timer
        // and dismissVideoRecord can reach this.
        if (activeRecording != null && !(recordingState instanceof VideoRecordEvent.Finalize)) {
            activeRecording.stop();
            activeRecording = null;

        }
    }
    private void reportFaceMatchResult(boolean value, double score, String imageBytes) {
        // Order matters: the subclass hook runs and the activity finishes, then the stored counter
        // is reset to 0, both callbacks fire, and the static callback is nulled last so it is
        // consumed once.
        XFaceRecordActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XFaceRecordActivity.this.completingProcess();
                XFaceRecordActivity.this.dismissVideoRecord();
                AppConfig.getInstance(XFaceRecordActivity.this).put("valvano_local_counter",0);
                AppConfig.faceMatchId = "";
                AppConfig.faceMatchCallback.faceMatchMetaResult(BitmapUtils.decode(imageBytes), "");
                AppConfig.faceMatchCallback.faceMatchResult(value, score, "");
                AppConfig.faceMatchCallback = null;
            }
        });
    }
    // Stops the recording after three seconds
    private void startCountdown(){

        // 3000 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish has an
        // effect.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                stopActiveRecording();
            }
        }.start();
    }

    private File createVideoFile() {
        // Uses the package of the runtime class, so a subclass in another package gets a different
        // folder under app-private storage.
        File storageDir = new File(getFilesDir(), getClass().getPackage().getName());
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.wtf("ValvanoSDK", "Failed to create storage directory: " + storageDir.getAbsolutePath());
            Toast.makeText(this, "Local Storage is inaccessible.", Toast.LENGTH_SHORT).show();
            return null;
        }
        String filePath = storageDir.getAbsolutePath();
        // The name is fixed, so each session writes to the same path as the previous one.
        return new File(filePath,  "InputVideoRecord.mp4");
    }

    private void uploadRecording() {
        XFaceRecordActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XFaceRecordActivity.this.processingRecording();
            }
        });

        try {
            FileInputStream fis = new FileInputStream(recordFile);
            int size = fis.available();
            byte[] buffer = new byte[size];
            BufferedInputStream bis = new BufferedInputStream(fis);
            bis.read(buffer, 0, buffer.length);
            bis.close();
            // The API receives the video as a data URI; for example, bytes encoding to "AAAA" give
            // "data:video/mp4;base64,AAAA".
            String encodedBase64 = "data:video/mp4;base64," + Base64.encodeToString(buffer, Base64.DEFAULT);
            // Base64.DEFAULT breaks its output into lines, so the newlines are removed to leave
            // one continuous string.
            String result = encodedBase64.replaceAll("\n", "");

            LoadingDialog.show(XFaceRecordActivity.this);
            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void onFailure(String message) {
                    LoadingDialog.dismiss();
                    // Only the text before the first '|' is passed back; for example,
                    // "Timeout|504" yields "Timeout", and a message with no '|' is used whole.
                    String[] parts = message.split("\\|");
                    if (recordFile.exists()) {
                        if (recordFile.delete()) {
                            Log.w("ValvanoSDK", "completeUploadLiveness: Recorder Complete Process.");
                        }
                    }
                    XFaceRecordActivity.this.dismissVideoRecord();
                    // Unlike the success path, this reports false with a score of 0 and leaves
                    // faceMatchCallback and the stored counter untouched.
                    AppConfig.faceMatchCallback.faceMatchResult(false, 0, "314-Unable to process Face Liveness.\n" + parts[0]);
                }

                @Override
                public void onSuccess(boolean isLive, double score, String imageBytes) {
                    if (recordFile.exists()) {
                        if (recordFile.delete()) {
                            Log.w("ValvanoSDK", "completeUploadLiveness: Recorder Complete Process.");
                        }
                    }
                    LoadingDialog.dismiss();
                    // The file has already been deleted by this point, and reporting moves to the
                    // UI thread inside reportFaceMatchResult.
                    XFaceRecordActivity.this.reportFaceMatchResult(isLive, score, imageBytes);

                }
            };
            ScannerApiClient scannerApiClient = ScannerApiClient.create(XFaceRecordActivity.this);
            scannerApiClient.uploadVideo(result, apiCallback);
        } catch (IOException e) {
            e.printStackTrace();
            // Reported as a failed upload is, so the screen does not stay processing.
            XFaceRecordActivity.this.dismissVideoRecord();
            AppConfig.faceMatchCallback.faceMatchResult(false, 0, "314-Unable to process Face Liveness.\n" + e.getMessage());
        }
    }

    private void startRecordingSession() {
        // videoCapture stays null until bindCameraUseCases runs after the provider future
        // completes, so a start request before then records nothing.
        if (videoCapture != null) {
            // The timer starts before the file and the recording are set up, so the three seconds
            // include that setup.
            XFaceRecordActivity.this.startCountdown();
            recordFile = XFaceRecordActivity.this.createVideoFile();
            FileOutputOptions fileOutputOptions = new FileOutputOptions.Builder(recordFile)
                    .setFileSizeLimit(4500000L).build();
            // Output goes to recordFile, and events are delivered to recordingListener on the main
            // thread.
            activeRecording = videoCapture.getOutput().
                    prepareRecording(XFaceRecordActivity.this, fileOutputOptions)
                    .start(ContextCompat.getMainExecutor(this), recordingListener);
        }
    }

    private void initCameraProvider() {

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The provider resolves asynchronously; binding runs on the main executor once it is
        // ready.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    XFaceRecordActivity.this.bindCameraUseCases();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindCameraUseCases() {
        CameraSelector.Builder selectorBuilder = new CameraSelector.Builder();
        selectorBuilder.requireLensFacing(0);
        CameraSelector cameraSelector = selectorBuilder.build();

        Preview preview = new Preview.Builder().build();

        Recorder.Builder recorderBuilder = new Recorder.Builder();
        QualitySelector qSelector = QualitySelector.from(Quality.SD);
        recorderBuilder.setQualitySelector(qSelector);

        videoCapture = VideoCapture.withOutput(recorderBuilder.build());

        UseCaseGroup.Builder builder = new UseCaseGroup.Builder();
        builder.addUseCase(preview);
        builder.addUseCase(videoCapture);

        UseCaseGroup useCaseGroup = builder.build();

        // Preview and video capture are bound together to this activity's lifecycle, so the camera
        // follows it; the surface provider is attached after binding.
        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    private void setupClickListeners() {
        findViewById(R.id.valvano_face_record_back_button).setOnClickListener(this);
        findViewById(R.id.valvano_face_record_start_capture).setOnClickListener(this);
    }


    protected abstract void smileDetected();

    protected abstract void blinkDetected();

    protected abstract void preBlinkDetection();

    protected abstract void startRecording();

    protected abstract void processingRecording();

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.valvano_face_record_back_button){
            dismissVideoRecord();
        } else if(v.getId() == R.id.valvano_face_record_start_capture) {
            startVideoRecord();
        }
    }

    protected void startVideoRecord(){
        // Until the camera is bound (videoCapture set) a request is ignored, so a later one can
        // still record.
        if(!recording && videoCapture != null) {
            recording = true;
            startRecording();
            // A new session begins only when no event has been stored yet or the last one was
            // VideoRecordEvent.Finalize, meaning no recording is still open.
            if(recordingState == null || recordingState instanceof VideoRecordEvent.Finalize) {
                startRecordingSession();
            }
        }
    }

    /**
     * Serves the back button and both result paths; finish() runs even when nothing was recording.
     */
    protected void dismissVideoRecord(){
        if(recording) {
            stopActiveRecording();
        }
        finish();
    }

    protected boolean isRecording(){
        return recording;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valvano_face_record);
        previewView = (PreviewView) findViewById(R.id.valvano_face_record_preview_view);
        setupClickListeners();
        initCameraProvider();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including when the activity returns from the background.
        preBlinkDetection();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Custom Camera View for your UI
     * @param camLayout - CamUi Layout
     */
    protected void setupCustomScanner(View camLayout){
        // The default buttons are hidden and every child of the root layout is replaced by
        // camLayout; without the buttons, recording starts only through startVideoRecord or
        // smileOccured.
        findViewById(R.id.valvano_face_record_back_button).setVisibility(View.GONE);
        findViewById(R.id.valvano_face_record_start_capture).setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.valvano_face_record_root_layout);
        frameLayout.removeAllViews();
        frameLayout.addView(camLayout);
    }


    public void setState(int state){
    }

    /**
     * Only forwards to blinkDetected on the UI thread; it does not start recording.
     */
    public void eyeBlinkOccurred() {
        XFaceRecordActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XFaceRecordActivity.this.blinkDetected();
            }
        });
    }

    /**
     * Callable from any thread; after the subclass hook runs, recording is requested one second
     * later on the main looper, and startVideoRecord ignores the request if recording already
     * started.
     */
    public void smileOccured() {
        XFaceRecordActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XFaceRecordActivity.this.smileDetected();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startVideoRecord();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Called from reportFaceMatchResult on the UI thread before the activity finishes and the
     * callbacks fire; the failure path never calls it.
     */
    protected abstract void completingProcess();
}
