/*
 * Exercises the application settings screen and the screens and actions its preferences lead to,
 * with the device unreached, on a direct link or behind the relay. tapPreference taps preferences
 * by key through the list adapter. Results are read from the latest alert dialog, the shared
 * preferences, the database and the device's parameters, with waitFor polling each one that
 * arrives later. Tests that need the device save direct or relay settings before calling
 * DeviceManager.startRemoteDevice, so the connection uses them. waitForRelay then confirms the
 * relay path.
 */
package com.raldedor.febos_hp.activities.settings.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.fourcloud.application.Activity4CloudConfiguration;
import com.raldedor.febos_hp.activities.log.ActivityLog;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The application settings screen and the screens it opens, against the
 * device stand-in.
 */
public class ApplicationSettingsTest extends StandInTest {

    /**
     * Starts the settings screen directly, without the launcher path.
     */
    private static Activity openSettings() {
        return start(new Intent(context(), ActivityApplicationSettings.class));
    }

    /** Taps the preference's row in the settings list. */
    private static void tapPreference(Activity settings, String key) {
        // Walks the adapter's rows, skipping any whose item is not a Preference. It clicks the
        // first row with the key, using a freshly built row view and the adapter's id, and fail()
        // ends the test if no row matches.
        ListView list = ((PreferenceActivity) settings).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        fail("no preference " + key);
    }

    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Message of the latest alert dialog; the polling callers check getLatestAlertDialog for null
     * before calling it.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    /** The relay connection with the PIN the app keeps, through the stand-in's endpoints. */
    private void saveRelaySettings() {
        // Relay settings: connection type 2, relay mode 1 (the value the always-on choice saves in
        // remoteAccessModeSwitchesTheConnectionToTheRelay), the PIN, and the device's balance port
        // on the loopback address.
        saveSettings("wifiConnectionType", 2, "relayConnectionMode", 1, "deviceCheckPin", PIN,
                "relayServerAddress", "127.0.0.1", "relayServerPort", String.valueOf(device.getBalancePort()));
    }

    /** Waits for the app to talk to the device through the relay, after the given relay sessions. */
    private void waitForRelay(final int sessions) throws Exception {
        // Three conditions must hold at once: the connection type is TCP_RELAY, hardware info has
        // been read through it, and the device counts more relay sessions than given. Passing a
        // count taken before a change therefore requires a new session.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return DeviceManager.getRemoteDevice().getConnectionManager().getConnectionType() == ConnectionType.TCP_RELAY
                        && DeviceManager.getRemoteDevice().getCommandHelper().getHardwareInfo() != null
                        && device.relaySessions > sessions;
            }
        }, 30000);
    }

    @Test
    public void viewLogShowsTheLogFileScrolledToItsEnd() throws Exception {
        // each test is a new start of the app, but the JVM keeps LogBridge's file from the first
        LogBridge.disableDiskWriting();
        LogBridge.enableDiskWriting(0);
        // 200 lines make the text longer than the screen, so the scroll check below can pass.
        for (int i = 0; i < 200; i++)
            LogBridge.d("ApplicationSettingsTest", "line " + i);

        Activity settings = openSettings();
        tapPreference(settings, "viewLog");
        final Activity log = next(ActivityLog.class, 10000);
        // Waits for the last line, so the whole file has loaded before the scroll position is
        // checked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) log.findViewById(R.id.textViewLog)).getText().toString().contains("ApplicationSettingsTest: line 199");
            }
        }, 10000);
        // A scroll offset above 0 shows that the view was moved toward the end.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ScrollView sv = log.findViewById(R.id.scrollView);
                return ((ScrollView) log.findViewById(R.id.scrollView)).getScrollY() > 0;
            }
        }, 10000);
    }

    @Test
    public void usbLogRestoreOfTheSampleDataAndCsvExport() throws Exception {
        // The folder is created here, unlike the missing one in
        // failedExportIsReportedAndDemoModeRefusesWhatTheCodeRefuses, so the export can write into
        // it.
        File folder = new File(context().getCacheDir(), "export");
        folder.mkdirs();
        saveSettings("export_data_folder", folder.getAbsolutePath());
        Activity settings = openSettings();

        // One tap both turns USB logging on and saves the flag.
        tapPreference(settings, "usbLogActive");
        assertTrue(LogBridge.isUsbLogEnabled());
        assertTrue(settings().getBoolean("usbLogActive", false));

        // Restoring loads the sample data that the export then writes. The export reports the
        // file's path in a dialog, which the wait below looks for.
        tapPreference(settings, "restore_db");
        tapPreference(settings, "export_data");
        final File csv = new File(folder, "energy_data.csv");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && message().contains(csv.getAbsolutePath());
            }
        }, 20000);

        // Splitting with a limit of -1 keeps the empty string after the final CRLF, which the line
        // count and the last-line check rely on.
        String[] lines = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\r\n", -1);
        assertEquals("\"Date and time\";\"Produced power\";\"Withdrawn power\";\"Fed-in power\";\"Consumed power\";"
                + "\"Produced energy\";\"Withdrawn energy F1\";\"Withdrawn energy F2\";\"Withdrawn energy F3\";"
                + "\"Fed-in energy\";\"Consumed energy F1\";\"Consumed energy F2\";\"Consumed energy F3\"", lines[0]);
        // the sample month, oldest first, a row each quarter of an hour
        assertEquals(1 + 30 * 96 + 1 + 1, lines.length);
        // The count is 1 + 30 × 96 + 1 + 1 = 2883: the header, 2880 quarter-hour rows for 30 days,
        // one more row a month after the first at the same time of day, and the empty tail.
        assertEquals("", lines[lines.length - 1]);
        // The first data row has zero energy totals, and lines[2881], the last data row, holds the
        // totals reached by the end of the month.
        assertEquals("2014-04-07 10:30;1.93;0.00;1.23;0.70;0.00;0.00;0.00;0.00;0.00;0.00;0.00;0.00", lines[1]);
        assertEquals("2014-05-07 10:30;1.93;0.00;1.23;0.70;630.00;49.82;362.46;0.00;346.29;303.00;393.00;0.00", lines[2881]);
    }

    @Test
    public void resetAllAsksThenClearsTheSettingsAndTheDataAndClosesTheApp() throws Exception {
        saveDirectSettings();
        Activity settings = openSettings();
        // Sample data is restored first, so the database has an oldest date for the reset to
        // clear.
        tapPreference(settings, "restore_db");
        assertTrue(DataBase.getInstance().getOldestAvailableDate() != null);

        tapPreference(settings, "app_reset_all");
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.activity_settings_application_data_and_reset_message_confirmation), message());
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the exit waits for the history download to give up on the disconnected device
        waitFor(finishing(settings), 30000);
        // After the exit the app is disposed, the wizard-complete flag is false again, and the
        // database has no oldest date.
        assertTrue(FebosHpApplication.getInstance().isDisposed());
        assertFalse(settings().getBoolean("installationWizardComplete", false));
        assertNull(DataBase.getInstance().getOldestAvailableDate());
    }

    @Test
    public void dataPublicationReadsAndWritesTheDevicesUrlAndPath() throws Exception {
        saveDirectSettings();
        // The connection is started before the screen opens, so the screen can read the url and
        // PATH parameters from the device.
        DeviceManager.startRemoteDevice();
        Activity settings = openSettings();

        tapPreference(settings, "data_publication");
        Activity publication = next(ActivityDataPublication.class, 10000);
        waitFor(shows(publication, R.id.editTextAddress, "ftp.example.net"), 20000);
        assertEquals("/data", ((EditText) publication.findViewById(R.id.editTextPath)).getText().toString());

        ((EditText) publication.findViewById(R.id.editTextAddress)).setText("data.example.net");
        ((EditText) publication.findViewById(R.id.editTextPath)).setText("/upload");
        // OK writes both edited fields back to the device under the same keys, url and PATH.
        tap(publication, publication.getString(R.string.activity_dialog_ok));
        waitFor(finishing(publication), 20000);
        assertEquals("data.example.net", device.parameters.get("url"));
        assertEquals("/upload", device.parameters.get("PATH"));
    }

    @Test
    public void remoteAccessModeSwitchesTheConnectionToTheRelay() throws Exception {
        // Mode 0 with a static address on the device's port gives a direct link; the relay address
        // is saved for use after the switch.
        saveSettings("wifiConnectionType", 2, "relayConnectionMode", 0, "useStaticIp", true,
                "remoteDeviceAddress", "127.0.0.1", "remoteDevicePort", String.valueOf(device.getDevicePort()),
                "relayServerAddress", "127.0.0.1", "relayServerPort", String.valueOf(device.getBalancePort()));
        DeviceManager.startRemoteDevice();
        Activity settings = openSettings();

        tapPreference(settings, "4_cloud_mobile_mode");
        final Activity mode = next(Activity4CloudConfiguration.class, 10000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Mode 0 shows as always-off.
                return ((RadioButton) mode.findViewById(R.id.radioButton4CloudConnectionAlwaysOff)).isChecked();
            }
        }, 10000);
        mode.findViewById(R.id.radioButton4CloudConnectionAlwaysOn).performClick();
        tap(mode, mode.getString(R.string.activity_dialog_ok));
        waitFor(finishing(mode), 20000);

        // Always-on saves mode 1 and the device's PIN for the relay, after which the connection
        // moves to the relay.
        assertEquals(1, settings().getInt("relayConnectionMode", -1));
        assertEquals(PIN, settings().getString("deviceCheckPin", null));
        waitForRelay(0);
    }

    @Test
    public void securityPinIsWrittenToTheDeviceAndKeptForTheRelay() throws Exception {
        saveRelaySettings();
        DeviceManager.startRemoteDevice();
        // The relay must be up before the screen opens, so the PIN screen reads the PIN through
        // it.
        waitForRelay(0);
        Activity settings = openSettings();

        tapPreference(settings, "4_cloud_mobile_set_security_pin");
        Activity pin = next(Activity4CloudPin.class, 10000);
        waitFor(shows(pin, R.id.editTextRelayConnectionPin, PIN), 10000);
        ((EditText) pin.findViewById(R.id.editTextRelayConnectionPin)).setText("13579");
        // The session count is taken before OK, so waitForRelay below needs a session opened after
        // the PIN change.
        int sessions = device.relaySessions;
        tap(pin, pin.getString(R.string.activity_dialog_ok));
        waitFor(finishing(pin), 20000);

        assertEquals("13579", device.parameters.get("PIN"));
        assertEquals("13579", settings().getString("deviceCheckPin", null));
        // the restarted connection opens a new relay session with the new PIN
        waitForRelay(sessions);
    }

    @Test
    public void pinOutsideTenThousandToNinetyNineThousandIsRefused() throws Exception {
        saveDirectSettings();
        DeviceManager.startRemoteDevice();
        Activity settings = openSettings();
        tapPreference(settings, "4_cloud_mobile_set_security_pin");
        Activity pin = next(Activity4CloudPin.class, 10000);
        EditText field = pin.findViewById(R.id.editTextRelayConnectionPin);

        // 9999 is below 10000, 100000 is above 99999, and the empty string has no number. Each
        // gets the wrong-PIN message and leaves the device's PIN and the screen as they were.
        for (String wrong : new String[]{"9999", "100000", ""}) {
            ShadowAlertDialog.reset();
            field.setText(wrong);
            tap(pin, pin.getString(R.string.activity_dialog_ok));
            assertEquals(pin.getString(R.string.activity_4_cloud_connection_pin_wront), message());
        }
        assertEquals(PIN, device.parameters.get("PIN"));
        assertFalse(pin.isFinishing());

        // 10000, the lower bound, is accepted and written.
        field.setText("10000");
        tap(pin, pin.getString(R.string.activity_dialog_ok));
        waitFor(finishing(pin), 20000);
        assertEquals("10000", device.parameters.get("PIN"));
    }

    @Test
    public void modeScreenGivesTheDeviceAPinAndIsLockedOffTheHomeNetwork() throws Exception {
        // on a direct link only "always off" stands, and there is nothing to save
        saveDirectSettings();
        Activity settings = openSettings();
        tapPreference(settings, "4_cloud_mobile_mode");
        // On the direct link the screen opens with its summary dialog, and every control but
        // always-off is disabled, OK included.
        Activity mode = next(Activity4CloudConfiguration.class, 10000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && message().equals(context().getString(R.string.activity_4_cloud_connection_mode_summary));
            }
        }, 10000);
        assertTrue(((RadioButton) mode.findViewById(R.id.radioButton4CloudConnectionAlwaysOff)).isChecked());
        assertFalse(mode.findViewById(R.id.radioButton4CloudConnectionAuto).isEnabled());
        assertFalse(mode.findViewById(R.id.radioButton4CloudConnectionAlwaysOn).isEnabled());
        assertFalse(mode.findViewById(R.id.textViewButtonOk).isEnabled());

        // on the home network, a device whose PIN is below 10000 gets a new one, which the app keeps
        device.parameters.put("PIN", "42");
        // A home-network link to the device makes the same preference open a mode screen whose OK
        // is enabled.
        saveSettings("wifiConnectionType", 2, "relayConnectionMode", 0, "useStaticIp", true,
                "remoteDeviceAddress", "127.0.0.1", "remoteDevicePort", String.valueOf(device.getDevicePort()));
        DeviceManager.startRemoteDevice();
        tapPreference(settings, "4_cloud_mobile_mode");
        final Activity homeMode = next(Activity4CloudConfiguration.class, 10000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RadioButton) homeMode.findViewById(R.id.radioButton4CloudConnectionAlwaysOff)).isChecked()
                        && homeMode.findViewById(R.id.textViewButtonOk).isEnabled();
            }
        }, 10000);
        tap(homeMode, homeMode.getString(R.string.activity_dialog_ok));
        waitFor(finishing(homeMode), 20000);
        // Any PIN from 10000 to 99999 passes, and the app's saved deviceCheckPin must match what
        // the device got.
        int pin = Integer.parseInt(device.parameters.get("PIN"));
        assertTrue(pin >= 10000 && pin <= 99999);
        assertEquals(String.valueOf(pin), settings().getString("deviceCheckPin", null));
    }

    @Test
    public void failedExportIsReportedAndDemoModeRefusesWhatTheCodeRefuses() throws Exception {
        // This folder is never created, so the export fails and reports the KO text followed by ":
        // " and a reason.
        saveSettings("export_data_folder", new File(context().getCacheDir(), "missing").getAbsolutePath());
        final Activity settings = openSettings();
        tapPreference(settings, "export_data");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && message().startsWith(
                        settings.getString(R.string.activity_settings_application_data_export_result_ko) + ": ");
            }
        }, 10000);

        saveSettings("demoModeEnabled", true);
        // Each of the four keys shows the demo-mode message and starts no activity. app_reset_all
        // is among them, and the final isDisposed check shows the reset did not run.
        for (String key : new String[]{"app_reset_all", "export_data", "data_publication", "4_cloud_mobile_mode"}) {
            ShadowAlertDialog.reset();
            tapPreference(settings, key);
            assertEquals(settings.getString(R.string.activity_settings_application_demo_mode_active), message());
            assertNull(shadowOf((Application) context()).getNextStartedActivity());
        }
        assertFalse(FebosHpApplication.getInstance().isDisposed());
    }
}
