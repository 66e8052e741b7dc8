package com.raldedor.febos_hp.activities.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.data.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The analysis screen, from the navigation bar, shows the stored history for the period of a
 * preset, of the custom dates or of previous/next.
 */
public class AnalysisTest extends StandInTest {

    /**
     * Fifteen minutes in milliseconds, 900000: the spacing of the samples the first test waits
     * for.
     */
    private static final long QUARTER = 15 * 60 * 1000L;

    private Activity analysis;

    /** The database outlives a test: what another test stored goes first. */
    @Before
    public void eraseStoredHistory() {
        DataBase.getInstance().eraseData();
    }

    /** Opens the analysis from the navigation bar of the given screen, and waits for its data. */
    private void openAnalysisFrom(Activity screen) throws Exception {
        screen.findViewById(R.id.buttonAnalysis).performClick();
        analysis = next(ActivityAnalysis.class, 10000);
        loaded();
    }

    /** Waits for the panels to be loaded: the preset bar is enabled again. */
    private void loaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return analysis.findViewById(R.id.dateFilterBar).isEnabled();
            }
        }, 20000);
    }

    private void click(int id) throws Exception {
        analysis.findViewById(id).performClick();
        loaded();
    }

    /** The preset buttons act on the touch itself. */
    private void tap(int id) throws Exception {
        // The down and the up carry the same time and are sent straight to the button at (1,1), so
        // its touch handling runs; performClick is not used here because the presets act on the
        // touch.
        View button = analysis.findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        loaded();
    }

    private String period() {
        return ((TextView) analysis.findViewById(R.id.textViewDate)).getText().toString();
    }

    /** The produced energy of the period, from the title of its pie: "Total 12.34 kWh". */
    private float produced() {
        String total = ((TextView) analysis.findViewById(R.id.textViewPieProducedEnergyTotal)).getText().toString();
        // The number must be the second space-separated word: "Total 12.34 kWh" splits into Total,
        // 12.34 and kWh, giving 12.34.
        return Float.parseFloat(total.split(" ")[1]);
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The long day label, e.g. weekday, day, month name and year; with data it is a prefix of
        // the period text, and on an empty database it is the whole text.
        return new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault()).format(day.getTime());
    }

    /**
     * Sets a picker of the custom-dates dialog to the day daysAgo before today; Calendar months
     * are zero-based, as updateDate expects.
     */
    private static void pick(Dialog dialog, int id, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ((DatePicker) dialog.findViewById(id)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theDownloadedHistoryIsShownForPresetsCustomDatesAndPreviousNext() throws Exception {
        final long oldest = device.historyStart;
        // Now rounded down to a quarter, e.g. 10:07:30 becomes 10:00:00.
        final long newest = System.currentTimeMillis() / QUARTER * QUARTER;
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        Activity monitor = next(ActivityEnergyMonitor.class, 60000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until every quarter from oldest to newest is stored: the span over QUARTER
                // plus one, e.g. 00:00 to 01:00 gives 60 / 15 + 1 = 5 samples.
                return DataBase.getInstance().getStoredDates(oldest, newest).size() == (newest - oldest) / QUARTER + 1;
            }
        }, 30000);

        openAnalysisFrom(monitor);
        assertTrue(period().startsWith(day(0)));
        assertTrue(((ListView) analysis.findViewById(R.id.listViewEnergyData)).getAdapter().getCount() > 0);

        click(R.id.buttonPrevious);
        assertTrue(period().startsWith(day(1)));
        float yesterday = produced();
        assertTrue(yesterday > 0);
        click(R.id.buttonNext);
        assertTrue(period().startsWith(day(0)));
        // A second next from today leaves the period on today: it does not move past the present
        // day.
        click(R.id.buttonNext);
        assertTrue(period().startsWith(day(0)));

        // the stored history is four days long: each longer period holds all of it
        tap(R.id.dateFilterButton7d);
        float all = produced();
        assertTrue(all > yesterday);
        // Each longer preset must give the seven-day total, within 0.01 for float rounding.
        for (int preset : new int[]{R.id.dateFilterButton1m, R.id.dateFilterButton1y, R.id.dateFilterButtonAll}) {
            tap(preset);
            assertEquals(all, produced(), 0.01f);
        }

        tap(R.id.dateFilterButtonCustom);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // From today to yesterday puts the start after the end: OK shows the wrong-dates toast and
        // the dialog stays open.
        pick(dialog, R.id.datePickerFrom, 0);
        pick(dialog, R.id.datePickerTo, 1);
        dialog.findViewById(R.id.buttonACDDialogOK).performClick();
        assertEquals(analysis.getString(R.string.activity_analysis_custom_dates_wrong_dates), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // With both pickers on yesterday the range is valid: the dialog closes, and the period is
        // that one day with the total previous/next showed for it.
        pick(dialog, R.id.datePickerFrom, 1);
        dialog.findViewById(R.id.buttonACDDialogOK).performClick();
        assertFalse(dialog.isShowing());
        loaded();
        assertTrue(period().startsWith(day(1)));
        assertEquals(yesterday, produced(), 0.01f);

        // back to the day on which the stored history starts, after its midnight
        for (int daysAgo = 2; daysAgo <= 4; daysAgo++) {
            click(R.id.buttonPrevious);
            assertTrue(period().startsWith(day(daysAgo)));
        }
    }

    @Test
    public void anEmptyDatabaseLetsThePeriodMove() throws Exception {
        launchApp();
        // Without saveDirectSettings the analysis is opened from the startup check screen, over
        // the database erased before the test.
        openAnalysisFrom(next(ActivityStartupCheck.class, 10000));

        click(R.id.buttonPrevious);
        // An exact match here: with no data the label is the day alone, previous still moves it
        // back one day, and All goes back to today.
        assertEquals(day(1), period());
        tap(R.id.dateFilterButtonAll);
        assertEquals(day(0), period());
    }
}
