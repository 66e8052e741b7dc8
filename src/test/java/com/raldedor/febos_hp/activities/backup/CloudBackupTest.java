/*
 * Goes through the cloud backup from the application settings with one stored sample. The first
 * try is turned away until the user registers. After that, a backup is written into the server's
 * data folder, and a restore after erasing the database brings the sample back. Each test gets
 * fresh temporary folders, a web-service server started on them and a new DataBase singleton, and
 * the server is stopped afterwards.
 */
package com.raldedor.febos_hp.activities.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.settings.application.ActivityApplicationSettings;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.data.RawDataItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;

import webservices.WebServicesServer;

/**
 * The application settings' cloud backup: the registration it asks for first, the backup of
 * the database to the web-service stand-in, and its restore into the database.
 */
public class CloudBackupTest extends StandInTest {

    /**
     * A fixed timestamp in epoch milliseconds for the one stored sample; the restore is checked by
     * finding it again as the newest date.
     */
    private static final long TIME = 1700000000000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private WebServicesServer webServices;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        webServices = startWebServices(data, folder.newFolder("packages"));
        // the database of this test's app, as in a new process: an earlier test's one lives on in
        // the JVM
        Field instance = DataBase.class.getDeclaredField("instance");
        // The field must keep the name instance, or getDeclaredField throws NoSuchFieldException;
        // once it is null, the next getInstance builds a new database.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        webServices.stop();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Waits for the app's message, checks its text and answers it with its first button. */
    private static void answer(int message) throws Exception {
        AlertDialog shown = dialog(30000);
        assertEquals(context().getString(message), shadowOf(shown).getMessage().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void registeredUsersBackUpTheDatabaseAndRestoreIt() throws Exception {
        RawDataItem item = new RawDataItem();
        item.dateTimeLong = TIME;
        item.producedPower = 2.5f;
        // The sample is stored before the settings screen opens, so the backup has data to carry.
        DataBase.getInstance().saveRawDataItems(new RawDataItem[] {item});
        Activity settings = start(new Intent(context(), ActivityApplicationSettings.class));

        // While unregistered, the item opens the backup menu and at once the
        // incomplete-registration message, whose positive button leads to the registration form.
        clickItem(settings, android.R.id.list, "cloud_backup");
        next(ActivityBackupMenu.class, 5000);
        answer(R.string.activity_helpdesk_incomplete_user_registration_message);
        Activity registration = next(ActivityUserRegistration.class, 5000);
        type(registration, R.id.editTextUserName, "Ann Smith");
        type(registration, R.id.editTextUserEMail, "ann@example.com");
        registration.findViewById(R.id.checkBoxPrivacyPolicyAccepted).performClick();
        clickText(registration, R.string.activity_dialog_ok);
        answer(R.string.activity_settings_user_registration_send_ok);

        // Registered now, the same item reaches the menu; that menu screen stays open and is used
        // again for the restore.
        clickItem(settings, android.R.id.list, "cloud_backup");
        Activity menu = next(ActivityBackupMenu.class, 5000);
        clickItem(menu, android.R.id.list, "backup");
        Activity backup = next(ActivityBackup.class, 5000);
        assertEquals("ann@example.com", ((TextView) backup.findViewById(R.id.tvMail)).getText().toString());
        String password = ((TextView) backup.findViewById(R.id.tvPassword)).getText().toString();
        // The password is five digits and is kept for the restore; the assertion message shows it
        // if it does not match.
        assertTrue(password, password.matches("\\d{5}"));
        clickText(backup, R.string.preferences_backup_backup);
        answer(R.string.activity_operation_done);
        // The backup lands in a folder named after the e-mail in URL-encoded form, with '@'
        // written as %40.
        assertTrue(new File(data, "backups/ann%40example.com/android_database_1.z.data").isFile());

        // Erasing first means the sample can only come back through the restore.
        DataBase.getInstance().eraseData();
        clickItem(menu, android.R.id.list, "restore");
        Activity restore = next(ActivityRestore.class, 5000);
        type(restore, R.id.etPassword, password);
        clickText(restore, R.string.preferences_backup_restore);
        answer(R.string.activity_operation_done);
        assertEquals(TIME, DataBase.getInstance().getNewestAvailableDate().getTime());
    }
}
