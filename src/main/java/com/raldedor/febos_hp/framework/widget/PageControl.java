/*
 * Shows a row or column of dot indicators for paged content and turns taps into forward or
 * backward requests. initPageControl builds oval drawables for the current and other pages from
 * the colour and size settings and installs the touch handler. It runs from the plain constructor,
 * or from onFinishInflate for inflated views, and must precede setPageCount, which fills the list
 * it creates. setCurrentPage swaps the active drawable between indicators, and the listener is
 * asked to move only when the current page is not already at that end.
 */
package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;

import java.util.ArrayList;

public class PageControl extends LinearLayout {
	//private:
	private int mIndicatorSize = 9, mActiveIndicatorSize = 14, mPageCount = 0, mCurrentPage = 0;
	private ArrayList<ImageView> indicators;
	private Drawable activeDrawable, inactiveDrawable;
	private final Context mContext;
	private OnPageControlClickListener mOnPageControlClickListener = null;
	
	private int color = Color.BLACK, activeColor = Color.WHITE, size = 10;
	
	//public:
	public interface OnPageControlClickListener {
		public void goForwards();
		public void goBackwards();
	}
	
	public PageControl(Context context) {
		super(context);
		this.mContext = context;
		initPageControl();
	}
	
	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// This path leaves initPageControl to onFinishInflate, after the attributes have set size
		// and colours.
		parseAttributes(context.obtainStyledAttributes(attrs,
				R.styleable.SwipeViewPageControl));
	}
	
	private void parseAttributes(TypedArray parser) {
		// Indices 2, 1 and 0 of the attribute array fill size, the inactive colour and the active
		// colour, with current values as defaults.
		size = parser.getDimensionPixelSize(2, size);
		color = parser.getColor(1, color);
		activeColor = parser.getColor(0, activeColor);
		parser.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initPageControl();
	}

	private void initPageControl() {
		// In the layout editor nothing is built, leaving indicators null.
		if (isInEditMode()) {
			return;
		}
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Divides the pixel size by density with truncation: size 9 at density 2 gives 4 for the
		// drawables' bounds and ovals.
		this.mIndicatorSize = this.mActiveIndicatorSize = (int)(this.size/metrics.density);
		this.indicators = new ArrayList<ImageView>();
		
		this.activeDrawable = new ShapeDrawable();
		this.inactiveDrawable = new ShapeDrawable();
		this.activeDrawable.setBounds(0, 0, mActiveIndicatorSize, mActiveIndicatorSize);
		this.inactiveDrawable.setBounds(0, 0, mIndicatorSize, mIndicatorSize);
		
		Shape activeS = new OvalShape(), inactiveS = new OvalShape();
		((OvalShape)activeS).resize(mActiveIndicatorSize, mActiveIndicatorSize);
		((OvalShape)inactiveS).resize(mIndicatorSize, mIndicatorSize);
		
		Color.argb(255, 0, 136, 255);
		Color.argb(255, 8, 8, 8);
		
		((ShapeDrawable)activeDrawable).getPaint().setColor(activeColor);
		((ShapeDrawable)inactiveDrawable).getPaint().setColor(color);
		((ShapeDrawable)activeDrawable).setShape(activeS);
		((ShapeDrawable)inactiveDrawable).setShape(inactiveS);
		
		// scale the indicator size by the display density
		float density = getResources().getDisplayMetrics().density;
		// Only mIndicatorSize is scaled back up, so in that example layout params use 8 pixels
		// while the drawables keep 4.
		this.mIndicatorSize = (int)(mIndicatorSize * density);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//If the click isn't resolved, return TRUE, else return FALSE:
				if ((mOnPageControlClickListener == null) 
					|| event.getAction() != MotionEvent.ACTION_UP) {
					// Returning true for non-up events keeps the gesture so the up event reaches
					// this handler; with no listener every touch is consumed.
					return true;
				}
				if (getOrientation()==LinearLayout.HORIZONTAL) {
					// Touches before the view's midpoint, along its orientation, mean backwards;
					// the rest mean forwards.
					if (event.getX() < (PageControl.this.getWidth()/2)) {
						if (mCurrentPage > 0)
							mOnPageControlClickListener.goBackwards();
					} else {
						if (mCurrentPage < mPageCount-1) {
							mOnPageControlClickListener.goForwards();
						}
					}
				} else {
					if (event.getY() < (PageControl.this.getHeight()/2)) {
						if (mCurrentPage > 0)
							mOnPageControlClickListener.goBackwards();
					} else {
						if (mCurrentPage < mPageCount-1) {
							mOnPageControlClickListener.goForwards();
						}
					}
				}
				return false;
			}
		});
	}
	
	public Drawable getActiveDrawable() {
		return (Drawable)activeDrawable;
	}
	
	public void setInactiveDrawable(Drawable drawable) {
		inactiveDrawable = drawable;
		for(int i=0; i<mPageCount; i++) {
			indicators.get(i).setBackgroundDrawable(inactiveDrawable);
		}
		// Needs at least one indicator, since mCurrentPage indexes the list.
		indicators.get(mCurrentPage).setBackgroundDrawable(activeDrawable);
	}
	
	public Drawable getInactiveDrawable() {
		return (Drawable) inactiveDrawable;
	}
	
	public void setPageCount(int value) {
		mPageCount = value;
		// Each call appends value new indicators; margins are the size on left and bottom and two
		// thirds of it on top and right, e.g. 10, 6, 6, 10 for size 10.
		for(int i=0; i<mPageCount;i++) {
			ImageView temp = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorSize,mIndicatorSize);
			params.setMargins(mIndicatorSize, (int)(mIndicatorSize/1.5F),
								(int)(mIndicatorSize/1.5F), mIndicatorSize);
			temp.setLayoutParams(params);
			temp.setBackgroundDrawable(inactiveDrawable);
			indicators.add(temp);
			addView(temp);
		}
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setCurrentPage(int value) {
		// Values at or above the page count are ignored; the old indicator is reset before the new
		// one is marked.
		if (value < mPageCount) {
			indicators.get(mCurrentPage).setBackgroundDrawable(inactiveDrawable);
			indicators.get(value).setBackgroundDrawable(activeDrawable);
			mCurrentPage = value;
		}
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public void setIndicatorSize(int value) {
		this.mIndicatorSize = value;
		for(int i=0; i<mPageCount;i++) {
			indicators.get(i).setLayoutParams(new LinearLayout.LayoutParams(mIndicatorSize,mIndicatorSize));
		}
	}
	
	public int getIndicatorSize() {
		return mIndicatorSize;
	}
	
	public void setOnPageControlClickListener(OnPageControlClickListener value) {
		mOnPageControlClickListener = value;
	}
	
	public OnPageControlClickListener getOnPageControlClickListener() {
		return mOnPageControlClickListener;
	}
}
