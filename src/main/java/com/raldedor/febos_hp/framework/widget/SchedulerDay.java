/*
 * Draws one day as a horizontal bar of equal time slots, with an hour scale and a title, all
 * rendered into an offscreen bitmap. Each slot's colour is colors[values[slot]], so every value
 * must be a valid index into colors. All layout is computed in unit coordinates. Horizontal sizes
 * are fractions of the width, and vertical sizes are converted into fractions of the height
 * through getHWRatio. The paints are created in onAttachedToWindow. The bitmap is built on the
 * first draw and rebuilt only by update().
 */
package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SchedulerDay extends View {
	public static final String TAG = "SchedulerItem";

	/**
	 * Title, read from the first styled attribute and drawn at the top.
	 */
	private String text;
	// defaults
	private int barBackgroundColor = 0xFF000000;
	private int scaleNickColor = 0xFF808080;
	
	/**
	 * getTag and setTag use this public field instead of the View's own tag storage.
	 */
	public Object tag;

	@Override
	public Object getTag() {
		return tag;
	}
	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Slot length in minutes. At 30 this gives 1440/30 = 48 slots through getItemCount.
	 */
	private int barItemSizeInMinutes = 30;
	/**
	 * One entry per slot, each an index into colors. By default all slots are 0 and colors holds a
	 * single grey.
	 */
	private int[] values;
	private int[] colors;

	/**
	 * At 30-minute slots, a nick every 2 slots marks each hour and a label every 6 slots marks
	 * every 3 hours; both skip slot 0.
	 */
	private int scaleNickStep = 2;
	private boolean omitFirstNick = true;
	private String scaleLabelFormat = "H.mm";
	private int scaleLabelStep = 6;
	private boolean omitFirstLabel = true;

	/**
	 * These margins are fractions of the width. The vertical ones are multiplied by getHWRatio
	 * before use.
	 */
	private float barBottomMarginPerc = 0.01f; 
	private float barLeftMargiPerc = 0.02f; 
	private float barRightMargiPerc = 0.02f; 
	private float barSpaceSizePerc = 0.5f;

	private float scaleNickHeightPerc = 0.015f;
	private float scaleNickWidthPerc = 0.003f;
	private float scaleVerticalMarginPerc = 0.0075f;
	private float scaleLabelSizePerc = 0.15f;
	private int scaleLabelColor = 0xFFa0a0a0;
	
	private float textLabelMarginPerc = 0.02f;
	/**
	 * Text label top margin referred to widget height. Due to the centering we handle it like a perc.
	 */
	private float textLabelMarginTop = 0.02f;
	// text size flat because we render it using hwratio magnifier
	private float textLabelSize = 0.25f;
	private int textLabelColor = 0xFFe0e0e0;

	private Paint barBackgroundPaint;
	private Paint controlBackgroundPaint;
	private Bitmap backgroundBitmap;
	private Paint scaleNickPaint;
	private Paint scaleLabelPaint;
	private Paint textLabelPaint;
	private Paint squarePaint;
	private RectF squareRect = new RectF();

	public SchedulerDay(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the title, then recycles the array inside parseAttributes. The text is null when
		// the attribute is absent.
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.SchedulerDay));

		setClickable(true);

		// init items
		values = new int[this.getItemCount()];
		for (int index = 0; index < values.length; index++)
			values[index] = 0;

		// prepare colors array
		colors = new int[1];
		colors[0] = 0xFF303030;
	}

	private void parseAttributes(TypedArray attributes) {
		// parse custom attributes like title
		text = attributes.getString(0);
		attributes.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// default size, in case there is nothing in the attributes
		final int defaultWidth = 100;
		final int defaultHeight = 100;

		// enforce size according to attributes
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// AT_MOST caps the 100 px default at the space available, and UNSPECIFIED uses the
			// default.
			width = Math.min(defaultWidth, widthSize);
		} else {
			width = defaultWidth;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(defaultHeight, heightSize);
		} else {
			height = defaultHeight;
		}

		setMeasuredDimension(width, height);
	}

	private void setupPaints()
	{
		barBackgroundPaint = new Paint();
		barBackgroundPaint.setColor(barBackgroundColor);
		barBackgroundPaint.setAntiAlias(true);
		barBackgroundPaint.setStyle(Paint.Style.FILL);

		scaleNickPaint = new Paint();
		scaleNickPaint.setColor(scaleNickColor);
		scaleNickPaint.setAntiAlias(true);
		scaleNickPaint.setStyle(Paint.Style.STROKE);
		// The stroke width is a fraction, because it is drawn on the scaled canvas.
		scaleNickPaint.setStrokeWidth(scaleNickWidthPerc);

		squarePaint = new Paint();
		squarePaint.setAntiAlias(true);
		squarePaint.setColor(Color.YELLOW);
		squarePaint.setStyle(Paint.Style.FILL);

		scaleLabelPaint = new Paint();
		scaleLabelPaint.setColor(scaleLabelColor);
		scaleLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		scaleLabelPaint.setStyle(Paint.Style.FILL);
		scaleLabelPaint.setTextAlign(Paint.Align.CENTER);
		scaleLabelPaint.setAntiAlias(true);
		// The text size is a fraction of the height on the scaled canvas.
		scaleLabelPaint.setTextSize(scaleLabelSizePerc);

		textLabelPaint = new Paint();
		textLabelPaint.setColor(textLabelColor);
		textLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textLabelPaint.setStyle(Paint.Style.FILL);
		textLabelPaint.setTextAlign(Paint.Align.CENTER);
		textLabelPaint.setAntiAlias(true);
		textLabelPaint.setTextSize(textLabelSize);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The paints are created here, so bitmap generation depends on the view having been
		// attached first.
		setupPaints();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is built lazily on the first draw and reused afterwards. setValues, setColors
		// and setText show up only after update().
		if(backgroundBitmap == null)
			generateWidgetBitmap();

		canvas.drawBitmap(backgroundBitmap, 0,0, controlBackgroundPaint);
	}

	private void generateWidgetBitmap()
	{
		if(backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		// With zero size no bitmap is created.
		if(getWidth() == 0 || getHeight() == 0)
			return;

		backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(backgroundBitmap);
		// x runs from 0 to 1 across the width and y from 0 to 1 down the height. A horizontal
		// fraction L therefore equals L*getHWRatio() vertically in pixels.
		backgroundCanvas.scale(getWidth(), getHeight());

		// Drawn in order: bar, then the scale above it, then the title.
		drawBar(backgroundCanvas);
		drawScale(backgroundCanvas);
		drawTitleLabel(backgroundCanvas);
	}

	/**
	 * Draw the horizontal bar
	 * @param canvas
	 */
	private void drawBar(Canvas canvas)
	{
		RectF barRect = getBarRect();
		float barItemWidth = getBarItemWidth();
		float barSpaceSize = getBarSpaceSize();
		// The first slot starts one gap in from the bar's left edge.
		float currentPos = barRect.left + barSpaceSize;

		// background
		canvas.drawRect(barRect, barBackgroundPaint);
		// Insets the slot squares by one gap, converted to height units, so the vertical gap
		// matches the horizontal one in pixels.
		squareRect.top = (barRect.top + barSpaceSize * getHWRatio());
		squareRect.bottom = (barRect.bottom - barSpaceSize * getHWRatio());

		// single items
		int numItems = getItemCount();
		for(int index = 0; index< numItems; index++)
		{            
			// An index outside colors throws ArrayIndexOutOfBoundsException.
			squarePaint.setColor(colors[values[index]]);

			squareRect.left = (currentPos);
			squareRect.right = (currentPos + barItemWidth);
			canvas.drawRect(squareRect, squarePaint);

			// Advances by one slot plus one gap. getBarItemWidth sizes these so that one gap
			// remains after the last slot.
			currentPos += barItemWidth + barSpaceSize;
		}
	}
	
	private void drawTitleLabel(Canvas canvas) {
		RectF labelRect = getTitleLabelRect();

		// Compresses glyphs horizontally by h/w to undo the stretch from the non-uniform canvas
		// scale.
		textLabelPaint.setTextScaleX(1/getHWRatio());
		float labelHeight = getTextHeight(textLabelPaint);

		// The baseline sits one text height below the top margin, which is converted to height
		// units.
		Utilities.drawTextOnCanvasWithMagnifier(canvas, text, labelRect.centerX(), (labelHeight + textLabelMarginTop * getHWRatio()), textLabelPaint);
	}

	private void drawScale(Canvas canvas) {
		RectF nickContainer = getScaleNickRect();
		float barItemWidth = getBarItemWidth();
		float barSpaceSize = getBarSpaceSize();

		// first we draw nicks
		float currentPos = nickContainer.left + barSpaceSize/2f;

		// single items
		int numItems = getItemCount();
		for(int index = 0; index < numItems; index++)
		{            
			if (index % scaleNickStep == 0)
			{
				// Skips the boundary at index 0 when omitFirstNick is set. For example, index 2
				// marks 1:00.
				if(!omitFirstNick || index != 0)
					canvas.drawLine(currentPos, nickContainer.top, currentPos, nickContainer.bottom, scaleNickPaint);
			}
			currentPos += barItemWidth + barSpaceSize;
		}

		// then we write labels

		// formatter used to extract date rendering
		SimpleDateFormat formatter = new SimpleDateFormat(scaleLabelFormat);
		Calendar calendar = Calendar.getInstance();
		// Only the hour and minute are set per label, so seconds and milliseconds are zeroed once.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		scaleLabelPaint.setTextScaleX(1/getHWRatio());
		float labelHeight = getTextHeight(scaleLabelPaint);
		currentPos = nickContainer.left + barSpaceSize/2f; 

		// single items
		for(int index = 0; index< numItems; index++)
		{            
			if (index % scaleLabelStep == 0)
			{
				if(omitFirstLabel && index == 0)
				{
					// The position must still advance for the skipped label.
					currentPos += barItemWidth + barSpaceSize;
					continue;
				}

				// create calendar time to be easily converted to string
				// to retrieve minute we simply multiply item size for current index considering global
				// setting of item size e.g. 30 min
				int min =  (barItemSizeInMinutes * index);
				// Example: index 6 gives 180 minutes, so hour 3 and minute 0, formatted "3.00".
				calendar.set(Calendar.HOUR_OF_DAY, min/60);
				calendar.set(Calendar.MINUTE, min%60);

				// effettivamente scrivo il testo (ancoraggio al centro in bottom)

				Utilities.drawTextOnCanvasWithMagnifier(canvas, formatter.format(calendar.getTime()), currentPos, (nickContainer.top - labelHeight/2f), scaleLabelPaint);
			}
			currentPos += barItemWidth + barSpaceSize;
		}
	}

	/**
	 * Get the text height calculated according to the paint metrics properties.
	 * @param paint Paint to calculate height on.
	 * @return The height (abs descent ascent).
	 */
	public static float getTextHeight(Paint paint)
	{
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Ascent is negative (above the baseline) and descent positive; the result is the absolute
		// value of their sum.
		return Math.abs(metrics.descent+metrics.ascent);
	}
	
	/**
	 * Get the text height calculated using bounds and magnified by the given factor
	 * @param text
	 * @param paint
	 * @param factor
	 * @return
	 */
	public static float getTextHeightByBounds(String text, Paint paint, float factor)
	{
		Rect bounds = new Rect();
		
		// because we adapt stroke according to widget size 
		// we must adapt stroke too in order to
		// consider such effect
		float currentSize = paint.getTextSize(); 
		// Text bounds come back as an integer Rect, so tiny fractional sizes measure coarsely. The
		// code measures at a size enlarged by factor, divides back, and then restores the original
		// size.
		paint.setTextSize(paint.getTextSize() * factor);
		paint.getTextBounds(text, 0, text.length(), bounds);
		float height = bounds.bottom - bounds.top;
		height/=factor;
		paint.setTextSize(currentSize);
		
		return height;
	}

	public void update()
	{
		generateWidgetBitmap();
		invalidate();
	}

	public int getItemCount()
	{
		// Integer division: 30 gives 48 slots, while 7 would give 205, with the remainder dropped.
		return (24 * 60) / barItemSizeInMinutes;
	}


	public Rect getRect()
	{
		return new Rect(0, 0, getWidth(), getHeight());
	}

	public float getHWRatio()
	{
		// Width over height; a 400x100 view gives 4.
		return (float)getWidth()/(float)getHeight(); 
	}

	public float getBarWidth()
	{
		return 1f - barLeftMargiPerc - barRightMargiPerc; 
	}

	public float getBarHeight()
	{
		// Slot height plus one gap above and one below, in height units.
		return getBarItemHeight() + 2 * getBarSpaceSize() * getHWRatio(); 
	}

	public RectF getBarRect()
	{
		// The bar is anchored above the bottom margin, and its top is found by subtracting the bar
		// height.
		return new RectF(barLeftMargiPerc,
						  1f - barBottomMarginPerc * getHWRatio() - getBarHeight(),
						  barLeftMargiPerc + getBarWidth(), 
						  1f - barBottomMarginPerc * getHWRatio());
	}

	public RectF getTitleLabelRect()
	{
		return new RectF(textLabelMarginPerc, 
						  textLabelMarginTop * getHWRatio(),
						  1f - textLabelMarginPerc, 
						  textLabelMarginTop * getHWRatio() + getTextHeight(textLabelPaint) );
	}

	public float getBarItemWidth()
	{
		// n slots and n+1 half-width gaps share the bar width. With 48 slots: 0.96/(24 + 48 + 0.5)
		// = 0.96/72.5 ≈ 0.01324.
		float width = (getBarWidth()/( barSpaceSizePerc * getItemCount() + getItemCount() + barSpaceSizePerc ));
		return width;
	}

	public float getBarItemHeight()
	{
		// Makes a slot 1.5 times as tall as it is wide, in pixels.
		float a = getBarItemWidth() * 1.5f * getHWRatio();
		return a;
	}

	public float getBarSpaceSize()
	{
		return getBarItemWidth() * barSpaceSizePerc; 
	}

	public RectF getScaleNickRect()
	{
		RectF barRect = getBarRect();
		RectF scaleRect = new RectF(barRect);

		// The nick area sits just above the bar, separated by the vertical margin, and is
		// scaleNickHeightPerc tall, both in height units.
		scaleRect.bottom = (barRect.top - scaleVerticalMarginPerc * getHWRatio());
		scaleRect.top  = (barRect.top - scaleNickHeightPerc * getHWRatio() - scaleVerticalMarginPerc * getHWRatio());

		return scaleRect;
	}





	public int[] getValues() {
		return values;
	}
	/**
	 * The setters only store the arrays; call update() to redraw.
	 */
	public void setValues(int[] values) {
		this.values = values;
	}
	public int[] getColors() {
		return colors;
	}
	public void setColors(int[] colors) {
		this.colors = colors;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
