/*
 * Drives the relay from the monitor's energy page against the test device: the mode dialog, the
 * automatic-threshold screen, the weekly scheduler with its daily editor, and the scheduler's
 * failure alerts. Each test opens the relay dialog through openRelayDialog, which opens the
 * monitor only once per test and keeps the consumption element in a field for later taps and for
 * socketState. Results are checked on the device's relayManagement array and schedules strings,
 * and on the page's socket label.
 */
package com.raldedor.febos_hp.activities.settings.relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.monitor.MonitorTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The relay, from the consumption element of the monitor's energy page: its mode dialog, the
 * thresholds of the automatic mode and the weekly timer with its daily editor.
 */
public class RelayTest extends MonitorTest {

    /**
     * Set by the first openRelayDialog call of a test; socketState and later dialogs need it, so
     * they must come after that call.
     */
    private View consumption;

    /** Opens the monitor, turns to the energy page and taps the relay's half of the consumption element. */
    private Dialog openRelayDialog() throws Exception {
        // Opening the monitor and turning the page happens only the first time; later calls reuse
        // the same element.
        if (consumption == null) {
            Activity monitor = openMonitor();
            touch(monitor.findViewById(R.id.swipeView), 300, 200, 100);
            consumption = monitor.findViewById(R.id.synopticConsumption);
        }
        // The touch lands 10 pixels in from the element's width on both axes, so on the relay's
        // half of the element, and the dialog it opens is taken as the latest dialog.
        touch(consumption, consumption.getWidth() - 10, consumption.getWidth() - 10);
        return ShadowDialog.getLatestDialog();
    }

    private String socketState() {
        return ((TextView) consumption.findViewById(R.id.textViewSocketState)).getText().toString();
    }

    @Test
    public void dialogSetsTheRelayModeAndThePageFollowsIt() throws Exception {
        openRelayDialog().findViewById(R.id.buttonAlwaysOn).performClick();
        // All three conditions must hold together: mode 1 in the first management value, the relay
        // state, and the label on the page.
        waitFor(() -> device.relayManagement[0] == 1 && device.relayState == 1 && socketState().equals("On"), 10000);
        openRelayDialog().findViewById(R.id.buttonAlwaysOff).performClick();
        waitFor(() -> device.relayManagement[0] == 0 && device.relayState == 0 && socketState().equals("Off"), 10000);
        // automatic: the stand-in feeds 1.15 kW in, over the 500 W switch-on threshold
        Dialog dialog = openRelayDialog();
        dialog.findViewById(R.id.buttonAuto).performClick();
        waitFor(() -> device.relayManagement[0] == 2 && device.relayState == 1 && socketState().equals("Auto"), 10000);
        // After Auto is chosen the dialog must close on its own; the next openRelayDialog relies
        // on a fresh dialog.
        waitFor(() -> !dialog.isShowing(), 5000);
        openRelayDialog().findViewById(R.id.buttonTimer).performClick();
        waitFor(() -> device.relayManagement[0] == 3, 10000);
    }

    @Test
    public void automaticSettingsAreReadAndWritten() throws Exception {
        openRelayDialog().findViewById(R.id.imageViewAutoSettings).performClick();
        Activity settings = next(ActivityRelaySettingsAuto.class, 5000);
        waitFor(() -> text(settings, R.id.editTextLowEdge).equals("500"), 10000);
        assertEquals("200", text(settings, R.id.editTextHighEdge));
        // Position 1 of the high-edge spinner matches the 1 held in the fourth management value.
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinnerEdgeHighEnergy)).getSelectedItemPosition());
        assertEquals("30", text(settings, R.id.editTextSwitchOnDelay));

        // switching on below 500 W withdrawn and off above 200 W is refused, and nothing is written
        Spinner lowEdge = settings.findViewById(R.id.spinnerEdgeLowEnergy);
        // Choosing the other low-edge type turns the 500 W switch-on edge into withdrawn power,
        // above the 200 W switch-off edge, so activation is refused.
        lowEdge.setSelection(1);
        click(settings, R.string.activity_dialog_activate);
        waitFor(() -> alerts(settings, R.string.activity_settings_installation_rely_management_message_wrong_data), 5000);
        // The management values are unchanged: mode 0 from the start, low type 0 at 500, high type
        // 1 at 200, and the two delays at 30.
        assertArrayEquals(new int[]{0, 0, 500, 1, 200, 30, 30}, device.relayManagement);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        lowEdge.setSelection(0);
        ((EditText) settings.findViewById(R.id.editTextHighEdge)).setText("800");
        ((EditText) settings.findViewById(R.id.editTextSwitchOffDelay)).setText("45");
        click(settings, R.string.activity_dialog_activate);
        waitFor(settings::isFinishing, 10000);
        // Activation writes automatic mode 2 along with the new switch-off edge of 800 and the
        // switch-off delay of 45 in the sixth value, while the switch-on delay stays 30.
        assertArrayEquals(new int[]{2, 0, 500, 1, 800, 45, 30}, device.relayManagement);

        // Reopening the screen must read the values just written back from the device.
        openRelayDialog().findViewById(R.id.imageViewAutoSettings).performClick();
        Activity again = next(ActivityRelaySettingsAuto.class, 5000);
        waitFor(() -> text(again, R.id.editTextHighEdge).equals("800"), 10000);
        assertEquals("45", text(again, R.id.editTextSwitchOffDelay));
    }

    @Test
    public void timerWeekIsEditedDayByDayAndWritten() throws Exception {
        // Wednesday's evening is automatic on the device: read and written back as it is
        device.schedules[3] = "00000000 00000000 00000000 00000000 00000000 22000000";
        openRelayDialog().findViewById(R.id.imageViewTimerSettings).performClick();
        Activity scheduler = next(ActivityRelayScheduler.class, 5000);
        // Waits until the scheduler's reading dialog is gone, or until no dialog was ever shown.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 20000);

        // Monday: the first half-hour on; then Tuesday all automatic
        scheduler.findViewById(R.id.schedulerDay2).performClick();
        Activity daily = next(ActivityRelayDailyScheduling.class, 5000);
        assertEquals("MONDAY", text(daily, R.id.textViewTitle));
        ListView slots = daily.findViewById(R.id.listViewScheduling);
        // Tapping the first half-hour once rolls it from off to on.
        slots.performItemClick(slots.getChildAt(0), 0, 0);
        daily.findViewById(R.id.buttonNext).performClick();
        assertEquals("TUESDAY", text(daily, R.id.textViewTitle));
        click(daily, R.string.layout_button_all_auto);
        click(daily, R.string.activity_dialog_ok);
        // the editor hands the week back to the scheduler, as Android does with SINGLE_TOP
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(scheduler, shadowOf(daily).getNextStartedActivity());

        click(scheduler, R.string.activity_dialog_ok);
        waitFor(scheduler::isFinishing, 20000);
        // Monday differs from all zeros only by the first half-hour, Tuesday's all-automatic day
        // is written as all 2s, and Wednesday comes back exactly as it was read.
        assertEquals("00000001 00000000 00000000 00000000 00000000 00000000", device.schedules[1]);
        assertEquals("22222222 22222222 22222222 22222222 22222222 22222222", device.schedules[2]);
        assertEquals("00000000 00000000 00000000 00000000 00000000 22000000", device.schedules[3]);
    }

    /**
     * Returns true once the latest alert is showing the given message; waitFor polls it until
     * then.
     */
    private static Boolean alerts(Activity screen, int message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && screen.getText(message).equals(shadowOf(alert).getMessage());
    }

    @Test
    public void schedulerReportsTheWriteAndTheReadThatFail() throws Exception {
        openRelayDialog().findViewById(R.id.imageViewTimerSettings).performClick();
        Activity scheduler = next(ActivityRelayScheduler.class, 5000);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        // Closing the device makes the write that OK starts fail.
        device.close();
        click(scheduler, R.string.activity_dialog_ok);
        waitFor(() -> alerts(scheduler, R.string.activity_writing_failed_retry), 30000);
        // A failed write leaves the scheduler open with a retry alert; only the negative button
        // gives up and finishes it.
        assertFalse(scheduler.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(scheduler::isFinishing, 5000);

        // The device is still closed, so this second scheduler cannot read the week and reports
        // that instead.
        openRelayDialog().findViewById(R.id.imageViewTimerSettings).performClick();
        Activity unread = next(ActivityRelayScheduler.class, 5000);
        waitFor(() -> alerts(unread, R.string.activity_reading_failed_retry), 30000);
    }
}
