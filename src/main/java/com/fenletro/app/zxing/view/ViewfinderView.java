/*
 * Draws a dimmed mask over the preview that leaves a centred square open, and outlines that
 * square. The square is two thirds of the view's shorter side. The outline switches to the point
 * colour when the decoder reports a possible result point, and drawViewfinder switches it back and
 * redraws.
 */
package com.fenletro.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Lies over the camera preview: dims all but a centred square to aim the code at. The square's
 * frame turns yellow while the decoder sees points of a possible code.
 */
public final class ViewfinderView extends View implements ResultPointCallback {

	private static final int MASK_COLOR = 0x80000000;
	private static final int FRAME_COLOR = 0xFF2E9D4F;
	private static final int POINT_COLOR = 0xFFFFC107;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile boolean pointsSeen = false;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6f);
	}

	public void drawViewfinder() {
		pointsSeen = false;
		invalidate();
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		// This may be called on the decode thread, so postInvalidate is used, and the field is
		// volatile so that onDraw sees the change.
		pointsSeen = true;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For example, a 1080 x 1920 view gives side 720, left 180 and top 600.
		int side = Math.min(width, height) * 2 / 3;
		int left = (width - side) / 2;
		int top = (height - side) / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The four rectangles cover everything outside the square: full-width bands above and
		// below, plus left and right strips of the square's height.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, top + side, paint);
		canvas.drawRect(left + side, top, width, top + side, paint);
		canvas.drawRect(0, top + side, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(pointsSeen ? POINT_COLOR : FRAME_COLOR);
		// In STROKE style, half of the 6-pixel stroke falls inside the square and half falls
		// outside.
		canvas.drawRect(left, top, left + side, top + side, paint);
	}
}
