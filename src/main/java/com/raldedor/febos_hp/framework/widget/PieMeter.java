/*
 * Draws a round meter: a translucent disc with a white wedge whose sweep is value/max of a full
 * turn, starting at pieRotation degrees. The view measures itself as a square. The drawing is
 * rendered once into an offscreen bitmap, which onDraw then copies to the screen. The bitmap is
 * rebuilt by onSizeChanged and by update(), and setMax/setValue call update(). So any change to
 * the drawn state must go through update() to become visible.
 */
package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raldedor.febos_hp.framework.utilities.LogBridge;

public class PieMeter extends View {
	private final static String TAG = "PieMeter";

	/**
	 * ARGB fill for the disc behind the wedge. initialize() applies it to the field canvasPaint.
	 */
	private int backgroundColor = 0x55000000;
	private Bitmap bitmapBackground;
	private Paint backgroundPaint;
	private Paint canvasPaint;
	/**
	 * Start angle of the wedge, in degrees. The stroke width is in unit coordinates, because the
	 * canvas is scaled to the view width.
	 */
	float pieRotation = 15f;
	float sliceStrokeWidth = 0.0055f;
	int sliceStrokeColor = 0xff161616;
	private boolean drawSliceStroke = false;
	/**
	 * The wedge sweep is value/max of 360 degrees.
	 */
	private float max = 100;
	private float value = 0;
	
	public PieMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		retrieveControlAttributes(context, attrs);
		initialize();
	}

	public float getMax() {
		return max;
	}
	public void setMax(float max) {
		// Each setter rebuilds the bitmap at once. Before layout the size is zero, so the rebuild
		// returns early and onSizeChanged builds it later.
		this.max = max;
		update();
	}
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
		update();
	}
	
	public void update()
	{
		regenerateBackground();
		invalidate();
	}

	private void initialize()
	{
		// In edit mode the paints stay null. regenerateBackground also returns early in edit mode,
		// so they are never used there.
		if(isInEditMode())
			return;
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		canvasPaint = new Paint();
		canvasPaint.setAntiAlias(true);
		canvasPaint.setStyle(Paint.Style.FILL);
		canvasPaint.setColor(backgroundColor);
	}

	/**
	 * onMeasure
	 * Called when measure this view.
	 * Generates a square using the smaller of the chosen width and height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = chooseDimension(widthMode, widthSize);
		int height = chooseDimension(heightMode, heightSize);
		// Taking the smaller side makes the view square. For example, EXACTLY 400 wide and AT_MOST
		// 250 high gives 250x250.
		int finalSize = Math.min(width, height);
		setMeasuredDimension(finalSize, finalSize);
	}

	private int chooseDimension(int mode, int size)
	{
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else {
			// UNSPECIFIED mode falls back to a fixed 300 px.
			return getPreferredSize();
		}    
	}

	private void drawBackground(Canvas canvas) 
	{
		// Until the first sized layout there is no bitmap, so nothing is drawn.
		if(bitmapBackground == null)
		{
			LogBridge.d(TAG,"Background not created");
			return;
		}
		
		canvas.drawBitmap(bitmapBackground, 0,0,backgroundPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		regenerateBackground();
	}

	private void regenerateBackground() 
	{		
		if(isInEditMode())
			return;
		if(getWidth() <= 0 || getHeight() <= 0)
			return;
		
		// Frees the previous bitmap. On the first call the field is null, and the resulting
		// exception is caught and ignored.
		try{bitmapBackground.recycle();}
		catch(Exception ex){}

		bitmapBackground = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(bitmapBackground);
		// Scales both axes by the width, so the unit square covers the whole view; onMeasure keeps
		// it square.
		backgroundCanvas.scale(getWidth(), getWidth());

		drawPie(backgroundCanvas);
	}

	private void drawPie(Canvas backgroundCanvas) {
		
		try{
		Paint canvasPaint = new Paint();
		canvasPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvasPaint.setColor(Color.CYAN);
		canvasPaint.setAntiAlias(true);
		canvasPaint.setStyle(Paint.Style.FILL);
		
		Paint sliceStrokePaint = new Paint();
		sliceStrokePaint.setAntiAlias(true);
		sliceStrokePaint.setStyle(Paint.Style.STROKE);
		sliceStrokePaint.setColor(sliceStrokeColor);
		sliceStrokePaint.setStrokeWidth(sliceStrokeWidth);
		sliceStrokePaint.setStrokeJoin(Paint.Join.BEVEL);

		RectF control = new RectF(0,0,1,1);

		// A 0.04 inset on each side gives a 0.92-wide square centred at (0.5, 0.5).
		float paddingPerc = 0.04f;
		RectF innerRect = new RectF();
		// calculate padding -> use a square
		innerRect.set(
				control.left + paddingPerc, 
				control.top + paddingPerc, 
				control.right - paddingPerc, 
				control.bottom - paddingPerc);

		RectF surround = new RectF();
		surround.set(
				control.left + paddingPerc, 
				control.top + paddingPerc, 
				control.right - paddingPerc, 
				control.bottom - paddingPerc);

		float rotation = pieRotation;
		
		// The radius is 0.46 + 0.02 = 0.48. This uses the field paint with the translucent
		// background colour, not the local paint declared above, which shadows it.
		backgroundCanvas.drawCircle(surround.centerX(), surround.centerY(), surround.width()/2f + 0.02f, this.canvasPaint );
		
		canvasPaint.setColor(Color.WHITE);
		float initialAngle = rotation;
		// Worked example: value 25 and max 100 give a sweep of 0.25*360 = 90, starting at the rotation.
		float angle = (value/max)*360f;
		// Skips zero and negative sweeps, and NaN, which comes from 0/0 when value and max are
		// both zero.
		if(angle > 0f && (!Float.isNaN(angle)))
		{
			// With useCenter true, drawArc fills a wedge to the centre. Android measures the
			// angles clockwise from the 3 o'clock position.
			backgroundCanvas.drawArc(surround, initialAngle, angle, true, canvasPaint);

			initialAngle += angle;

			if(drawSliceStroke)
			{
				backgroundCanvas.drawArc(surround, initialAngle, initialAngle, true, sliceStrokePaint);
			}
		}
		}catch(Exception ex){}
	}

	public RectF getDrawingRect()
	{
		// A fixed inset rectangle in unit coordinates, covering 0.15 to 0.85 on both axes.
		return new RectF(0.15f, 0.15f, 0.85f, 0.85f);
	}
	
	/**
	 * Hook called by the constructor before initialize(); it does nothing here.
	 */
	protected void retrieveControlAttributes(Context context, AttributeSet attrs) {
	}
	
	private int getPreferredSize()
	{
		return 300;
	}
}
