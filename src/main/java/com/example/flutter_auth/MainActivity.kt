/*
 * The app's Flutter host. Dart asks it over the "flutter_auth/ekyc" method channel to initialise
 * the SDK (key and server address), to scan a MyKad or a passport with ScanActivity, or to record
 * the face with FaceRecordActivity; each answer is a ChannelResult, as JSON, of what the SDK's callback gave,
 * with the paths where the scanned sides were saved. The scan screens reach it through
 * ActivityStack: for the sides they scanned, to close the page, and for the time-limit alert.
 */
package com.example.flutter_auth

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Bundle
import com.example.flutter_auth.capture.ActivityStack
import com.example.flutter_auth.capture.BitmapSaver
import com.example.flutter_auth.capture.ScanConfigFactory
import com.example.flutter_auth.dialog.LoadingDialog
import com.example.flutter_auth.valvano.modle.ChannelResult
import com.google.gson.Gson
import com.valvano.reader.Callback.ValvanoFaceCallback
import com.valvano.reader.Callback.ValvanoScannerCallback
import com.valvano.reader.Model.XCardResult
import com.valvano.reader.ValvanoSDK
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class MainActivity : FlutterActivity() {

    /** The alert shown when a scan screen's time runs out. */
    val timeLimitType: String = "time_limit"

    private var channel: MethodChannel? = null
    private var alert: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstance().pushActivity(this)
        ValvanoSDK.SDKLoadingDialog = LoadingDialog()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        channel!!.setMethodCallHandler { call, result ->
            when (call.method) {
                "initSDK" -> ValvanoSDK.initSDK(call.argument<String>("key") ?: "", call.argument<String>("url") ?: "", this, false) { ok, message ->
                    result.success(Gson().toJson(ChannelResult(if (ok) "200" else message.substringBefore('-'), null, ok, message)))
                }
                "ekycScanMyKad", "ekycScanPassport" -> {
                    scanResult = call.method
                    firstImage = null
                    secondImage = null
                    val config = if (call.method == "ekycScanPassport") ScanConfigFactory.INSTANCE.createPassportConfig() else ScanConfigFactory.INSTANCE.createMyKadConfig()
                    ValvanoSDK.deployScanner(config, this, ScanActivity::class.java, scanCallback(result))
                }
                "ekycFaceRecord" -> ValvanoSDK.deployFaceRecord(call.argument<String>("onBoardingId") ?: "", this, FaceRecordActivity::class.java, faceCallback(result))
                else -> result.notImplemented()
            }
        }
    }

    private fun scanCallback(result: MethodChannel.Result) = object : ValvanoScannerCallback {
        override fun scanResults(card: XCardResult?, resultId: String?, onBoardingId: String?, error: String?) {
            val data = if (card == null) null else mapOf(
                "card" to card.toString(),
                "referenceId" to resultId,
                "onBoardingId" to onBoardingId,
                "frontImagePath" to firstImage?.let { BitmapSaver.INSTANCE.saveBitmap(it, this@MainActivity) },
                "backImagePath" to secondImage?.let { BitmapSaver.INSTANCE.saveBitmap(it, this@MainActivity) }
            )
            result.success(Gson().toJson(ChannelResult(if (error.isNullOrEmpty()) "200" else error.substringBefore('-'), data, error.isNullOrEmpty(), error)))
        }

        override fun hologramScanResults(card: XCardResult?, resultId: String?, onBoardingId: String?, error: String?) {}
        override fun scanMetaResults(images: JSONObject?) {}
        override fun scanMetaResults(face: Bitmap?, refFace: String?, front: Bitmap?, refFront: String?, back: Bitmap?, refBack: String?, error: String?) {}
        override fun scanImageResults(images: JSONObject?) {}
        override fun scanLandmarkInformation(landmark: JSONObject?) {}
        override fun scanSimilarityResults(name: Boolean, number: Boolean, frontBack: Boolean) {}
        override fun scanCompleteDeployment(status: Boolean, error: String?) {}
    }

    private fun faceCallback(result: MethodChannel.Result) = object : ValvanoFaceCallback {
        override fun faceMatchResult(status: Boolean, percentage: Double, errorMessage: String?) {
            result.success(Gson().toJson(ChannelResult(if (errorMessage.isNullOrEmpty()) "200" else errorMessage.substringBefore('-'), percentage, status, errorMessage)))
        }

        override fun faceMatchMetaResult(bestFrame: Bitmap?, fileId: String?) {}
    }

    /** Tells Dart of an order from a screen, such as "close_page". */
    fun sendOrderResult(order: String) {
        channel?.invokeMethod("orderResult", order)
    }

    fun isDialogShowing(): Boolean = alert?.isShowing == true

    /** Shows the time-limit alert over the given screen; the screen closes when it is dismissed. */
    fun showAlert(activity: Activity, type: String, cancelable: Boolean) {
        alert = AlertDialog.Builder(activity)
            .setMessage(if (type == timeLimitType) "The time limit has been reached. Please try again." else type)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok) { _, _ -> sendOrderResult("close_page"); activity.finish() }
            .show()
    }

    companion object {
        const val CHANNEL = "flutter_auth/ekyc"

        private var scanResult: String? = null
        private var firstImage: Bitmap? = null
        private var secondImage: Bitmap? = null

        /** The scan Dart asked for: "ekycScanMyKad" or "ekycScanPassport". */
        fun getScanResult(): String? = scanResult

        fun setFirstImage(bitmap: Bitmap) {
            firstImage = bitmap
        }

        fun setSecondImage(bitmap: Bitmap) {
            secondImage = bitmap
        }
    }
}
