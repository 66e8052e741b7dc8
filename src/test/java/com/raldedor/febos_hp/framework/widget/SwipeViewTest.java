/*
 * Builds a three-page SwipeView and a PageControl in code and links them through setPageControl
 * and a page-change listener. It then drives both with synthetic touch events and checks the
 * current page, which page is visible, and the logged old>new changes.
 */
package com.raldedor.febos_hp.framework.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a SwipeView turned by its PageControl and by swipes, as the monitor, analysis and
 * diagnostic screens join the two.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeViewTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A touch at height 50 with no meta keys; only x varies between events.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    private static void swipe(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        // One move halfway, so a 200-pixel swipe arrives as down, move and up.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    @Test
    public void pageControlTapsAndSwipesTurnThePagesAndReportThem() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeView swipeView = new SwipeView(context, null);
        View[] pages = new View[3];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new FrameLayout(context);
            swipeView.addView(pages[i]);
        }
        // Called by hand, since the pages were added in code rather than inflated.
        swipeView.onFinishInflate();
        // The layout gives the view its 400-pixel width before any swipe.
        swipeView.layout(0, 0, 400, 400);

        PageControl pageControl = new PageControl(context);
        // The control is 200 wide, so x 150 is its right half and x 50 its left half.
        pageControl.layout(0, 0, 200, 20);
        final List<String> changes = new ArrayList<String>();
        swipeView.setPageControl(pageControl);
        swipeView.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPage, int newPage) {
                changes.add(oldPage + ">" + newPage);
            }
        });
        assertEquals(3, pageControl.getPageCount());
        assertEquals(View.VISIBLE, pages[0].getVisibility());
        assertEquals(View.INVISIBLE, pages[1].getVisibility());

        // right half of the page control: forwards
        touch(pageControl, MotionEvent.ACTION_UP, 150);
        assertEquals(1, pageControl.getCurrentPage());
        assertEquals(View.VISIBLE, pages[1].getVisibility());
        assertEquals(View.INVISIBLE, pages[0].getVisibility());

        // swipe to the left: next page; past the last page nothing moves
        swipe(swipeView, 300, 100);
        // The second swipe starts on the last page and adds no change to the log.
        swipe(swipeView, 300, 100);
        assertEquals(2, pageControl.getCurrentPage());
        assertEquals(View.VISIBLE, pages[2].getVisibility());

        // swipe to the right and tap the left half: back to the first page
        swipe(swipeView, 100, 300);
        touch(pageControl, MotionEvent.ACTION_UP, 50);
        assertEquals(0, pageControl.getCurrentPage());
        assertEquals(View.VISIBLE, pages[0].getVisibility());

        // Four changes in all: the tap, one swipe left, one swipe right and the tap back.
        assertEquals("[0>1, 1>2, 2>1, 1>0]", changes.toString());
    }
}
