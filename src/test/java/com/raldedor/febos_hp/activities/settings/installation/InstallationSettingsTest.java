package com.raldedor.febos_hp.activities.settings.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.powerreducer.ActivityPeripheralsConfiguration;
import com.raldedor.febos_hp.activities.powerreducer.ActivityPowerReducerBoost;
import com.raldedor.febos_hp.activities.powerreducer.ActivityPowerReducerConfiguration;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.datacollector.IDataSetCollector;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The installation settings, reached from the monitor's menu once the startup check has
 * passed, against the device stand-in.
 */
public class InstallationSettingsTest extends StandInTest {

    /**
     * Set by openInstallationSettings; swipeLeft and the alarm test read its views after the
     * settings screens have closed.
     */
    private Activity monitor;

    /** From the launcher through the startup check, the monitor and the main menu. */
    private PreferenceActivity openInstallationSettings() throws Exception {
        // Saved before launchApp so the app starts with these settings.
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        monitor = next(ActivityEnergyMonitor.class, 60000);
        monitor.findViewById(R.id.buttonMenu).performClick();
        Activity menu = next(ActivityMainMenu.class, 10000);
        ListView items = menu.findViewById(R.id.listViewMainMenu);
        // Menu rows are maps, and the row whose "action" equals the installation settings constant
        // is clicked; Integer.valueOf boxes the constant so equals compares it by value with the
        // boxed map entry. The loop does not stop at a match, so every row with that action would
        // be clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (Integer.valueOf(ActivityMainMenu.MENU_INSTALLATION_SETTINGS).equals(((Map<?, ?>) items.getAdapter().getItem(i)).get("action")))
                items.performItemClick(null, i, i);
        // The cast gives open access to getListView and findPreference on the settings screen.
        return (PreferenceActivity) next(ActivityInstallationSettings.class, 10000);
    }

    /** Taps the preference with the given key. */
    private static void open(PreferenceActivity settings, String key) {
        // The list adapter holds the Preference objects themselves, so each is compared by
        // identity with findPreference's result and its position is clicked; a key with no
        // matching row clicks nothing.
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == settings.findPreference(key))
                settings.getListView().performItemClick(null, i, i);
    }

    /** Taps the button of the screen's bar that shows the given text. */
    private static void press(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // loop below keeps only exact, clickable matches; this passes over a title or message that
        // merely includes the word.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getText(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (((TextView) view).getText().toString().equals(screen.getText(text).toString()) && view.isClickable()) {
                view.performClick();
                return;
            }
        // Reached when no clickable view carries exactly that text, so the test fails at once
        // instead of waiting for a screen that never comes.
        throw new AssertionError("no button " + screen.getText(text));
    }

    /** Waits for the dialog that shows the message, and taps one of its buttons. */
    private static void answer(final CharSequence message, int button) throws Exception {
        // waitFor keeps calling the lambda until it returns a dialog rather than null.
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; the message must match
        // exactly, and String.valueOf keeps a null message from throwing.
        AlertDialog dialog = waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()
                    && message.toString().equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())) ? (AlertDialog) shown : null;
        }, 30000);
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the monitor on to its next page. */
    private void swipeLeft() {
        View pages = monitor.findViewById(R.id.swipeView);
        // One timestamp anchors all three events: the finger goes down at x=300, moves to 150
        // after 50 ms and lifts at 20 after 100 ms on a fixed y, a fast right-to-left drag that
        // turns the page forward.
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 100, 0));
    }

    /** Opens the energy contract and confirms the country that the radio button names. */
    private static Activity openContract(PreferenceActivity settings, int country, Class<? extends Activity> screen) throws Exception {
        // This preference first opens the country selection; the radio id picked there decides
        // which contract screen follows, and the caller names that class in screen so next awaits
        // the right one.
        open(settings, "energy_parameters");
        Activity countries = next(ActivitySIPCountrySelection.class, 5000);
        // as a user takes a moment here, the screen's copy of the configuration has been read
        // from the device meanwhile
        waitFor(() -> SipEditingVariables.deviceConfigurationEdit.isUpdated(), 5000);
        ((RadioButton) countries.findViewById(country)).performClick();
        press(countries, R.string.activity_dialog_ok);
        return next(screen, 5000);
    }

    /**
     * Sets the text directly, so no keyboard input is simulated.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theUkContractWithItsOffPeakSlotIsWrittenToTheDevice() throws Exception {
        // The UK contract with its second supplier tariff: the default off-peak slot is checked,
        // then both rates and a new slot are typed and OK must write them.
        final Activity uk = openContract(openInstallationSettings(), R.id.radioButtonUk, ActivitySIPUK.class);
        ((Spinner) uk.findViewById(R.id.spinnerSuppliersTariff)).setSelection(1);
        // The Economy 7 section appears only once the spinner's selection has been handled, hence
        // the wait.
        waitFor(() -> uk.findViewById(R.id.linearLayoutSupplierEconomy7).getVisibility() == View.VISIBLE, 5000);
        assertEquals("21:00-07:00", ((EditText) uk.findViewById(R.id.editConsumptionOffPeakTimeSlot)).getText().toString());
        type(uk, R.id.editConsumptionPeakTariff, "0.3");
        type(uk, R.id.editConsumptionOffPeakTariff, "0.12");
        type(uk, R.id.editConsumptionOffPeakTimeSlot, "23:30-06:30");
        press(uk, R.string.activity_dialog_ok);
        // The device's values are checked only after the screen has finished.
        waitFor(uk::isFinishing, 20000);

        // HOL 1 and Europe/London follow from choosing the UK; VTT is 1 for this two-rate tariff,
        // while the single-rate test below expects 0.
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
        // the analysis reads the contract from the live configuration
        assertEquals(1, ((Elios4youConfiguration) DeviceManager.getDeviceConfiguration()).getWithdrawnTariffType());
    }

    @Test
    public void theCountersAreReadEditedAndWrittenBack() throws Exception {
        // Counters are held in hundredths: 123456 must show as 1234.56 once read, and must come
        // back unchanged since that field is left alone.
        device.counters.put("PROD F1", 123456L);
        PreferenceActivity settings = openInstallationSettings();
        open(settings, "energy_counters_preference");
        final Activity counters = next(ActivityEnergyCounters.class, 5000);
        // The edit confirmation comes first; the fields are awaited only after it is accepted.
        answer(counters.getText(R.string.activity_counters_message_alert_edit), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "1234.56".equals(((EditText) counters.findViewById(R.id.editTextProducedF1)).getText().toString()), 20000);
        assertEquals("0.31", ((EditText) counters.findViewById(R.id.editTextPdcHeating)).getText().toString());

        type(counters, R.id.editTextWithdrawF1, "55.5");
        type(counters, R.id.editTextPdcHeating, "12.5");
        press(counters, R.string.activity_dialog_ok);
        waitFor(counters::isFinishing, 20000);
        // 55.5 is written as 5550 hundredths, while the PDC heating value goes to register 9027 in
        // thousandths, 12.5 becoming 12500.
        assertEquals(Long.valueOf(5550), device.counters.get("BOUG F1"));
        assertEquals(Long.valueOf(123456), device.counters.get("PROD F1"));
        assertEquals(Integer.valueOf(12500), device.registers.get(9027));
    }

    @Test
    public void clearingTheDataEmptiesTheDeviceHistoryAndTheLocalDatabase() throws Exception {
        PreferenceActivity settings = openInstallationSettings();
        // The local database must hold data first, so the null check below proves the clearing
        // emptied it rather than that it was never filled.
        waitFor(() -> DataBase.getInstance().getOldestAvailableDate() != null, 60000);
        open(settings, "data_erase_db");
        Activity clear = next(ActivityClearRemoteDatabase.class, 5000);
        press(clear, R.string.activity_dialog_ok);
        // Two dialogs follow in turn: the confirmation, then the report that the deletion is done.
        answer(clear.getText(R.string.activity_settings_installation_clear_remote_database_message_confirmation), AlertDialog.BUTTON_POSITIVE);
        answer(clear.getText(R.string.activity_settings_installation_clear_remote_database_message_delete_ok), AlertDialog.BUTTON_POSITIVE);

        // No wait is needed, since answer has already idled the looper after the last click.
        assertTrue(clear.isFinishing());
        // A history start later than the current time means the device keeps nothing older than
        // now.
        assertTrue(device.historyStart > System.currentTimeMillis());
        assertNull(DataBase.getInstance().getOldestAvailableDate());
    }

    @Test
    public void theDeviceClockIsSetOnlyWhenItIsMoreThanFiveMinutesOff() throws Exception {
        PreferenceActivity settings = openInstallationSettings();
        open(settings, "clock_sync");
        Activity inTime = next(ActivityClockSynchronization.class, 5000);
        press(inTime, R.string.activity_dialog_ok);
        // With clockOffset at its starting 0 the device is in time, so OK only reports that no
        // change is needed and the offset stays 0.
        answer(inTime.getText(R.string.activity_settings_installation_clock_sync_no_need), AlertDialog.BUTTON_POSITIVE);
        assertTrue(inTime.isFinishing());
        assertEquals(0, device.clockOffset);

        // Ten minutes behind exceeds the five-minute bound, so this time OK must set the clock.
        device.clockOffset = -10 * 60 * 1000L;
        open(settings, "clock_sync");
        final Activity clock = next(ActivityClockSynchronization.class, 5000);
        // The device clock field stays empty until the time has been read, so the lambda returns
        // null until then.
        String deviceClock = waitFor(() -> {
            String text = ((TextView) clock.findViewById(R.id.textViewDeviceClock)).getText().toString();
            return text.isEmpty() ? null : text;
        }, 20000);
        // the device's local time, in its zone
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        shown.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
        assertEquals(device.now(), shown.parse(deviceClock).getTime(), 5000);

        press(clock, R.string.activity_dialog_ok);
        answer(clock.getText(R.string.activity_settings_installation_clock_sync_done), AlertDialog.BUTTON_POSITIVE);
        assertTrue(clock.isFinishing());
        // After setting, the offset left must be under 5 seconds, well inside the five-minute
        // bound.
        assertTrue(Math.abs(device.clockOffset) < 5000);
    }

    @Test
    public void theAlarmNameGoesToTheDeviceAndTheWithdrawnPowerAlarmToTheMonitor() throws Exception {
        device.parameters.put("SPWR", "12");
        PreferenceActivity settings = openInstallationSettings();
        open(settings, "alarms");
        final Activity alarms = next(ActivityAlarmSettings.class, 5000);
        waitFor(() -> "Ext. alarm 1".equals(((EditText) alarms.findViewById(R.id.editTextAlarm1Text)).getText().toString()), 20000);
        type(alarms, R.id.editTextAlarm1Text, "Cellar flood");
        press(alarms, R.string.activity_dialog_ok);
        waitFor(alarms::isFinishing, 20000);
        assertEquals("Cellar flood", device.parameters.get("ALR1"));

        open(settings, "withdrawn_alarm");
        final Activity withdrawn = next(ActivityWithdrawnAlarm.class, 5000);
        waitFor(() -> ((TextView) withdrawn.findViewById(R.id.textViewInstructions)).getText().toString().contains("12"), 20000);
        withdrawn.findViewById(R.id.checkBoxEnabled).performClick();
        ((SeekBar) withdrawn.findViewById(R.id.seekBarThreshold)).setProgress(115);
        // The threshold moves in 100 W steps: progress 115 reads 11500 Watt.
        assertEquals("11500 Watt", ((TextView) withdrawn.findViewById(R.id.textViewThreshold)).getText().toString());
        press(withdrawn, R.string.activity_dialog_ok);
        // Asserted without waiting, so OK must close this screen at once.
        assertTrue(withdrawn.isFinishing());
        // a threshold above 10 kW reads back unchanged
        open(settings, "withdrawn_alarm");
        final Activity again = next(ActivityWithdrawnAlarm.class, 5000);
        waitFor(() -> "11500 Watt".equals(((TextView) again.findViewById(R.id.textViewThreshold)).getText().toString()), 20000);
        press(again, R.string.activity_dialog_ok);

        // Three swipes bring the monitor to the page with the withdrawn alarm, which stays hidden
        // while the bought power is under the threshold.
        for (int page = 0; page < 3; page++)
            swipeLeft();
        waitFor(() -> monitor.findViewById(R.id.layoutWithdrawnAlarm).getVisibility() == View.GONE, 20000);
        // 11.60 kW is above the 11500 W threshold, so the alarm must become visible.
        device.online.put("Bought Power", "11.60");
        waitFor(() -> monitor.findViewById(R.id.layoutWithdrawnAlarm).getVisibility() == View.VISIBLE, 20000);
    }

    @Test
    public void thePowerReducerIsTurnedOnSetAndBoosted() throws Exception {
        PreferenceActivity settings = openInstallationSettings();
        open(settings, "peripherals");
        final Activity peripherals = next(ActivityPeripheralsConfiguration.class, 5000);
        // The mode spinner is checked only once the latest dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertEquals(0, ((Spinner) peripherals.findViewById(R.id.spinnerPWM_MOD)).getSelectedItemPosition());
        ((Spinner) peripherals.findViewById(R.id.spinnerPWM_MOD)).setSelection(1);
        // Choosing the second mode and pressing OK must lead on to the reducer's configuration and
        // write PWM_MOD 4 to the device.
        press(peripherals, R.string.activity_dialog_ok);

        final Activity reducer = next(ActivityPowerReducerConfiguration.class, 20000);
        assertEquals("4", device.parameters.get("PWM_MOD"));
        waitFor(() -> "3000".equals(((EditText) reducer.findViewById(R.id.editTextSPF_LDW)).getText().toString()), 20000);
        type(reducer, R.id.editTextSPF_LDW, "2500");
        press(reducer, R.string.activity_dialog_ok);
        waitFor(reducer::isFinishing, 20000);
        assertEquals("2500", device.parameters.get("SPF_LDW"));

        open(settings, "power_reducer_boost");
        final Activity boost = next(ActivityPowerReducerBoost.class, 5000);
        ((SeekBar) boost.findViewById(R.id.seekBarPower)).setProgress(75);
        ((SeekBar) boost.findViewById(R.id.seekBarDuration)).setProgress(5);
        // Duration progress 5 shows 01:30:00, which is 5400 seconds; power progress 75 must reach
        // the device as 7500.
        assertEquals("01:30:00", ((TextView) boost.findViewById(R.id.textViewDuration)).getText().toString());
        press(boost, R.string.activity_dialog_ok);
        waitFor(boost::isFinishing, 20000);
        assertEquals(1, device.boostActive);
        assertEquals(7500, device.boostPower);
        // The end time is compared with now plus 5400 s, allowing 20 seconds for the write to
        // arrive.
        assertEquals(System.currentTimeMillis() + 5400 * 1000L, device.boostEnd, 20000);

        // the last position runs until switched off, and the status reads it back as "forever"
        open(settings, "power_reducer_boost");
        final Activity forever = next(ActivityPowerReducerBoost.class, 5000);
        ((SeekBar) forever.findViewById(R.id.seekBarDuration)).setProgress(10);
        // Progress 10, the last position, shows the forever label instead of a time.
        assertEquals(forever.getString(R.string.power_reducer_boost_time_forever), ((TextView) forever.findViewById(R.id.textViewDuration)).getText().toString());
        press(forever, R.string.activity_dialog_ok);
        waitFor(forever::isFinishing, 20000);
        final DataSet status = ((IDataSetCollector) DeviceManager.getRemoteDevice().getDataCollector("status")).getDataSet();
        // Polled, because the status dataset must first report the boost active with 65535
        // remaining.
        waitFor(() -> status.getBoolean("power_reducer_boost_active") && status.getInt("power_reducer_boost_remaining") == 65535, 20000);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void italianTariffsOutOfRangeAreRefusedBeforeAnythingIsWritten() throws Exception {
        PreferenceActivity settings = openInstallationSettings();
        // The Italian screen checks its fields on OK and shows the range of the first bad one,
        // staying open each time.
        final Activity italy = openContract(settings, R.id.radioButtonIt, ActivitySIPItaly.class);
        type(italy, R.id.editTextAuxHeaterPerformance, "1");
        press(italy, R.string.activity_dialog_ok);
        // 1 lies outside 0 to 0.99 for the heater performance.
        answer("Il valore deve essere compreso tra 0 e 0.99", AlertDialog.BUTTON_POSITIVE);
        type(italy, R.id.editTextAuxHeaterPerformance, "0.9");
        type(italy, R.id.editTextAuxHeaterCost, "0.005");
        press(italy, R.string.activity_dialog_ok);
        // 0.005 is below the cost's lower bound of 0.01.
        answer("Il valore deve essere compreso tra 0.01 e 1.00", AlertDialog.BUTTON_POSITIVE);
        type(italy, R.id.editTextAuxHeaterCost, "0.25");
        type(italy, R.id.editTextTariffaPrelievoF1, "1.00");
        press(italy, R.string.activity_dialog_ok);
        // The third refusal, this time on the F1 withdrawal tariff.
        answer("Il valore deve essere compreso tra 0.01 e 1.00", AlertDialog.BUTTON_POSITIVE);
        assertTrue(!italy.isFinishing());
        // AUXN still holds the earlier 85, so none of the three attempts wrote anything.
        assertEquals("85", device.parameters.get("AUXN"));

        // Conto Energia V: an all-inclusive tariff and a self-consumption premium
        ((Spinner) italy.findViewById(R.id.spinnerTipoContoEnergetico)).setSelection(1);
        // The second contract type shows the Conto V fields once the spinner's selection has been
        // handled.
        waitFor(() -> italy.findViewById(R.id.linearLayoutContoV).getVisibility() == View.VISIBLE, 5000);
        type(italy, R.id.editTextTariffaPrelievoF1, "0.25");
        type(italy, R.id.editTextTariffaOmnicomprensiva, "0.3");
        type(italy, R.id.editTextTariffaPremioAutoconsumo, "0.1");
        press(italy, R.string.activity_dialog_ok);
        waitFor(italy::isFinishing, 20000);
        assertEquals("1", device.parameters.get("BIL"));
        assertEquals("0.3", device.parameters.get("PRI"));
        assertEquals("0.1", device.parameters.get("PRA"));
        // The cost is stored in thousandths and the performance in hundredths, 0.25 becoming 250
        // and 0.9 becoming 90; parsing as float accepts either written form.
        assertEquals(250f, Float.parseFloat(device.parameters.get("AUXPRI")), 1e-3f);
        assertEquals(90f, Float.parseFloat(device.parameters.get("AUXN")), 1e-3f);
    }

    @Test
    public void theUkSingleRateAndAnOffPeakSlotWithinTheDayWriteTheirOwnMasks() throws Exception {
        // TS1 is cleared first, so the value checked below can only come from this write.
        device.parameters.put("TS1", "0");
        PreferenceActivity settings = openInstallationSettings();
        Activity uk = openContract(settings, R.id.radioButtonUk, ActivitySIPUK.class);
        type(uk, R.id.editConsumptionFlatTariff, "0.2");
        press(uk, R.string.activity_dialog_ok);
        waitFor(uk::isFinishing, 20000);
        // A flat rate on its own makes the single-rate contract: VTT 0, the flat rate in PF23 and
        // fixed masks in TS1 and TS2.
        assertEquals("0", device.parameters.get("VTT"));
        assertEquals("0.2", device.parameters.get("PF23"));
        assertEquals("37926", device.parameters.get("TS1"));
        assertEquals("13230", device.parameters.get("TS2"));

        final Activity economy7 = openContract(settings, R.id.radioButtonUk, ActivitySIPUK.class);
        ((Spinner) economy7.findViewById(R.id.spinnerSuppliersTariff)).setSelection(1);
        waitFor(() -> economy7.findViewById(R.id.linearLayoutSupplierEconomy7).getVisibility() == View.VISIBLE, 5000);
        type(economy7, R.id.editConsumptionOffPeakTimeSlot, "00:30-07:30");
        press(economy7, R.string.activity_dialog_ok);
        waitFor(economy7::isFinishing, 20000);
        // The slot lies within one day, so a single mask holds it: 00:30 is half-hour 1 from bit 6
        // and 07:30 is 15, and the masks after it are compared with fixed values.
        assertEquals(String.valueOf(0x7000 | 1 << 6 | 15), device.parameters.get("TS1"));
        assertEquals("61488", device.parameters.get("TS2"));
        assertEquals("0", device.parameters.get("TS3"));

        // the screen reads the slot back from the masks
        Activity again = openContract(settings, R.id.radioButtonUk, ActivitySIPUK.class);
        assertEquals("00:30-07:30", ((EditText) again.findViewById(R.id.editConsumptionOffPeakTimeSlot)).getText().toString());
    }

    @Test
    public void theFlatContractWritesItsTimeZoneAndCurrency() throws Exception {
        PreferenceActivity settings = openInstallationSettings();
        // The German radio button leads to the flat contract.
        Activity flat = openContract(settings, R.id.radioButtonDe, ActivitySIPFlat.class);
        ((Spinner) flat.findViewById(R.id.spinnerTimeZone)).setSelection(1);
        ((Spinner) flat.findViewById(R.id.spinnerCurrency)).setSelection(4);
        type(flat, R.id.editConsumptionTariff, "0.31");
        press(flat, R.string.activity_dialog_ok);
        waitFor(flat::isFinishing, 20000);
        // HOL 3 follows from the country, spinner positions 1 and 4 give Europe/Paris and currency
        // 4, and the one tariff fills both PF1 and PF23.
        assertEquals("3", device.parameters.get("HOL"));
        assertEquals("Europe/Paris", device.parameters.get("ZONE"));
        assertEquals("4", device.parameters.get("CUR"));
        assertEquals("0.31", device.parameters.get("PF1"));
        assertEquals("0.31", device.parameters.get("PF23"));
    }

    @Test
    public void ukCountersShowTheConsumedEnergyInPlaceOfTheFedIn() throws Exception {
        // HOL 1 with VTT 1 makes the counters screen use its UK layout.
        device.parameters.put("HOL", "1");
        device.parameters.put("VTT", "1");
        device.counters.put("PROD F1", 10000L);
        device.counters.put("BOUG F1", 5000L);
        device.counters.put("SOLD F1", 3000L);
        PreferenceActivity settings = openInstallationSettings();
        open(settings, "energy_counters_preference");
        final Activity counters = next(ActivityEnergyCounters.class, 5000);
        answer(counters.getText(R.string.activity_counters_message_alert_edit), AlertDialog.BUTTON_POSITIVE);
        // The intake field shows consumption, that is production plus bought less sold: (10000 +
        // 5000 - 3000) / 100 = 120.00.
        waitFor(() -> "120.00".equals(((EditText) counters.findViewById(R.id.editTextIntakeF1)).getText().toString()), 20000);
        // The second withdraw row is relabelled off-peak and shown, while the second produced row
        // is hidden.
        assertEquals(counters.getText(R.string.activity_counters_uk_withdrawn_off_peak), ((TextView) counters.findViewById(R.id.textViewWithdrawF2)).getText());
        assertEquals(View.VISIBLE, counters.findViewById(R.id.linearLayoutWithdrawF2).getVisibility());
        assertEquals(View.GONE, counters.findViewById(R.id.linearLayoutProducedF2).getVisibility());

        type(counters, R.id.editTextIntakeF1, "130");
        press(counters, R.string.activity_dialog_ok);
        waitFor(counters::isFinishing, 20000);
        // 130 typed back is turned into fed-in energy: 10000 + 5000 - 13000 = 2000 hundredths.
        assertEquals(Long.valueOf(2000), device.counters.get("SOLD F1"));
    }
}
