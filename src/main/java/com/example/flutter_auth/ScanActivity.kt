/*
 * Drives the ID-document scanning screen on top of a base scanner activity. The base class reports
 * stages through callbacks: startScanFront, startScanBack and startScanHologram, and then
 * hasScanFront, hasScanBack and hasScanHologram. Those callbacks switch between a scanning view
 * and a hologram view with a looping video and a progress bar. Captured front and back bitmaps are
 * handed to MainActivity. A 120-second ScanCountdownTimer runs from onCreate. It is cancelled in
 * onPause and restarted from remainingMillis in onResume, and it stops once the back side is
 * captured. On timeout, it either bypasses the hologram check or asks MainActivity to show its
 * time-limit alert.
 */
package com.example.flutter_auth

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import com.example.flutter_auth.capture.ActivityStack
import com.example.flutter_auth.capture.ScreenMetrics
import com.valvano.reader.Activity.XScannerActivity
import sel.main.selangkah.R

class ScanActivity : XScannerActivity(), View.OnClickListener {
    private var timer: CountDownTimer? = null
    /**
     * True from startScanHologram until hasScanHologram or a timeout bypass. It decides which path
     * onFinish takes.
     */
    private var hologramScanUnderway: Boolean = false
    private var faceComparisonFinished: Boolean = false
    private var remainingMillis: Long = 0
    /**
     * Highest progress seen so far. The bar and percentage shown still use the latest value passed
     * in.
     */
    private var latestProgress: Double = 0.0
    private var imageView: View? = null
    private var frontImageView: ImageView? = null
    private var maskedIdNumberTextView: TextView? = null
    private var percentCompleteTextView: TextView? = null
    private var scanningImageTextView: View? = null
    private var videoHologram: VideoView? = null
    private var tvProgressBottom: TextView? = null
    private var tvProgressTop: TextView? = null
    private var relativeProgress: RelativeLayout? = null
    /**
     * Zero means the bar width has not been measured yet. setHologramProgress fills this and
     * progressHeight on the first call where the bottom bar has a size.
     */
    private var progressWidth: Int? = 0
    private var progressHeight: Int = 0
    private var layoutParams: ViewGroup.LayoutParams? = null
    private var viewStart1: View? = null
    private var viewScan1: View? = null
    private var viewScan2: View? = null
    private var tvStatusWords: TextView? = null
    private var tvTopNotice: TextView? = null
    private var tvTopNotice1: TextView? = null
    private var imagePassportLeft: View? = null
    private var imagePassportRight: View? = null
    private var tvPassportLeft: View? = null
    private var tvPassportRight: View? = null
    private var imageBack: ImageView? = null
    private var tvImageBack: View? = null
    private var tvImageFront: TextView? = null
    private var tvNeedHelp: TextView? = null

    private var noticeAligned = false
    private val LOG_TAG = "CameraOCRActivity"
    /**
     * Total scan time in milliseconds (120,000 ms), used only for the countdown started in
     * onCreate.
     */
    private val SCAN_TIME: Long = 120000 // 120 detik

    // Sejajarkan progress bar dengan teks notifikasi atas, sekali saja
    private var layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (!noticeAligned) {
            noticeAligned = true
            val params = relativeProgress?.layoutParams as RelativeLayout.LayoutParams
            params.leftMargin = tvTopNotice?.left as Int
            relativeProgress?.layoutParams = params
        }
    }

    /**
     * Shows the scanning guide and hides the hologram video, the progress bar and the view_start_1
     * view.
     */
    fun showStartStage() {
        videoHologram!!.visibility = View.GONE
        scanningImageTextView!!.visibility = View.VISIBLE
        relativeProgress!!.visibility = View.GONE
        viewScan1!!.visibility = View.VISIBLE
        viewScan2!!.visibility = View.VISIBLE
        viewStart1!!.visibility = View.GONE
        imageView!!.visibility = View.GONE
    }

    /**
     * Switches to the hologram stage: hides the scan guides and shows the start view, the video
     * and the progress bar.
     */
    fun showHologramStage() {
        viewScan1!!.visibility = View.GONE
        viewScan2!!.visibility = View.GONE
        viewStart1!!.visibility = View.VISIBLE
        imageView!!.visibility = View.VISIBLE
        videoHologram?.visibility = View.VISIBLE
        scanningImageTextView!!.visibility = View.GONE
        relativeProgress!!.visibility = View.VISIBLE

        // Places the video surface above the window so it is not hidden behind the camera preview
        // or other views.
        videoHologram!!.setZOrderOnTop(true);
        // Loops the animation for as long as the hologram stage lasts.
        videoHologram!!.setOnPreparedListener { player: MediaPlayer -> player.isLooping = true }
        val fileName = packageName + "/raw/hologram_animation";
        videoHologram!!.setVideoURI(Uri.parse("android.resource://" + fileName));
        videoHologram!!.start()

        // Resets the label to 0% until setHologramProgress reports progress.
        percentCompleteTextView!!.text = String.format(
            getString(R.string.percent_complete),
            "0%"
        )
    }

    fun startCountdown(duration: Long) {
        timer?.cancel() // Cancel timer sebelumnya jika ada
        // Cancels any previous timer so that a restart from onResume never leaves two countdowns
        // running.
        timer = ScanCountdownTimer(duration, this).start()
    }

    // Metode untuk menghentikan sementara countdown timer
    fun pauseCountdown() {
        timer?.cancel()
    }

    // Metode untuk membatalkan countdown timer
    fun cancelCountdown() {
        timer?.cancel()
    }

    // Metode untuk memulai ulang countdown timer
    fun resumeCountdown() {
        // Continues from remainingMillis, as onResume does.
        if (remainingMillis > 0) startCountdown(remainingMillis)
    }

    /**
     * Once the back side is captured, the countdown is cancelled, so no timeout alert follows a
     * completed two-sided scan.
     */
    override fun hasScanBack(bitmap: Bitmap) {
        imageBack!!.setImageBitmap(bitmap)
        MainActivity.setSecondImage(bitmap)
        cancelCountdown()
        remainingMillis = 0
    }

    override fun hasScanFontSize() {
    }

    /**
     * Hands the front image to MainActivity and previews it on screen.
     */
    override fun hasScanFront(bitmap: Bitmap) {
        MainActivity.setFirstImage(bitmap)
        frontImageView!!.setImageBitmap(bitmap)
    }

    /**
     * Ends the hologram stage. Clearing the flag means a later timeout takes the alert path
     * instead of the bypass.
     */
    override fun hasScanHologram() {
        hologramScanUnderway = false
        showStartStage()
    }

    /**
     * Only the back button registers this listener. Any click stops the timer, tells MainActivity
     * the page closed if MainActivity is on the stack, and finishes the activity.
     */
    override fun onClick(v: View?) {
        cancelCountdown()
        val mainActivity = ActivityStack.getInstance()?.findActivity(
            MainActivity::class.java
        )


        if (mainActivity is MainActivity) {
            (mainActivity as MainActivity).sendOrderResult("close_page")
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same system-bar setup as the face screen: transparent bars from API 21, and a
        // translucent status bar on API 19–20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        ActivityStack.getInstance().pushActivity(this)

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The scanning layout is added into the base scanner's view tree, so the activity-level
        // findViewById calls below can locate its views.
        addChildView(inflater.inflate(R.layout.activity_scan, null))

        findViewById<View>(R.id.view_statusbar_height).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.getStatusBarHeight(this))
        findViewById<View>(R.id.view_bottombar_height).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.getBottomBarHeight(this))
        findViewById<View>(R.id.ocr_scanner_back_button).setOnClickListener(this)

        scanningImageTextView = findViewById(R.id.ocr_scanner_scan_layout)
        percentCompleteTextView = findViewById(R.id.ocr_scanner_hologram_progress_text)
        maskedIdNumberTextView = findViewById(R.id.ocr_scanner_scan_time_text)
        frontImageView =  findViewById(R.id.ocr_scanner_img_front)
        imageBack =  findViewById(R.id.ocr_scanner_img_back)
        tvProgressTop = findViewById(R.id.tv_progress_top)
        tvProgressBottom = findViewById(R.id.tv_progress_bottom)
        tvStatusWords = findViewById(R.id.tv_status_words)
        tvTopNotice = findViewById(R.id.tv_top_notice)
        tvTopNotice1 = findViewById(R.id.tv_top_notice1)
        relativeProgress = findViewById(R.id.relative_progress)
        imagePassportLeft = findViewById(R.id.image_passport_left)
        imagePassportRight = findViewById(R.id.image_passport_right)
        tvPassportLeft = findViewById(R.id.tv_passport_left)
        tvPassportRight = findViewById(R.id.tv_passport_right)
        tvNeedHelp = findViewById(R.id.tv_need_help)
        val linearHelp = findViewById<LinearLayout>(R.id.linear_help)
        tvImageBack = findViewById(R.id.tv_image_back)
        tvImageFront = findViewById(R.id.tv_image_front)
        val tvTryAgain = findViewById<TextView>(R.id.ocr_scanner_scan_content_text)


        videoHologram = findViewById(R.id.ocr_scanner_hologram_video_view)
        viewStart1 = findViewById(R.id.view_start_1)
        // Looked up with the same id as viewStart1, so both fields refer to one view.
        imageView = findViewById(R.id.view_start_1)
        viewScan1 = findViewById(R.id.view_scan_1)
        viewScan2 = findViewById(R.id.view_scan_2)

        // The countdown starts as soon as the screen is built, not when the first stage callback
        // arrives.
        startCountdown(SCAN_TIME)


        // Assigning flags replaces every paint flag with underline alone, so anti-aliasing is
        // turned back on in the next line.
        tvNeedHelp?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
        tvNeedHelp?.paint?.isAntiAlias = true

        tvTopNotice?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroy() {
        // The timer is cancelled before teardown so no tick touches views or MainActivity
        // afterwards. The activity is then removed from the stack.
        cancelCountdown()
        super.onDestroy()
        ActivityStack.getInstance().finishActivity(this)
    }

    override fun onPause() {
        super.onPause()
        // Pausing the screen stops the countdown, and remainingMillis keeps the last ticked value
        // for onResume.
        cancelCountdown()
    }

    override fun onResume() {
        super.onResume()
        // remainingMillis stays 0 until the first tick, and is 0 again once the back side is
        // captured or the countdown has finished; then no timer is started. Otherwise a new timer
        // continues from the saved value: paused with 83,000 ms left, it resumes as an 83-second
        // countdown, give or take up to a second since the last tick.
        if (remainingMillis > 0) {
            startCountdown(remainingMillis)
        }
    }



    /**
     * Nested class holding the activity, so it can update the activity's private timer state and
     * views.
     */
    private class ScanCountdownTimer(millisInFuture: Long, private val activity: ScanActivity) :
        CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            activity.remainingMillis = millisUntilFinished
            Log.d(activity.LOG_TAG, "Scan Time Remaining: " + activity.remainingMillis)
            // Shows whole seconds through integer division, for example 83,400 ms shows 83.
            activity.maskedIdNumberTextView!!.text = String.format(activity.getString(R.string.time_remaining), (activity.remainingMillis / 1000).toInt())
        }

        override fun onFinish() {
            activity.timer?.cancel()
            activity.remainingMillis = 0
            // Waktu habis saat tahap hologram: lewati pemindaian hologram
            if (activity.hologramScanUnderway && activity.faceComparisonFinished) {
                activity.hologramScanUnderway = false
                activity.bypassed = true
                activity.bypassHologramScan()
            } else {
                val mainActivity = ActivityStack.getInstance()?.findActivity(
                    MainActivity::class.java
                )
                if (mainActivity is MainActivity) {
                    // Skips the alert while MainActivity already shows a dialog, so alerts never
                    // stack.
                    if(mainActivity.isDialogShowing()){
                        // do nothing
                    } else {
                        mainActivity.showAlert(
                            ActivityStack.getInstance().topActivity,
                            (mainActivity as MainActivity).timeLimitType,
                            false
                        )
                    }
                }
            }
        }
    }

    fun isBypassed() : Boolean{
        return bypassed
    }

    private var bypassed = false
    /**
     * Widens the top bar over the bottom bar in proportion to progress, which is treated as a
     * 0.0–1.0 fraction since it is multiplied by 100 for the label.
     */
    override fun setHologramProgress(progress: Double) {
        // The bottom bar's width and height are captured lazily. If it has not been laid out yet,
        // its width is 0 and the measurement is retried on the next call.
        if (progressWidth == 0) {
            progressWidth = tvProgressBottom?.width
            progressHeight = tvProgressBottom?.height as Int
        }
        if (progress > latestProgress) {
            latestProgress = progress
        }
        // Example: a 600 px track at progress 0.35 gives a 210 px top bar and a label of 35%.
        val barWidth = (progressWidth!! * progress).toInt()
        layoutParams = RelativeLayout.LayoutParams(barWidth, progressHeight)
        tvProgressTop?.layoutParams = layoutParams
        percentCompleteTextView!!.text = String.format(
            getString(R.string.percent_complete),
            "${(progress * 100).toInt()}%"
        )
    }

    override fun passHologramGhostCheck() {
    }

    override fun passHologramICCheck() {
    }


    override fun passHologramNameCheck() {
    }


    override fun startScanBack() {
        tvTopNotice?.setText(R.string.come_face_stage_back)
        tvTopNotice1?.setText(R.string.come_face_stage_back)
    }

    override fun startScanFontSize() {
        showStartStage()
    }

    /**
     * Resets to the scanning view and sets the front-side prompts. The passport branch below
     * replaces them.
     */
    override fun startScanFront() {
        showStartStage()
        tvTopNotice?.setText(R.string.come_face_stage_front)
        tvTopNotice1?.setText(R.string.come_face_stage_front)
        tvStatusWords?.setText(R.string.notice_step_ic_2)
        // For a passport scan, only one capture is shown. The back preview is hidden, the page
        // guides appear, tvTopNotice1 replaces tvTopNotice, and the front preview is labelled as
        // the first page.
        if (MainActivity.getScanResult() == "ekycScanPassport") {
            tvTopNotice?.setText(R.string.come_face_passport)
            tvTopNotice1?.setText(R.string.come_face_passport)
            tvTopNotice?.visibility = View.GONE
            tvTopNotice1?.visibility = View.VISIBLE
            tvStatusWords?.setText(R.string.scan_passport_stage)
            imagePassportLeft?.visibility = View.VISIBLE
            imagePassportRight?.visibility = View.VISIBLE
            tvPassportLeft?.visibility = View.VISIBLE
            tvPassportRight?.visibility = View.VISIBLE
            imageBack?.visibility = View.GONE
            tvImageBack?.visibility = View.GONE
            tvImageFront?.setText(R.string.first_page)
        }
    }
    /**
     * The flag is set before the stage is shown, so a timeout from here on takes the bypass branch
     * in onFinish.
     */
    override fun startScanHologram() {
        hologramScanUnderway = true
        showHologramStage()
    }
}
