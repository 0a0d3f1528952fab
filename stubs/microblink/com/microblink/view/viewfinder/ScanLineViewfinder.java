/*
 * Stand-in for the OCR library's scan-line viewfinder: a frame with a line that sweeps down it
 * while scanning (its line position moved by ScanLineAnimator), drawn in the error colour after
 * showError.
 */
package com.microblink.view.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScanLineViewfinder extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean error;
    private float linePosition;

    public ScanLineViewfinder(Context context, AttributeSet attributes) {
        super(context, attributes);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void showError() {
        error = true;
        invalidate();
    }

    public void showScanning() {
        error = false;
        invalidate();
    }

    /** Where the scan line is, 0 at the top of the frame to 1 at the bottom. */
    public void setLinePosition(float position) {
        linePosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(error ? Color.RED : Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        float y = linePosition * getHeight();
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
