/*
 * Runs the face-recording screen, which is a 60-second countdown layered on a base recording
 * activity. onCreate builds the layout, sizes the system-bar spacers and passes the view to the
 * base class through setupCustomScanner. It also registers the activity on the shared
 * ActivityStack. Tapping the record button leads to startRecording, which hides the button and
 * starts FaceCountdownTimer. Each tick writes remainingMillis and the seconds label. When time
 * runs out, the timer finds MainActivity on the stack and asks it to show its time-limit alert
 * over the top activity. onDestroy cancels the timer and removes the activity from the stack.
 */
package com.example.flutter_auth

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.flutter_auth.capture.ActivityStack
import com.example.flutter_auth.capture.ScreenMetrics
import com.valvano.reader.Activity.XFaceRecordActivity
import sel.main.selangkah.R

class FaceRecordActivity : XFaceRecordActivity() {
    private var timerText: TextView? = null
    private var timer: CountDownTimer? = null
    private var remainingMillis: Long = 0

    /**
     * Length of one recording countdown in milliseconds: 60,000 ms, ticking every 1000 ms, so the
     * label starts near 59 because the seconds are truncated.
     */
    private val recordDurationMillis: Long = 60000 // 60 detik
    private var recordButton: TextView? = null
    private var dialog: AlertDialog? = null
    var recordingStarted: Boolean = false
        private set


    /**
     * Hides the record button so it cannot be tapped again while recording, then starts a fresh
     * 60-second countdown.
     */
    override fun startRecording() {
        recordButton?.visibility = View.INVISIBLE
        startCountdown(recordDurationMillis)
    }


    override fun completingProcess() {
    }

    override fun processingRecording() {
    }

    override fun blinkDetected() {
    }

    override fun preBlinkDetection() {
    }

    override fun smileDetected() {
    }

    /**
     * Routes the clicks registered in onCreate: the back button leaves recording through the base
     * class, and the record button starts it.
     */
    override fun onClick(v: View) {
        when {
            v.getId() == R.id.liveness_record_1_back_button -> {
                dismissVideoRecord()
            }
            v.getId() == R.id.tv_button -> {
                startVideoRecord()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 21 and up, the layout draws behind transparent status and navigation bars. API
        // 19–20 only gets a translucent status bar. The spacer views sized below keep content out
        // from under the bars.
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
        // Registers this activity so the timer can reach MainActivity and the top activity through
        // ActivityStack. It is paired with finishActivity in onDestroy.
        ActivityStack.getInstance().pushActivity(this)


        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent, so the root's XML layout params are not applied
        // until setupCustomScanner attaches it.
        val rootView: View = inflater.inflate(R.layout.activity_face_record, null)
        // Sets the spacer heights to the measured status-bar and bottom-bar heights, so that
        // full-screen content starts below the bars.
        rootView.findViewById<View>(R.id.view_statusbar_height).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.getStatusBarHeight(this))
        rootView.findViewById<View>(R.id.view_bottombar_height).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, ScreenMetrics.getBottomBarHeight(this))
        rootView.findViewById<View>(R.id.liveness_record_1_back_button).setOnClickListener(this)
        rootView.findViewById<View>(R.id.tv_button).setOnClickListener(this)
        recordButton = rootView.findViewById(R.id.tv_button)
        recordButton?.setOnClickListener(this)
        timerText = rootView.findViewById(R.id.tv_timer_number)
        setupCustomScanner(rootView)
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (dialog != null && dialog?.isShowing!!) {
            dialog?.dismiss()
        }
        // Cancelling here stops onTick from writing to timerText after the views are gone.
        timer?.cancel()
        super.onDestroy()
        ActivityStack.getInstance().finishActivity(this)
    }

    // Metode untuk memulai countdown timer
    fun startCountdown(duration: Long) {
        timer?.cancel() // Cancel timer sebelumnya jika ada
        // Cancels any running timer first, so only one countdown ever drives the label and
        // onFinish.
        timer = FaceCountdownTimer(duration, this).start()
    }

    // Metode untuk membatalkan countdown timer
    fun pauseCountdown() {
        timer?.cancel()
    }

    // Metode untuk memulai ulang countdown timer
    fun resumeCountdown() {
        // Continues from remainingMillis, the last ticked value, once the countdown has ticked.
        if (remainingMillis > 0) startCountdown(remainingMillis)
    }

    /**
     * Nested class holding the activity, so it can update the activity's private remainingMillis
     * and timerText directly.
     */
    private class FaceCountdownTimer(millisInFuture: Long, private val activity: FaceRecordActivity) :
        CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            activity.remainingMillis = millisUntilFinished
            // Whole seconds come from integer division, for example 42,700 ms shows 42.
            activity.timerText!!.text = String.format(activity.getString(R.string.time_remaining), (activity.remainingMillis / 1000).toInt())
        }

        override fun onFinish() {
            activity.timer?.cancel()

            // The alert lives on MainActivity. If MainActivity is not on the stack, time running
            // out has no visible effect.
            val mainActivity = ActivityStack.getInstance()?.findActivity(
                MainActivity::class.java
            )
            if (mainActivity is MainActivity) {
                // Skips the alert when MainActivity already shows a dialog, so alerts never stack.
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
