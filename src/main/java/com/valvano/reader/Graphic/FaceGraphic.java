/*
 * A tracked face on the face-match screen: it frames the face and watches for the liveness
 * gestures in turn. First a blink (both eyes' open probabilities below 1 - closedEyeThreshold),
 * then a smile (smile probability at smileThreshold or above); each is reported once to the
 * listener. Setting resetTrack starts over from the blink, with the screen reset (state 0).
 */
package com.valvano.reader.Graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;

import ui.FaceMatchListener;

public class FaceGraphic extends GraphicOverlay.Graphic {

    private static final int WAITING_FOR_BLINK = 0;
    private static final int WAITING_FOR_SMILE = 1;
    private static final int DONE = 2;

    /** Set to start the gestures over at the next update. */
    public boolean resetTrack;

    private final float closedEyeThreshold;
    private final float smileThreshold;
    private final FaceMatchListener listener;
    private final Paint paint = new Paint();
    private int id;
    private int step = WAITING_FOR_BLINK;
    private volatile Face face;

    public FaceGraphic(GraphicOverlay overlay, float closedEyeThreshold, float smileThreshold, Context context, FaceMatchListener listener) {
        super(overlay);
        this.closedEyeThreshold = closedEyeThreshold;
        this.smileThreshold = smileThreshold;
        this.listener = listener;
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void updateFace(Face face) {
        this.face = face;
        if (resetTrack) {
            resetTrack = false;
            step = WAITING_FOR_BLINK;
            listener.onStateChanged(0);
        }
        if (step == WAITING_FOR_BLINK && eyesClosed(face)) {
            step = WAITING_FOR_SMILE;
            listener.onBlinkDetected();
        } else if (step == WAITING_FOR_SMILE && face.getIsSmilingProbability() >= smileThreshold) {
            step = DONE;
            listener.onSmileDetected();
        }
        overlay.postInvalidate();
    }

    private boolean eyesClosed(Face face) {
        float openLimit = 1f - closedEyeThreshold;
        float left = face.getIsLeftEyeOpenProbability();
        float right = face.getIsRightEyeOpenProbability();
        return left >= 0 && right >= 0 && left < openLimit && right < openLimit;
    }

    @Override
    public void draw(Canvas canvas) {
        Face shown = face;
        if (shown != null) {
            canvas.drawRect(shown.getPosition().x, shown.getPosition().y, shown.getPosition().x + shown.getWidth(), shown.getPosition().y + shown.getHeight(), paint);
        }
    }
}
