/*
 * Drives the heat pump's switches on the monitor and the settings screens they open, then reads
 * the device's register map to see what was written. Each test starts with openMonitor and uses
 * waitFor for both the register value and the screen's redraw, because neither is in place right
 * after a click. Settings screens are reached through monitor buttons, a profile-choice dialog, or
 * the main menu's installation settings list. Their fields are filled with type() before OK is
 * clicked by its text.
 */
package com.raldedor.febos_hp.activities.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_1;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_2;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_3_1;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_3_2;
import com.raldedor.febos_hp.activities.settings.installation.ActivityFebos_HP_1_1_3_3;
import com.raldedor.febos_hp.activities.settings.installation.ActivityInstallationSettings;
import com.raldedor.febos_hp.activities.settings.installation.ActivityMaxFrequencyProfiles;
import com.raldedor.febos_hp.activities.settings.installation.ActivityPdcSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The heat pump's switches on the monitor's first page, and its settings screens.
 */
public class HeatPumpControlsTest extends MonitorTest {

    /**
     * Sets a field's text directly and sends no key events, so listeners that react only to keys
     * do not run; the installer-code field below needs explicit key events for that reason.
     */
    private void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void switchesWriteTheirRegistersAndThePageShowsTheNewState() throws Exception {
        Activity monitor = openMonitor();
        TextView onOff = monitor.findViewById(R.id.button_on_off);
        // Waits for the first read from the device before clicking, so the toggle starts from ON.
        waitFor(() -> onOff.getText().toString().equals("ON"), 10000);
        // the stand-in's working frequency, 1, lights the gauge's first bar
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.gauge_work_freq).findViewById(R.id.viewBar1).getVisibility());

        onOff.performClick();
        // Each switch is checked by its register and its redraw together. On/off writes 0 to
        // 0x4000, moon writes 1 to 0x4002 and frequency writes 0 to 0x4003, while the views' tags
        // hold the state shown.
        waitFor(() -> device.registers.get(0x4000) == 0 && onOff.getText().toString().equals("OFF"), 10000);
        monitor.findViewById(R.id.button_moon).performClick();
        waitFor(() -> device.registers.get(0x4002) == 1 && monitor.findViewById(R.id.button_moon).getTag().equals(1), 10000);
        monitor.findViewById(R.id.button_freq).performClick();
        waitFor(() -> device.registers.get(0x4003) == 0 && monitor.findViewById(R.id.button_freq).getTag().equals(0), 10000);
        // on the energy page, the heat pump's half of the consumption element opens its dialog
        View swipeView = monitor.findViewById(R.id.swipeView);
        // x going from 300 down to 100 drags leftwards, which turns the swipe view to its next
        // page.
        touch(swipeView, 300, 200, 100);
        // A down and up at x 10, near the element's left edge, picks the heat pump's half.
        touch(monitor.findViewById(R.id.synopticConsumption), 10, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonAlwaysOn).performClick();
        // Always-on writes 1 back to 0x4000 and closes the dialog.
        waitFor(() -> device.registers.get(0x4000) == 1 && !dialog.isShowing(), 10000);
        // Dragging rightwards from 100 to 300 returns to the first page, where the toggle shows ON
        // again.
        touch(swipeView, 100, 200, 300);
        waitFor(() -> onOff.getText().toString().equals("ON"), 10000);
    }

    @Test
    public void comfortAndHotWaterScreensReadTheirSetAndWriteTheChanges() throws Exception {
        Activity monitor = openMonitor();
        monitor.findViewById(R.id.button_comfot_set).performClick();
        Activity comfort = next(ActivityFebos_HP_1_1_1.class, 5000);
        // The screen fills from the device, so its fields are checked only once the start time has
        // arrived.
        waitFor(() -> text(comfort, R.id.editTextComfortStartTime).equals("10:30"), 10000);
        assertEquals("21.0", text(comfort, R.id.editTextSetComfort));
        assertTrue(((RadioButton) comfort.findViewById(R.id.radioButtonSummer)).isChecked());

        type(comfort, R.id.editTextSetComfort, "22.5");
        type(comfort, R.id.editTextAttenuationStartTime, "23:15");
        comfort.findViewById(R.id.radioButtonWinter).performClick();
        click(comfort, R.string.activity_dialog_ok);
        waitFor(comfort::isFinishing, 10000);
        // Temperatures are written in tenths and times in minutes: 22.5 becomes 225, and 23:15
        // becomes 23 × 60 + 15 = 1395.
        assertEquals(225, (int) device.registers.get(16440));
        assertEquals(1395, (int) device.registers.get(16441));
        // Choosing winter writes 1 to 16385.
        assertEquals(1, (int) device.registers.get(16385));
        // 630 is 10:30 in minutes, the start time the screen read, written back unchanged.
        assertEquals(630, (int) device.registers.get(16439));

        monitor.findViewById(R.id.button_acs_set).performClick();
        Activity hotWater = next(ActivityFebos_HP_1_1_2.class, 5000);
        waitFor(() -> text(hotWater, R.id.editTextKeepSet).equals("40.0"), 10000);
        assertEquals("6:00", text(hotWater, R.id.editTextFirstRequestTime));
        type(hotWater, R.id.editTextSecondRequestTime, "17:30");
        click(hotWater, R.string.activity_dialog_ok);
        waitFor(hotWater::isFinishing, 10000);
        // 17:30 is 17 × 60 + 30 = 1050 minutes.
        assertEquals(1050, (int) device.registers.get(16495));
    }

    @Test
    public void settingsDialogOpensTheProfilesBehindTheInstallerCode() throws Exception {
        Activity monitor = openMonitor();
        Class<?>[] profiles = {ActivityFebos_HP_1_1_3_1.class, ActivityFebos_HP_1_1_3_2.class, ActivityFebos_HP_1_1_3_3.class};
        int[] buttons = {R.id.buttonProfile1, R.id.buttonProfile2, R.id.buttonProfile3};
        // Only the last profile opened is kept; the first two are only checked to open.
        Activity profile = null;
        for (int i = 0; i < 3; i++) {
            monitor.findViewById(R.id.button_config).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is opened anew each round from the config button, and each profile button
            // closes it before its screen starts.
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            @SuppressWarnings("unchecked")
            Activity opened = next((Class<? extends Activity>) profiles[i], 5000);
            profile = opened;
        }
        // the third profile: set points as the device keeps them
        Activity third = profile;
        waitFor(() -> text(third, R.id.editTextP2Start).equals("6:00"), 10000);
        // This screen shows its set point as the whole number 220, not in the decimal form used by
        // the comfort screen.
        assertEquals("220", text(third, R.id.editTextP2Set));
        assertEquals("0:00", text(third, R.id.editTextP1Start));

        // OK stays off until the installer code is typed
        TextView ok = third.findViewById(R.id.textViewButtonOk);
        assertFalse(ok.isEnabled());
        EditText code = third.findViewById(R.id.editTextCode);
        code.setText("2013");
        // setText alone does not re-check the code; the key-up event does, so each attempt sends
        // one. With 2013 OK stays off, and with 2014 it turns on.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        assertFalse(ok.isEnabled());
        code.setText("2014");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
        assertTrue(ok.isEnabled());

        type(third, R.id.editTextP3Start, "12:30");
        type(third, R.id.editTextP4Set, "255");
        ok.performClick();
        waitFor(third::isFinishing, 10000);
        // 12:30 is 750 minutes, written to 16462. 255 goes to 16465 as typed, with no scaling by
        // ten.
        assertEquals(750, (int) device.registers.get(16462));
        assertEquals(255, (int) device.registers.get(16465));
    }

    @Test
    public void installationSettingsOpenThePdcSettingsAndTheFrequencyProfiles() throws Exception {
        Activity monitor = openMonitor();
        monitor.findViewById(R.id.buttonMenu).performClick();
        Activity menu = next(ActivityMainMenu.class, 5000);
        ListView items = menu.findViewById(R.id.listViewMainMenu);
        // Row 1 of the main menu is the implant configuration item, which opens the installation
        // settings.
        items.performItemClick(null, 1, 0);
        ActivityInstallationSettings settings = (ActivityInstallationSettings) next(ActivityInstallationSettings.class, 5000);

        openPreference(settings, "pdc_settings");
        Activity pdc = next(ActivityPdcSettings.class, 5000);
        // PDC values are shown and written as typed: 210 is read, and 205 is written to 0x4038.
        waitFor(() -> text(pdc, R.id.editTextPdcCooling).equals("210"), 10000);
        type(pdc, R.id.editTextPdcCooling, "205");
        click(pdc, R.string.activity_dialog_ok);
        waitFor(pdc::isFinishing, 10000);
        assertEquals(205, (int) device.registers.get(0x4038));

        openPreference(settings, "pdc_max_frequency_profiles");
        Activity bands = next(ActivityMaxFrequencyProfiles.class, 5000);
        // the bands share their registers with the third temperature profile
        waitFor(() -> text(bands, R.id.editTextFirstBandTime).equals("3:20"), 30000);
        assertEquals("6.0", text(bands, R.id.editTextFirstBandSet));
        type(bands, R.id.editTextSecondBandSet, "8.5");
        click(bands, R.string.activity_dialog_ok);
        waitFor(bands::isFinishing, 10000);
        // 8.5 is written in tenths, as 85, to 0x404D.
        assertEquals(85, (int) device.registers.get(0x404D));
    }

    @SuppressWarnings("deprecation")
    private static void openPreference(ActivityInstallationSettings settings, String key) {
        // Compares each row's item by identity with the key's Preference and clicks it with no
        // view and id 0. The loop does not stop at a match, and a key missing from the list clicks
        // nothing, so that shows up only at the caller's next wait.
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == settings.findPreference(key))
                list.performItemClick(null, i, 0);
    }
}
