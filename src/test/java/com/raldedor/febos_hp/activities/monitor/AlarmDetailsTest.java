/*
 * Checks the alarm details screen, opened from the alarm magnifier on the monitor. It shows one
 * row per set bit of the device's "SMART Alarm Code" value and redraws as that value changes.
 * rows() reduces the ten row visibilities to a 0/1 string, so each state is a single comparison.
 * The test changes the device value between waits.
 */
package com.raldedor.febos_hp.activities.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.raldedor.febos_hp.R;

import org.junit.Test;

/**
 * The heat pump's alarm details, from the magnifier of the monitor's installation page.
 */
public class AlarmDetailsTest extends MonitorTest {

    /**
     * Row order is bit order: index i shows bit i of the alarm code, with the communication alarm
     * on bit 0.
     */
    private static final int[] ROWS = {R.id.layoutAlarmComm, R.id.layoutAlarm1, R.id.layoutAlarm2, R.id.layoutAlarm3,
            R.id.layoutAlarm4, R.id.layoutAlarm5, R.id.layoutAlarm6, R.id.layoutAlarm7, R.id.layoutAlarm8, R.id.layoutAlarm9};

    /** The rows shown, as a string of 0 and 1 from the communication alarm to alarm 9. */
    private static String rows(Activity details) {
        StringBuilder shown = new StringBuilder();
        for (int row : ROWS)
            shown.append(details.findViewById(row).getVisibility() == View.VISIBLE ? '1' : '0');
        return shown.toString();
    }

    @Test
    public void detailsShowTheAlarmBitsAndFollowThem() throws Exception {
        // 0b1000000110 is 518, with bits 1, 2 and 9 set, so rows() should read 0110000001: alarms
        // 1, 2 and 9.
        device.online.put("SMART Alarm Code", String.valueOf(0b1000000110));
        Activity monitor = openMonitor();
        monitor.findViewById(R.id.imageViewPdcAlarmDetails).performClick();
        Activity details = next(ActivityAlarmDetails.class, 5000);

        waitFor(() -> rows(details).equals("0110000001"), 10000);
        assertEquals(View.GONE, details.findViewById(R.id.layourNoAlarm).getVisibility());
        // A value of 1 sets only bit 0, which leaves just the communication row.
        device.online.put("SMART Alarm Code", "1");
        waitFor(() -> rows(details).equals("1000000000"), 10000);
        device.online.put("SMART Alarm Code", "0");
        // At 0 every row hides, and the no-alarm layout shows instead.
        waitFor(() -> details.findViewById(R.id.layourNoAlarm).getVisibility() == View.VISIBLE, 10000);
        assertEquals("0000000000", rows(details));

        // The OK button is found by its text, and clicking it closes the screen.
        click(details, R.string.activity_dialog_ok);
        assertTrue(details.isFinishing());
    }
}
