package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Horizontal pager whose children, declared in the layout, are the pages. One page shows at a
 * time; a horizontal swipe or a tap on the companion PageControl moves to the next or previous
 * page.
 */
public class SwipeView extends FrameLayout {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private int currentPage = 0;
	private PageControl pageControl;
	private OnPageChangedListener onPageChangedListener;

	private final int touchSlop;
	private float downX, downY;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showPage(0);
	}

	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}

	/**
	 * Gives the PageControl one indicator per page and lets its taps turn the pages.
	 */
	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		pageControl.setPageCount(getChildCount());
		pageControl.setCurrentPage(currentPage);
		pageControl.setOnPageControlClickListener(new PageControl.OnPageControlClickListener() {
			@Override
			public void goForwards() {
				changePage(currentPage + 1);
			}

			@Override
			public void goBackwards() {
				changePage(currentPage - 1);
			}
		});
	}

	private void showPage(int page) {
		// INVISIBLE rather than GONE: every page keeps its size, and hidden pages get no touches
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * A page may make itself visible while it is laid out (SynopticFebos2 does), so only the
	 * current one is left visible afterwards.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		showPage(currentPage);
	}

	private void changePage(int page) {
		if (page < 0 || page >= getChildCount() || page == currentPage) {
			return;
		}
		int oldPage = currentPage;
		currentPage = page;
		showPage(page);
		if (pageControl != null) {
			pageControl.setCurrentPage(page);
		}
		if (onPageChangedListener != null) {
			onPageChangedListener.onPageChanged(oldPage, page);
		}
	}

	/**
	 * Takes the gesture from the page once it moves further sideways than up or down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - downX);
				return dx > touchSlop && dx > Math.abs(event.getY() - downY);
		}
		return false;
	}

	/**
	 * A swipe to the left shows the next page, to the right the previous one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
					changePage(dx < 0 ? currentPage + 1 : currentPage - 1);
				}
				break;
		}
		return true;
	}
}
