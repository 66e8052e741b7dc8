/*
 * Tests the app update against a local web-service server whose packages folder lives in a
 * temporary folder created for each test. One test places a newer package there, starts the update
 * from the main menu, and follows it to the installer intent and the downloaded status. The other
 * reaches the update screen from the startup check's unknown-device panel, finds no newer package,
 * then stops the server to see the failure status.
 */
package com.raldedor.febos_hp.activities.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import webservices.WebServicesServer;

/**
 * The app's update: a newer package of the app from the web-service stand-in, downloaded and handed
 * to Android's installer.
 */
public class ActivityUpdateTest extends StandInTest {

    /**
     * JUnit creates and deletes the folder around each test, so every test starts with an empty
     * packages folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File packages;
    private WebServicesServer webServices;

    /**
     * The server serves packages from the folder that the tests fill, so a package must be written
     * there before the update looks for it.
     */
    @Before
    public void startServer() throws Exception {
        packages = folder.newFolder("packages");
        webServices = startWebServices(folder.newFolder("data"), packages);
    }

    @After
    public void stopServer() {
        webServices.stop();
    }

    /**
     * Polls for up to 30 seconds until the status line shows the given string resource.
     */
    private static void waitForStatus(final Activity update, final int text) throws Exception {
        waitFor(() -> update.getString(text).equals(
                ((TextView) update.findViewById(R.id.textViewUpdateStatus)).getText().toString()), 30000);
    }

    @Test
    public void aNewerAppFromTheMainMenuIsHandedToTheInstaller() throws Exception {
        // The bytes start with the ZIP signature PK 3 4; the installer intent must carry exactly
        // these bytes.
        byte[] apk = {'P', 'K', 3, 4, 1, 1, 5};
        // the running app is 1.1.4.1609
        Files.write(new File(packages, "com_raldedor_febos_hp.1.1.5.1700.apk").toPath(), apk);
        Activity menu = start(new Intent(context(), ActivityMainMenu.class));
        clickItem(menu, R.id.listViewMainMenu, menu.getString(R.string.activity_main_menu_update_title));
        Activity update = next(ActivityUpdate.class, 5000);

        update.findViewById(R.id.buttonStartUpdate).performClick();
        // Other started activities are drained and skipped; only the first VIEW intent ends the
        // wait, while a null return makes waitFor keep polling.
        Intent installer = waitFor(() -> {
            Intent started = shadowOf((Application) context()).getNextStartedActivity();
            while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()))
                started = shadowOf((Application) context()).getNextStartedActivity();
            return started;
        }, 30000);
        // The type is the standard MIME type for an Android package, which the installer needs.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        waitForStatus(update, R.string.activity_update_downloaded);
    }

    @Test
    public void theStartupChecksLookForAnAppUpdateAtOnce() throws Exception {
        // An unknown hardware mark stops the check on the panel that offers the app-update link.
        device.hardwareMark = "0900000000";
        saveDirectSettings();
        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        waitFor(() -> check.findViewById(R.id.layoutUnknownDevice).isShown(), 30000);

        clickText(check, R.string.activity_device_check_app_update);
        Activity update = next(ActivityUpdate.class, 5000);
        // The packages folder is empty, so no newer app exists and the update is not needed.
        waitForStatus(update, R.string.activity_update_not_needed);

        // With the server stopped, a started update cannot reach it and must report failure.
        webServices.stop();
        update.findViewById(R.id.buttonStartUpdate).performClick();
        waitForStatus(update, R.string.activity_update_failed);
    }
}
