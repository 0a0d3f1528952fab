/*
 * A view the signer writes on: each touch gesture becomes a stroke, drawn in black at the given
 * width.
 */
package signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {

    /**
     * All strokes share one Path: each ACTION_DOWN only starts a new contour with moveTo, so
     * earlier strokes stay drawn, and nothing in this class clears them.
     */
    private final Path strokes = new Path();
    private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context, float strokeWidth) {
        super(context);
        ink.setColor(Color.BLACK);
        ink.setStyle(Paint.Style.STROKE);
        ink.setStrokeWidth(strokeWidth);
        // Round caps and joins keep a single tap, whose segment has zero length, visible as a dot,
        // and they keep sharp turns smooth.
        ink.setStrokeCap(Paint.Cap.ROUND);
        ink.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokes.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A MOVE event can batch several samples; replaying its history in order before
                // the current point keeps fast strokes from becoming straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    strokes.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                strokes.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as cancel or extra pointers, are declined and cause no
                // redraw.
                return false;
        }
        // Each handled event asks for a redraw, and onDraw then paints the whole path again.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(strokes, ink);
    }
}
