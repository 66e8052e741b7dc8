package com.raldedor.febos_hp.activities.monitor;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;

import java.util.ArrayList;

/**
 * Base of the tests of the monitor's controls: the way from the launcher to the monitor showing
 * the stand-in's values, and the user's taps.
 */
public abstract class MonitorTest extends StandInTest {

    /** Starts the app on the stand-in and returns the monitor once it shows the device's values. */
    protected Activity openMonitor() throws Exception {
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        final Activity monitor = next(ActivityEnergyMonitor.class, 60000);
        waitFor(() -> text(monitor, R.id.text_int_temp).equals("23.8\u00B0"), 20000);
        return monitor;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view of the screen that shows the text, such as a bar button. */
    protected static void click(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        CharSequence text = screen.getText(textId);
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (((TextView) view).getText().toString().equals(text.toString())) {
                view.performClick();
                return;
            }
        throw new AssertionError("no " + text);
    }

    /** A finger put down at the first x (pixels from the view's left edge), moved and lifted at the last. */
    protected static void touch(View view, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            long now = SystemClock.uptimeMillis();
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now, action, xs[i], 20, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
