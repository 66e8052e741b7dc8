/*
 * Drives the main menu through Robolectric and checks, for each row, which activity it starts or
 * which dialog it shows instead. The menu is either opened from the monitor or started directly,
 * and rows are tapped by their title through tapMenuItem. started() reads started activities off
 * the application's shadow queue. Exit is observed by polling isFinishing with waitFor. The
 * refusal test starts the menu before any device configuration is read and turns demo mode on only
 * afterwards, so its two kinds of refusal are checked in that order.
 */
package com.raldedor.febos_hp.activities.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.diagnostic.ActivityDiagnostic;
import com.raldedor.febos_hp.activities.helpdesk.ActivityHelpDesk;
import com.raldedor.febos_hp.activities.settings.application.ActivityApplicationSettings;
import com.raldedor.febos_hp.activities.settings.installation.ActivityInstallationSettings;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.activities.update.ActivityUpdate;
import com.raldedor.febos_hp.activities.wizard.ActivityWiFiWizardSelectConnectionType;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * The main menu that the navigation bar opens, its items, and the exit of the app. The exit
 * ends the process with System.exit when the menu is destroyed, which Robolectric does not do on
 * finish(): the tests stop at what comes before it, the app disposed and every screen finishing.
 */
public class MainMenuTest extends StandInTest {

    /**
     * Titles of the six rows that open a screen, without exit. menuItemsOpenTheirScreens pairs
     * index i here with index i of its class array. The refusal test picks rows by index, so
     * reordering this array changes which rows both tests check.
     */
    private static final int[] ITEMS = {R.string.activity_main_menu_install_wizard_title,
            R.string.activity_main_menu_implant_configuration_title, R.string.activity_main_menu_app_configuration_title,
            R.string.activity_main_menu_update_title, R.string.activity_main_menu_diagnostic_title,
            R.string.activity_main_menu_helpdesk_title};

    /**
     * Pops the next intent recorded by the application's shadow, or returns null when nothing was
     * started since the last call. Each call consumes one intent, so each tap is followed by one
     * read and stale intents never carry over.
     */
    private static Intent started() {
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    /**
     * Condition for waitFor that turns true once the screen has called finish().
     */
    private static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        Activity menu = openMenu(openMonitor());
        // Seven rows: the six in ITEMS plus exit.
        assertEquals(7, ((ListView) menu.findViewById(R.id.listViewMainMenu)).getAdapter().getCount());

        Class<?>[] screens = {ActivityWiFiWizardSelectConnectionType.class, ActivityInstallationSettings.class,
                ActivityApplicationSettings.class, ActivityUpdate.class, ActivityDiagnostic.class, ActivityHelpDesk.class};
        // Every tap goes to the same menu instance, and started() consumes one intent per pass, so
        // each pass reads only the intent its own tap produced.
        for (int i = 0; i < ITEMS.length; i++) {
            tapMenuItem(menu, ITEMS[i]);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void exitDisposesTheAppAndClosesEveryScreen() throws Exception {
        Activity monitor = openMonitor();
        Activity menu = openMenu(monitor);

        tapMenuItem(menu, R.string.activity_main_menu_exit_title);
        // The menu's finish is polled for up to 10000 ms rather than asserted right after the tap,
        // so the exit may finish the menu some time after the click handler returns.
        waitFor(finishing(menu), 10000);
        assertTrue(FebosHpApplication.getInstance().isDisposed());
        // The monitor was opened before the menu, so its finishing shows that exit also closes the
        // screens beneath the menu.
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void exitFromTheStartupCheckGoesThroughTheMenu() throws Exception {
        // Unlike openMonitor, no settings are saved first, and the wait below is for the startup
        // check's no-configuration layout.
        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return check.findViewById(R.id.layoutNoConfiguration).getVisibility() == View.VISIBLE;
            }
        }, 10000);

        // The exit on the startup check is found by its visible text. It opens the main menu, and
        // the menu is what finishes and disposes the app.
        tap(check, check.getString(R.string.activity_main_menu_exit_title));
        Activity menu = next(ActivityMainMenu.class, 10000);
        waitFor(finishing(menu), 10000);
        assertTrue(FebosHpApplication.getInstance().isDisposed());
        assertTrue(check.isFinishing());
    }

    @Test
    public void itemsRefuseInDemoModeAndBeforeTheDeviceConfigurationIsRead() throws Exception {
        // Started directly, without the launcher path, so no device configuration has been read
        // yet.
        Activity menu = start(new Intent(context(), ActivityMainMenu.class));
        tapMenuItem(menu, R.string.activity_main_menu_implant_configuration_title);
        assertEquals(menu.getString(R.string.activity_settings_installation_wait_for_device),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Null means the refused item started nothing.
        assertNull(started());

        // Demo mode is turned on only after the first check, so the message above comes from the
        // unread device configuration and not from demo mode.
        saveSettings("demoModeEnabled", true);
        // Indices 0, 1, 4 and 5 are the wizard, implant configuration, diagnostic and help desk.
        // Update, index 3, is checked in neither direction.
        for (int item : new int[]{ITEMS[0], ITEMS[1], ITEMS[4], ITEMS[5]}) {
            // Clears the dialog record, so if a tap shows no dialog, getLatestAlertDialog cannot
            // hand back the previous pass's dialog.
            ShadowAlertDialog.reset();
            tapMenuItem(menu, item);
            assertEquals(menu.getString(R.string.activity_settings_application_demo_mode_active),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(started());
        }
        // Application settings, index 2, still opens with demo mode on.
        tapMenuItem(menu, ITEMS[2]);
        assertEquals(ActivityApplicationSettings.class.getName(), started().getComponent().getClassName());
    }
}
