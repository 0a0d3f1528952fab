/*
 * Handles the server's answer to a hologram upload started by HologramProcessor, reading and
 * writing that processor's package-private fields directly. A successful reply records timing,
 * updates the overlay's progress and pass marks, and then either schedules scan completion or
 * returns to capture. A failed reply is split into a message and a debug detail, then mapped
 * either to a fail reason passed to finishScan or to an error passed to finishWithError.
 */
package app.scanner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.ValvanoSDK;

import java.util.Random;

import api.ApiCallback;
import dialog.LoadingDialogHelper;
import image.BitmapUtils;

class HologramApiCallback extends ApiCallback {
    final Activity activity;
    final HologramProcessor processor;

    HologramApiCallback(HologramProcessor processor, Activity activity) {
        this.processor = processor;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String message, HologramScore hologramScore, boolean isOldMyKad) {
        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("Hologram API Call Success Response", activity);
        }
        processor.callDurations.add(Long.valueOf(System.currentTimeMillis() - processor.scanStartTime));
        processor.isFirstAttempt = false;
        if (isOldMyKad && processor.config.getScanType() == 1) {
            if (ValvanoSDK.LOG_DETAILS) {
                BitmapUtils.writeLog("Hologram Checks Detect Old MyKad", activity);
            }
            processor.failReason = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
            processor.status = 1;
            processor.finishScan(false, activity);
            return;
        }
        if (!message.isEmpty()) {
            processor.apiMessages.add(message);
        }
        // Every reply that reaches this point is counted, with or without a score, and the
        // fallback progress below is derived from this count.
        processor.frameCount++;
        if (hologramScore != null) {
            if (ValvanoSDK.LOG_DETAILS) {
                BitmapUtils.writeLog("Hologram Percent Score: " + hologramScore.labelOverallPercent, activity);
            }
            processor.scores.add(hologramScore);
            // The bar only moves forward relative to processor.progress, and values above 1.0 are
            // shown as 1.0. processor.progress itself is not changed in this branch.
            if (hologramScore.labelOverallPercent > processor.progress) {
                double labelOverallPercent = hologramScore.labelOverallPercent;
                processor.hologramUi.setProgress(labelOverallPercent > 1.0d ? 1.0d : labelOverallPercent);
            }
            if (hologramScore.labelLongICPass) {
                processor.hologramUi.markLongIcPass();
            }
            if (hologramScore.labelNamePass) {
                processor.hologramUi.markNamePass();
            }
            if (hologramScore.labelGhostPass) {
                processor.hologramUi.markGhostPass();
            }
            // An overall pass marks all three checks even when the individual labels were false.
            if (hologramScore.labelOverallPass) {
                processor.hologramUi.markLongIcPass();
                processor.hologramUi.markNamePass();
                processor.hologramUi.markGhostPass();
            }
        } else {
            // Without a score, progress is estimated as 0.15 per reply plus a random 0 to 0.049,
            // and the bar shows at most 0.75. Example: after the third reply it is 0.45 plus
            // jitter, and from the fifth reply on the bar stays at 0.75.
            processor.progress = processor.frameCount * 0.15d;
            processor.progress += new Random().nextInt(50) / 1000.0d;
            if (ValvanoSDK.LOG_DETAILS) {
                BitmapUtils.writeLog("Hologram Percent Score: " + processor.progress, activity);
            }
            processor.hologramUi.setProgress(Math.min(processor.progress, 0.75d));
        }
        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("Hologram Overall Pass: " + ((hologramScore == null || !hologramScore.labelOverallPass) ? "False" : "True"), activity);
        }
        // Completion runs 500 ms later on the main looper. Setting scanComplete there makes later
        // stopHologramUi calls skip stopping the overlay.
        if (hologramScore != null && hologramScore.labelOverallPass) {
            processor.hologramUi.setProgress(1.0d);
            if (ValvanoSDK.LOG_DETAILS) {
                BitmapUtils.writeLog("Hologram Complete Launched Post Delayed", activity);
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    processor.scanComplete = true;
                    if (ValvanoSDK.LOG_DETAILS) {
                        BitmapUtils.writeLog("Hologram Complete Scan Called", activity);
                    }
                    processor.hologramUi.complete();
                    processor.status = 1;
                    processor.finishScan(true, activity);
                }
            }, 500);
            return;
        }
        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("Hologram Resume Capture. Reason: More Frames Needed.", activity);
        }
        // Every reply without an overall pass ends here and asks the overlay to capture again.
        processor.hologramUi.resumeCapture(true);
    }

    @Override
    public void onFailure(String message) {
        LoadingDialogHelper.dismiss();
        if (ValvanoSDK.LOG_DETAILS) {
            BitmapUtils.writeLog("Hologram API Call Fail Response", activity);
        }
        String[] split = message.split("\\|");
        if (split.length > 1) {
            processor.debugLog = String.format("%s\n%s", processor.debugLog, split[1]);
        }
        // Status 1 is set before branching, so the three recognised server verdicts go through
        // finishScan and commit when commits are enabled. The fallback error path does not commit.
        processor.status = 1;
        if (split[0].contains("406-Hologram Server have detected possible different MyKad submitted for this Session.")) {
            processor.failReason = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
            processor.finishScan(false, activity);
        } else if (split[0].contains("418-Scanner report high probability of tampered MyKad being detected.")) {
            processor.failReason = "418-Scanner report high probability of tampered MyKad being detected.";
            processor.finishScan(false, activity);
        } else if (split[0].contains("420-Scanner report high probability of labelled MyKad being detected.")) {
            processor.failReason = "420-Scanner report high probability of labelled MyKad being detected.";
            processor.finishScan(false, activity);
        } else {
            processor.finishWithError(activity, "4101-Error Processing Hologram Image.\n" + split[0]);
        }
    }
}
