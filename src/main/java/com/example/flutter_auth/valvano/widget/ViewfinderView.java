/*
 * Draws a camera scanning overlay: a mask around a frame that is centered vertically, with either
 * a result bitmap or corner marks and feature points inside it. While no bitmap is set, it
 * repaints the frame area every 10 ms. onDraw works the frame out again from the canvas size on
 * every call. Each call also moves the current point set into the previous one, so each point is
 * shown for one extra frame.
 */
package com.example.flutter_auth.valvano.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

import sel.main.selangkah.R;

public final class ViewfinderView extends View {



	/**
	 * Static, so each new instance overwrites it with its own display density.
	 */
	private static float density;

	private static final int POINT_SIZE = 6;

	private static final long ANIMATION_DELAY = 10L;

	private Paint paint;

	private Bitmap bitmap;

	// 扫描框距离屏幕边距，也是四角线的长度
	private int cornerLength;

	// 扫描框高度
	int frameHeight = 700;

    // 扫描线竖直位置坐标
    private int scanLinePos;

	private final int maskColor;

	private final int resultPointColor;

    private final int frameColor;

	private Collection<ResultPoint> possibleResultPoints;

	private Collection<ResultPoint> lastPossibleResultPoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;

		// 扫描框距离屏幕两侧20dp
		this.cornerLength = (int) (20 * density);

		paint = new Paint();
		Resources resources = getResources();
        maskColor = resources.getColor(R.color.color_translucent_50);
        frameColor = resources.getColor(R.color.colorPrimary);
        resultPointColor = resources.getColor(R.color.colorWrong);

		possibleResultPoints = new HashSet<>(5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame sits cornerLength in from each side and is frameHeight tall; e.g. height 1900
		// gives top (1900-700)/2 = 600 and bottom 1300, and density 3 puts the sides 60 px in.
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 此处处理与扫描线和识别框边框部分有关
		Rect rect = new Rect(cornerLength, (height - frameHeight) / 2, width - cornerLength, height - (height - frameHeight) / 2);

		// Only the first draw puts the scan line at the frame top; later draws keep advancing it
		// from there.
		if (!initialized) {
			initialized = true;
			scanLinePos = rect.top;
			int scanLineBottomPos = rect.bottom;
		}

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(bitmap != null ? frameColor : maskColor);
		// 非识别框四边区域半透明
		canvas.drawRect(0, 0, width, rect.top, paint);
		//左
		canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint);
		//右
		canvas.drawRect(rect.right + 1, rect.top, width, rect.bottom + 1, paint);
		//底
		canvas.drawRect(0, rect.bottom + 1, width, height, paint);

		// With a bitmap set, the mask above was painted in frameColor rather than maskColor, and
		// no further redraw is scheduled.
		if (bitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(bitmap, rect.left, rect.top, paint);
		} else {

			// 画识别框四个角
			paint.setColor(frameColor);
			// Each corner is two bars 5 px thick and cornerLength long, one horizontal and one
			// vertical.
			canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top + 5, paint);
			canvas.drawRect(rect.left, rect.top, rect.left + 5, rect.top + cornerLength, paint);
			canvas.drawRect(rect.right - cornerLength, rect.top, rect.right, rect.top + 5, paint);
			canvas.drawRect(rect.right - 5, rect.top, rect.right, rect.top + cornerLength, paint);
			canvas.drawRect(rect.left, rect.bottom - 5, rect.left + cornerLength, rect.bottom, paint);
			canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left + 5, rect.bottom, paint);
			canvas.drawRect(rect.right - cornerLength, rect.bottom - 5, rect.right, rect.bottom, paint);
			canvas.drawRect(rect.right - 5, rect.bottom - cornerLength, rect.right, rect.bottom, paint);

			// 扫描线位置从上到下移动
			scanLinePos += 5;
			// Moving 5 px per draw, the line takes 140 draws to cross a 700 px frame before
			// wrapping to the top.
			if (scanLinePos >= rect.bottom) {
				scanLinePos = rect.top;
			}

			// 绘制特征值对应的点
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				// New points go into a fresh set, and the set just drawn is kept so the next frame
				// draws it again at half alpha and half radius.
				possibleResultPoints = new HashSet<>(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible) {
					// Each point is offset from the frame's top-left corner by getX() and getY().
					canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), POINT_SIZE, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), POINT_SIZE / 2.0f, paint);
				}
			}

			// Request another update at the animation interval, but only
			// repaint the framing rect,
			// not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	boolean initialized;

}
