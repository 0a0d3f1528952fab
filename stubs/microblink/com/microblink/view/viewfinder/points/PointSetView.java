/*
 * Stand-in for the OCR library's point-set view: draws detected points (of an MRZ) over the
 * camera preview as dots of the given radius and colour; clearDisplayedContent() clears them.
 */
package com.microblink.view.viewfinder.points;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.microblink.metadata.detection.points.DisplayablePointsDetection;

public class PointSetView extends View {

    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayablePointsDetection detection;

    public PointSetView(Context context, DisplayablePointsDetection detection, int hostOrientation, float radius, int color) {
        super(context);
        this.detection = detection;
        this.radius = radius;
        paint.setColor(color);
    }

    public void setDisplayablePointsDetection(DisplayablePointsDetection detection) {
        this.detection = detection;
        invalidate();
    }

    public void clearDisplayedContent() {
        setDisplayablePointsDetection(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (detection == null) {
            return;
        }
        float[] points = detection.getPoints();
        for (int i = 0; i + 1 < points.length; i += 2) {
            canvas.drawCircle(points[i] * getWidth(), points[i + 1] * getHeight(), radius, paint);
        }
    }
}
