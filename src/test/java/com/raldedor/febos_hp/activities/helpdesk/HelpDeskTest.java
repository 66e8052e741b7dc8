/*
 * Sends a user registration, a help-desk message and the debug data through the help desk, then
 * reads what the server stored in its data folder. A second test uses a server with another key to
 * check the registration gate and that refused sends are reported as errors. Each test gets
 * temporary folders and a started server, stopped afterwards, and the app's disk log is restarted.
 * The answer helper checks each dialog's text against a string resource before pressing its
 * positive button.
 */
package com.raldedor.febos_hp.activities.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import webservices.WebServicesServer;

/**
 * The main menu's help desk, with the registration, a message and the debug data reaching
 * the web-service stand-in.
 */
public class HelpDeskTest extends StandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private WebServicesServer webServices;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        webServices = startWebServices(data, folder.newFolder("packages"));
        // the log that the app opens at its start in its storage folder, as in a new process: an
        // earlier test's one lives on in the JVM
        LogBridge.disableDiskWriting();
        // Disabling first closes the log kept from an earlier test, and enabling opens it again.
        LogBridge.enableDiskWriting(0);
    }

    @After
    public void stopServer() {
        webServices.stop();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The only file of a folder of the stand-in's data. */
    private File stored(String folder) {
        // Asserts exactly one file in the folder and returns it; a folder that does not exist
        // gives a null array and a NullPointerException.
        File[] files = new File(data, folder).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    /** Waits for the app's message, checks its text and answers it with its first button. */
    private static void answer(int message) throws Exception {
        AlertDialog shown = dialog(30000);
        assertEquals(context().getString(message), shadowOf(shown).getMessage().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void registrationMessageAndDebugDataReachTheHelpDesk() throws Exception {
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        // With the direct settings the startup check leads on to the monitor, whose menu button
        // opens the main menu.
        next(ActivityEnergyMonitor.class, 60000).findViewById(R.id.buttonMenu).performClick();
        Activity menu = next(ActivityMainMenu.class, 5000);
        clickItem(menu, R.id.listViewMainMenu, menu.getString(R.string.activity_main_menu_helpdesk_title));
        Activity helpDesk = next(ActivityHelpDesk.class, 5000);

        clickItem(helpDesk, android.R.id.list, "register_user_data");
        Activity registration = next(ActivityUserRegistration.class, 5000);
        type(registration, R.id.editTextUserName, "Ann Smith");
        type(registration, R.id.editTextUserEMail, "ann@example.com");
        type(registration, R.id.editTextUserPhoneNumber, "555 0100");
        // The privacy checkbox must be ticked before OK, as the second test shows.
        registration.findViewById(R.id.checkBoxPrivacyPolicyAccepted).performClick();
        clickText(registration, R.string.activity_dialog_ok);
        answer(R.string.activity_settings_user_registration_send_ok);
        // The server stores the registration as key=value pairs joined by semicolons; the device
        // serial is added by the app, as it is not typed in.
        assertEquals("USER_NAME=Ann Smith;USER_MAIL=ann@example.com;USER_PHONE=555 0100;REMOTE_DEVICE_SERIAL_NUMBER=" + SERIAL,
                new String(Files.readAllBytes(stored("registrations").toPath()), StandardCharsets.UTF_8));

        clickItem(helpDesk, android.R.id.list, "send_message_to_helpdesk");
        Activity request = next(ActivitySendRequestToHelpDesk.class, 5000);
        // The newline typed here is stored as a space, as the property read back shows.
        type(request, R.id.editTextRequestMessage, "The heat pump\nstays off");
        clickText(request, R.string.layout_button_send);
        answer(R.string.activity_send_helpdesk_request_message_send_ok);
        Properties message = new Properties();
        // The help-desk file is read as a properties file; userEmail and productDeviceId come from
        // the registration and the device, not from this form.
        try (FileInputStream in = new FileInputStream(stored("helpdesk"))) {
            message.load(in);
        }
        assertEquals("The heat pump stays off", message.getProperty("message"));
        assertEquals("ann@example.com", message.getProperty("userEmail"));
        assertEquals(SERIAL, message.getProperty("productDeviceId"));

        clickItem(helpDesk, android.R.id.list, "send_debug_data");
        answer(R.string.activity_settings_application_message_sending_debug_data_ok);
        // The only entry of uploads is a folder; the names checked are those in the first entry
        // inside it, one level further down.
        List<String> sent = Arrays.asList(stored("uploads").listFiles()[0].list());
        // containsAll lets the upload hold extra files; the preferences file is named after the
        // package, and the list is the failure message.
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList(".complete", "log.0", "sys_info.dat", "device_wifi.dat",
                "device_par.dat", "device_dia.dat", "database.z", context().getPackageName() + "_preferences.xml")));
    }

    @Test
    public void registrationGateAndTheServiceRefusingTheAppsKey() throws Exception {
        // a service that refuses the app's key
        webServices.stop();
        // The same data folder, a new package folder and a key other than the app's, so each
        // request is refused.
        webServices = new WebServicesServer(0, data, folder.newFolder("refusing"), "ANOTHER_KEY");
        webServices.start();
        // The help desk is started directly, without launchApp, and uses the server URL written
        // into the preferences here.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("webServiceUrl", webServices.getBaseUrl()).commit();
        Activity helpDesk = start(new Intent(context(), ActivityHelpDesk.class));

        Activity registration = null;
        // Both items are gated alike while unregistered: each shows the incomplete-registration
        // message and opens a registration form, and the last form opened is kept.
        for (String item : new String[] {"send_message_to_helpdesk", "send_debug_data"}) {
            clickItem(helpDesk, android.R.id.list, item);
            answer(R.string.activity_helpdesk_incomplete_user_registration_message);
            registration = next(ActivityUserRegistration.class, 5000);
        }
        type(registration, R.id.editTextUserName, "Ann Smith");
        clickText(registration, R.string.activity_dialog_ok);
        // Validation order: a missing e-mail is reported first, then the unaccepted policy, and
        // only then is anything sent.
        answer(R.string.activity_settings_user_registration_missing_field);
        type(registration, R.id.editTextUserEMail, "ann@example.com");
        clickText(registration, R.string.activity_dialog_ok);
        answer(R.string.activity_settings_user_registration_need_policy_confirmation);
        registration.findViewById(R.id.checkBoxPrivacyPolicyAccepted).performClick();
        clickText(registration, R.string.activity_dialog_ok);
        // With the refusing key the send fails, and the negative button closes the error.
        AlertDialog refused = dialog(30000);
        assertEquals(context().getString(R.string.activity_settings_user_registration_send_error),
                shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The failed send left the registration incomplete, so debug data is still gated.
        clickItem(helpDesk, android.R.id.list, "send_debug_data");
        answer(R.string.activity_helpdesk_incomplete_user_registration_message);

        // registered: a message that the service refuses is not reported as sent
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("user_registration_complete", true).commit();
        clickItem(helpDesk, android.R.id.list, "send_message_to_helpdesk");
        Activity request = next(ActivitySendRequestToHelpDesk.class, 5000);
        type(request, R.id.editTextRequestMessage, "Hello");
        clickText(request, R.string.layout_button_send);
        // The refused message shows the send error rather than the send-ok message.
        refused = dialog(30000);
        assertEquals(context().getString(R.string.activity_send_helpdesk_request_message_send_error),
                shadowOf(refused).getMessage().toString());
    }
}
