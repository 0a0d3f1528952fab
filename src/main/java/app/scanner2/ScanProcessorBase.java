/*
 * Shared base for scan processors: it keeps a captured bitmap, a debug callback and a growing
 * debug log, and it can turn a recognizer's current result into a short text label. Subclasses
 * write to these protected fields and pass bitmap and debugLog to debugCallback when a scan ends.
 */
package app.scanner2;

import android.graphics.Bitmap;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.valvano.reader.Callback.ValvanoDebugCallback;

import image.BitmapUtils;

public class ScanProcessorBase {
    protected Bitmap bitmap = null;
    protected ValvanoDebugCallback debugCallback;
    protected String debugLog = "";

    /**
     * Returns a fixed message for null. A SuccessFrameGrabberRecognizer is first replaced by what
     * its getWrappedRecognizer() returns. The name is produced only for a BlinkIdRecognizer or
     * BlinkIdCombinedRecognizer result, and any other result gives "Unknown Recognizer".
     */
    protected String describeRecognizer(Recognizer recognizer) {
        if (recognizer == null) {
            return "Recognizer is of nil value.";
        }
        if (recognizer instanceof SuccessFrameGrabberRecognizer) {
            recognizer = ((SuccessFrameGrabberRecognizer) recognizer).getWrappedRecognizer();
        }
        if (recognizer.getResult().clone() instanceof BlinkIdRecognizer.Result) {
            return ((BlinkIdRecognizer.Result) recognizer.getResult().clone()).getProcessingStatus().name();
        }
        if (recognizer.getResult().clone() instanceof BlinkIdCombinedRecognizer.Result) {
            return ((BlinkIdCombinedRecognizer.Result) recognizer.getResult().clone()).getProcessingStatus().name();
        }
        return "Unknown Recognizer";
    }

    public ScanProcessorBase() {
    }

    /**
     * A null argument keeps the previous bitmap. Otherwise the stored copy is the input rotated by
     * 90 degrees.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = BitmapUtils.rotate(bitmap, 90.0f);
        }
    }

    public void setDebugCallback(ValvanoDebugCallback debugCallback) {
        this.debugCallback = debugCallback;
    }

    /**
     * Entries are joined with a line break, but none is added before the first one, so "a"
     * followed by "b" gives "a", a line break, then "b".
     */
    public void appendDebugLog(String entry) {
        String log = this.debugLog;
        if (log.length() <= 0) {
            log = entry;
        } else {
            log = String.format("%s\n%s", log, entry);
        }
        this.debugLog = log;
    }
}
