/*
 * Draws a square ring sized to the view's shorter side: a grey full circle as the rim and, over
 * it, a yellow arc whose sweep is the degrees last passed to setProgress, which redraws the view.
 */
package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, drawn clockwise from the top, covers the progress in degrees (0 to 360).
 */
public class ProgressWheel extends View {

	private int progress = 0;
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(0xFF606060);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(0xFFFDD835);
	}

	public void setProgress(int degrees) {
		this.progress = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is an eighth of the size, at least 2 px: a size of 80 gives a stroke of 10.
		float stroke = Math.max(2, size / 8);
		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		// The inset of half a stroke keeps the stroke inside the view: with size 80 and stroke 10
		// the bounds run from 5 to 75.
		bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// An angle of -90 starts the arc at the top.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
