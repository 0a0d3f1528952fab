/*
 * A view over the camera preview that draws the graphics of the tracked items, such as a face's
 * frame; graphics come and go as their items do.
 */
package com.valvano.reader.Graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class GraphicOverlay extends View {

    private final Set<Graphic> graphics = new LinkedHashSet<>();

    public GraphicOverlay(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void add(Graphic graphic) {
        graphics.add(graphic);
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        graphics.remove(graphic);
        postInvalidate();
    }

    public void clear() {
        graphics.clear();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Graphic graphic : graphics) {
            graphic.draw(canvas);
        }
    }

    /** One tracked item's drawing. */
    public abstract static class Graphic {

        protected final GraphicOverlay overlay;

        protected Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }
}
