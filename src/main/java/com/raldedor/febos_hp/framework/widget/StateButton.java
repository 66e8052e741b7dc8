/*
 * A button that paints its own solid background into an offscreen bitmap: the normal colour, or
 * the pressed colour while a touch is in progress or after it is marked pressed. The two colours
 * come from styled attributes. The bitmap is rebuilt on size change, on update(), and on touch
 * down or cancel. onDraw copies the bitmap and then lets the base button draw its label on top.
 * Releasing a touch disables the button, marks it pressed and then notifies the registered
 * listener.
 */
package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.raldedor.febos_hp.R;

public class StateButton extends AppCompatButton  {
	// defaults
	private int color = 0xFF000000;
	private int pressedColor = 0xFF444444;
	
	/**
	 * getTag and setTag use this field instead of the View's own tag storage.
	 */
	private Object tag;

	@Override
	public Object getTag() {
		return tag;
	}
	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}
		
	private Paint backgroundPaintPressed;
	private Paint backgroundPaintNormal;
	
	private Paint controlBackgroundPaint;
	private Bitmap controlBackground;
	
	// used to handle pressed state
	private boolean touchState = false;
	/**
	 * Backs the overridden isPressed and setPressed, so the drawing reads this flag rather than
	 * the base view's pressed state.
	 */
	private boolean pressed = false;
	
	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.StateButton));
		initialize();
	}
	
	
	/**
	 * While null, a click notifies no one.
	 */
	private OnDateFilterButtonClickListener onDateFilterButtonClickListener = null;
	
	/**
	 * Fire filter changed event
	 * @param dateFilterButton
	 */
	private void onDateFilterButtonClick(StateButton dateFilterButton)
	{
		if(this.onDateFilterButtonClickListener != null)
			this.onDateFilterButtonClickListener.onDateFilterButtonClick(dateFilterButton);
	}

	/**
	 * Define delegate to manage "on filter changed" delegate
	 * @param value
	 */
	public void setOnDateFilterButtonClick(OnDateFilterButtonClickListener value)
	{
		this.onDateFilterButtonClickListener = value;
	}
	
	private void parseAttributes(TypedArray attributes) {
		// Attribute indices 0 and 1 give the normal and pressed colours; the field values are the
		// defaults.
		color = attributes.getColor(0, color);
		pressedColor = attributes.getColor(1, pressedColor);
		attributes.recycle();
	}
	
	private void initialize()
	{
		// In edit mode the paints stay null, and regenerateControlBackground also skips drawing
		// there.
		if(isInEditMode())
			return;
		
		initializeDrawingTools();
	}
	
	private void initializeDrawingTools()
	{
		backgroundPaintPressed = new Paint();
		backgroundPaintPressed.setAntiAlias(true);
		backgroundPaintPressed.setStyle(Paint.Style.FILL);
		// Pressed drawing uses pressedColor and normal drawing uses color.
		backgroundPaintPressed.setColor(pressedColor);

		backgroundPaintNormal = new Paint();
		backgroundPaintNormal.setAntiAlias(true);
		backgroundPaintNormal.setStyle(Paint.Style.FILL);
		backgroundPaintNormal.setColor(color);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		regenerateControlBackground();
	}
	
	private void drawBackground(Canvas canvas) 
	{
		// Before the first sized layout there is nothing to draw.
		if(controlBackground == null)
		{
			return;
		}
		
		canvas.drawBitmap(controlBackground, 0,0,controlBackgroundPaint);
	}
	
	/**
	 * Update using current set values.
	 */
	public void update()
	{
		regenerateControlBackground();
		invalidate();
	}
	
   private void regenerateControlBackground() 
	{
		if(isInEditMode())
			return;
				
		if(getWidth() == 0 || getHeight() == 0)
			return;
		
		if(controlBackground != null)
			controlBackground.recycle();
		
		controlBackground = null;
		
		controlBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas backgroundCanvas = new Canvas(controlBackground);
		// Scales both axes by the width, so getContentRect expresses the height as h/w.
		backgroundCanvas.scale(getWidth(), getWidth());
		
		drawButtonBackground(backgroundCanvas);
	}
   
   @Override
   protected void onDraw(Canvas canvas) {
	   drawBackground(canvas);
	   
	   // The background goes first so that the base button's text is drawn over it.
	   super.onDraw(canvas);
   }
   
   private void drawButtonBackground(Canvas canvas)
   {
   	RectF content = getContentRect();
   	// Uses the pressed colour while a touch is down or after a release has marked the button
   	// pressed.
   	if (this.isPressed() || this.touchState)
   		canvas.drawRect(content, backgroundPaintPressed);
   	else
   		canvas.drawRect(content, backgroundPaintNormal);
   }
   
	/**
	 * Get the rectangle used to draw cell on custom canvas manager.
	 * @return Rect relative to container element from which drawing.
	 */
	public RectF getContentRect()
	{
		RectF rect = new RectF();

		// height expressed in width units, since the canvas is scaled by width
		rect.set(0.0f, 0.0f, 1.0f, (1f/((float) getWidth() / getHeight())) );

		return rect;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button gets default handling only, so further taps do nothing until it is
		// enabled again.
		if(!isEnabled())
			return super.onTouchEvent(event);

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Repaints in the pressed colour as soon as the finger goes down.
			touchState = true;
			regenerateControlBackground();
			invalidate();
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			touchState = false;
			// The button is disabled and marked pressed before the listener runs. The bitmap from
			// touch down, which still shows the pressed colour, stays in place.
			setEnabled(false);
			setPressed(true);
			invalidate();            
			onDateFilterButtonClick(this);

			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// A cancelled touch repaints the normal colour.
			touchState = false;
			regenerateControlBackground();
			invalidate();
			return true;
		}

		return super.onTouchEvent(event);
	}
	
	/**
	 * Get pressed state (for touch effect)
	 * @return True if pressed
	 */
	@Override
	public boolean isPressed() {
		return pressed;
	}
	
	/**
	 * Define pressed state (for touch effect)
	 * @param pressed
	 */
	  @Override
	  public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

}
