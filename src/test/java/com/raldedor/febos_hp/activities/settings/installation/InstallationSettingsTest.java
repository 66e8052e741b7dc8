package com.raldedor.febos_hp.activities.settings.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/**
 * J18-J23: the installation settings, reached from the monitor's menu once the startup check has
 * passed, against the device stand-in.
 */
public class InstallationSettingsTest extends StandInTest {

    private Activity monitor;

    /** From the launcher through the startup check, the monitor and the main menu. */
    private PreferenceActivity openInstallationSettings() throws Exception {
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        monitor = next(ActivityEnergyMonitor.class, 60000);
        monitor.findViewById(R.id.buttonMenu).performClick();
        Activity menu = next(ActivityMainMenu.class, 10000);
        ListView items = menu.findViewById(R.id.listViewMainMenu);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (Integer.valueOf(ActivityMainMenu.MENU_INSTALLATION_SETTINGS).equals(((Map<?, ?>) items.getAdapter().getItem(i)).get("action")))
                items.performItemClick(null, i, i);
        return (PreferenceActivity) next(ActivityInstallationSettings.class, 10000);
    }

    /** Taps the preference with the given key. */
    private static void open(PreferenceActivity settings, String key) {
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == settings.findPreference(key))
                settings.getListView().performItemClick(null, i, i);
    }

    /** Taps the button of the screen's bar that shows the given text. */
    private static void press(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getText(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (((TextView) view).getText().toString().equals(screen.getText(text).toString()) && view.isClickable()) {
                view.performClick();
                return;
            }
        throw new AssertionError("no button " + screen.getText(text));
    }

    /** Waits for the dialog that shows the message, and taps one of its buttons. */
    private static void answer(final CharSequence message, int button) throws Exception {
        AlertDialog dialog = waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()
                    && message.toString().equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())) ? (AlertDialog) shown : null;
        }, 30000);
        dialog.getButton(button).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theUkContractWithItsOffPeakSlotIsWrittenToTheDevice() throws Exception {
        PreferenceActivity settings = openInstallationSettings();
        open(settings, "energy_parameters");
        Activity countries = next(ActivitySIPCountrySelection.class, 5000);
        ((RadioButton) countries.findViewById(R.id.radioButtonUk)).performClick();
        press(countries, R.string.activity_dialog_ok);

        final Activity uk = next(ActivitySIPUK.class, 5000);
        ((Spinner) uk.findViewById(R.id.spinnerSuppliersTariff)).setSelection(1);
        waitFor(() -> uk.findViewById(R.id.linearLayoutSupplierEconomy7).getVisibility() == View.VISIBLE, 5000);
        assertEquals("21:00-07:00", ((EditText) uk.findViewById(R.id.editConsumptionOffPeakTimeSlot)).getText().toString());
        type(uk, R.id.editConsumptionPeakTariff, "0.3");
        type(uk, R.id.editConsumptionOffPeakTariff, "0.12");
        type(uk, R.id.editConsumptionOffPeakTimeSlot, "23:30-06:30");
        press(uk, R.string.activity_dialog_ok);
        waitFor(uk::isFinishing, 20000);

        assertEquals("1", device.parameters.get("HOL"));
        assertEquals("Europe/London", device.parameters.get("ZONE"));
        assertEquals("1", device.parameters.get("VTT"));
        assertEquals("0.3", device.parameters.get("PF1"));
        assertEquals("0.12", device.parameters.get("PF23"));
        // F2 every day 23:30-24:00 and 00:00-06:30, then F1 on the rest of the day
        assertEquals(String.valueOf(0x7000 | 47 << 6 | 48), device.parameters.get("TS1"));
        assertEquals(String.valueOf(0x7000 | 13), device.parameters.get("TS2"));
        assertEquals("61488", device.parameters.get("TS3"));
        assertEquals("0", device.parameters.get("TS4"));
    }
}
