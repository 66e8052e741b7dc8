/*
 * Tests two rules behind the relay screens. The first feeds threshold combinations through the
 * consistent helper into RelayManagementData.isConsistent. The second starts the daily timer
 * editor straight from an intent that holds a week of 48 OFF half-hours per day and opens on
 * Saturday. It then drives slot taps, day paging, copy and paste and the fill buttons, and reads
 * each result back from the same week object through state. The test ends by checking the intent
 * that OK sends back to the scheduler.
 */
package com.raldedor.febos_hp.activities.settings.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.monitor.MonitorTest;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.RelayManagementData;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.RelayManagementData.HighEnergyEdgeType;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.RelayManagementData.LowEnergyEdgeType;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayDailyScheduling;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelaySchedule;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayScheduleAction;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayWeeklyScheduling;

import org.junit.Test;

import java.time.Duration;

/**
 * The rules under the relay's screens: the consistency of the automatic thresholds, and the
 * editing of a day of the weekly timer.
 */
public class RelayRulesTest extends MonitorTest {

    /**
     * Builds a RelayManagementData with only the mode and the two edges set, and returns its
     * consistency verdict; the other fields keep their defaults.
     */
    private static boolean consistent(int mode, LowEnergyEdgeType low, int lowValue, HighEnergyEdgeType high, int highValue) {
        RelayManagementData data = new RelayManagementData();
        data.mode = mode;
        data.lowEdgeType = low;
        data.lowEdgeValue = lowValue;
        data.highEdgeType = high;
        data.highEdgeValue = highValue;
        return data.isConsistent();
    }

    /**
     * Worked on one scale where fed-in power counts negative: INTAKEN_GREATER_THAN 500 is -500 and
     * WITHDRAWN_GREATER_THAN 200 is +200, so switching on at -500 lies below switching off at +200
     * and the pair is accepted.
     */
    @Test
    public void thresholdsSwitchOnBelowWhereTheySwitchOff() {
        // on one scale of withdrawn power, fed-in power counting negative
        assertTrue(consistent(2, LowEnergyEdgeType.INTAKEN_GREATER_THAN, 500, HighEnergyEdgeType.WITHDRAWN_GREATER_THAN, 200));
        // -800 lies below -300, so this pair is accepted; the next line swaps the values to -300
        // and -800 and is refused.
        assertTrue(consistent(2, LowEnergyEdgeType.INTAKEN_GREATER_THAN, 800, HighEnergyEdgeType.INTAKEN_LESS_THAN, 300));
        assertFalse(consistent(2, LowEnergyEdgeType.INTAKEN_GREATER_THAN, 300, HighEnergyEdgeType.INTAKEN_LESS_THAN, 800));
        // +300 is above -100, so the switch-on edge would lie above the switch-off edge.
        assertFalse(consistent(2, LowEnergyEdgeType.WITHDRAWN_LESS_THAN, 300, HighEnergyEdgeType.INTAKEN_LESS_THAN, 100));
        assertFalse(consistent(2, LowEnergyEdgeType.WITHDRAWN_LESS_THAN, 300, HighEnergyEdgeType.WITHDRAWN_GREATER_THAN, 200));
        // Equal edges, 300 and 300, are accepted, so the rule is "not above" rather than "strictly
        // below".
        assertTrue(consistent(2, LowEnergyEdgeType.WITHDRAWN_LESS_THAN, 300, HighEnergyEdgeType.WITHDRAWN_GREATER_THAN, 300));
        // only the automatic mode has thresholds
        assertTrue(consistent(3, LowEnergyEdgeType.WITHDRAWN_LESS_THAN, 300, HighEnergyEdgeType.INTAKEN_LESS_THAN, 100));
    }

    /**
     * Reads the relay state of one half-hour slot of one day, with day 0 as Sunday and day 6 as
     * Saturday, as the titles below show.
     */
    private static int state(RelayWeeklyScheduling week, int day, int slot) {
        return week.get(day).getSchedule(slot).getAction().getRelayState();
    }

    /** Taps a row of the day's slots, once the list shows it. */
    private static void tap(ListView slots, int row) {
        // Idling the main looper gives the list time to lay out its rows; before that, getChildAt
        // can return null and the click would carry no view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        slots.performItemClick(slots.getChildAt(row), row, 0);
    }

    /**
     * Covers, in order: the tap roll, paste doing nothing before a copy, copy and paste onto
     * another day, that the copy is independent of its source, the fill buttons, and the OK
     * hand-back.
     */
    @Test
    public void dailyEditorRollsSetsCopiesAndHandsTheWeekBack() throws Exception {
        // Each day gets 48 slots of 30 minutes, from 0 to 1440 minutes, all OFF, so every later
        // state change comes from the editor.
        RelayWeeklyScheduling week = new RelayWeeklyScheduling();
        for (int day = 0; day < 7; day++) {
            RelayDailyScheduling scheduling = new RelayDailyScheduling(day);
            for (int slot = 0; slot < 48; slot++)
                scheduling.addSchedule(new RelaySchedule(slot * 30, slot * 30 + 30, new RelayScheduleAction(RelayScheduleAction.OFF)));
            week.set(scheduling);
        }
        Intent intent = new Intent(context(), ActivityRelayDailyScheduling.class);
        intent.putExtra("relay_weekly_scheduling", week);
        // Day 6 is Saturday, which lets the Next button show the wrap-around to Sunday.
        intent.putExtra("dayOfTheWeek", 6);
        Activity daily = start(intent);
        ListView slots = daily.findViewById(R.id.listViewScheduling);
        TextView paste = daily.findViewById(R.id.textViewButtonPaste);

        // a tap rolls the slot off, on, automatic, off
        tap(slots, 1);
        // The assertions read week, the object put into the intent, so they see the editor's
        // changes directly; the row's label must follow as well.
        assertEquals(RelayScheduleAction.ON, state(week, 6, 1));
        assertEquals("On", ((TextView) slots.getChildAt(1).findViewById(R.id.textViewState)).getText().toString());
        tap(slots, 1);
        assertEquals(RelayScheduleAction.AUTO, state(week, 6, 1));
        tap(slots, 1);
        assertEquals(RelayScheduleAction.OFF, state(week, 6, 1));

        // all on, then Saturday copied onto Sunday (next wraps around), where one slot changes
        assertFalse(paste.isEnabled());
        // Paste is still disabled, so this click must leave Sunday untouched; the check on
        // Sunday's slot 0 after Next proves it.
        daily.findViewById(R.id.textViewButtonPaste).performClick();
        daily.findViewById(R.id.buttonNext).performClick();
        assertEquals(RelayScheduleAction.OFF, state(week, 0, 0));
        daily.findViewById(R.id.buttonPrevious).performClick();
        assertEquals("SATURDAY", ((TextView) daily.findViewById(R.id.textViewTitle)).getText().toString());
        // Fill Saturday with ON and copy it; only after a copy does paste become enabled.
        click(daily, R.string.layout_button_all_on);
        click(daily, R.string.layout_button_copy);
        assertTrue(paste.isEnabled());
        daily.findViewById(R.id.buttonNext).performClick();
        assertEquals("SUNDAY", ((TextView) daily.findViewById(R.id.textViewTitle)).getText().toString());
        paste.performClick();
        for (int slot = 0; slot < 48; slot++)
            assertEquals(RelayScheduleAction.ON, state(week, 0, slot));
        // Changing Sunday's slot 0 to AUTO must leave Saturday's slot 0 ON, so paste did not link
        // the two days.
        tap(slots, 0);
        assertEquals(RelayScheduleAction.AUTO, state(week, 0, 0));
        assertEquals(RelayScheduleAction.ON, state(week, 6, 0));

        // The fill buttons act only on the day shown, Sunday here; Saturday's last slot stays ON.
        click(daily, R.string.layout_button_all_off);
        assertEquals(RelayScheduleAction.OFF, state(week, 0, 47));
        assertEquals(RelayScheduleAction.ON, state(week, 6, 47));
        click(daily, R.string.layout_button_all_auto);
        assertEquals(RelayScheduleAction.AUTO, state(week, 0, 20));

        // OK hands the week back to the scheduler screen below
        click(daily, R.string.activity_dialog_ok);
        Intent back = shadowOf(daily).getNextStartedActivity();
        assertEquals(ActivityRelayScheduler.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP brings the scheduler already on the stack back and
        // delivers this intent to it, instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        RelayWeeklyScheduling handed = back.getParcelableExtra("relay_weekly_scheduling");
        assertEquals(RelayScheduleAction.AUTO, state(handed, 0, 0));
        assertEquals(RelayScheduleAction.ON, state(handed, 6, 0));
        assertTrue(daily.isFinishing());
    }
}
