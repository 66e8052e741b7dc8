/*
 * Publishes help packages as zip files in the server's package folder and checks which page the
 * help screen loads for the startup check. One test installs a package through the settings'
 * update_help item. The other starts from an installed older help and lets the update notifier
 * find a newer one. The page then stays the installed one while the server is down and becomes the
 * newer one once it is back. helpPage reads the file the WebView loaded, so assertions compare
 * file contents, not what the view rendered.
 */
package com.raldedor.febos_hp.activities.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.settings.application.ActivityApplicationSettings;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.help.HelpManager;
import com.raldedor.febos_hp.internetupdate.InternetUpdateCheckNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import webservices.WebServicesServer;

/**
 * The help package installed from the application settings, its page shown by the
 * navigation bar's help button for the current screen, and a newer help noticed in the background.
 */
public class HelpTest extends StandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File packages;
    private WebServicesServer webServices;

    @Before
    public void startServer() throws Exception {
        packages = folder.newFolder("packages");
        webServices = startWebServices(folder.newFolder(), packages);
    }

    @After
    public void stopServer() {
        webServices.stop();
    }

    /** A help package as the service serves it: its version, and a page per language and screen. */
    private void publishHelp(String version) throws Exception {
        // Entry layout: a version entry holding the version text, then for each language a folder
        // entry and its startup_check.html; each putNextEntry closes the entry before it, so a
        // folder entry gets no data.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("version"));
            out.write(version.getBytes(StandardCharsets.UTF_8));
            for (String language : new String[] {"en/", "it/"}) {
                out.putNextEntry(new ZipEntry(language));
                out.putNextEntry(new ZipEntry(language + "startup_check.html"));
                out.write(("startup check " + version).getBytes(StandardCharsets.UTF_8));
            }
        }
        // The file name puts the version between a fixed prefix and .zip, e.g. version 1.1.0 ends
        // in .1.1.0.zip.
        Files.write(new File(packages, "ELIOS4YOU_HELP." + version + ".zip").toPath(), zip.toByteArray());
    }

    /** Clicks the navigation bar's help button, and returns the page that the help screen shows. */
    private static String helpPage(Activity screen) throws Exception {
        screen.findViewById(R.id.buttonHelp).performClick();
        final WebView page = (WebView) next(ActivityHelp.class, 5000).findViewById(R.id.webViewHelp);
        // Polls for up to 20 s until the WebView has been given a URL; it must be a file URL whose
        // path is the English page under the help location.
        String url = waitFor(() -> shadowOf(page).getLastLoadedUrl(), 20000);
        assertEquals(new File(HelpManager.getHelpLocation(), "en/startup_check.html"), new File(Uri.parse(url).getPath()));
        // Reads the page from disk at that path and returns it as UTF-8 text.
        return new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void helpInstalledFromTheSettingsIsShownForTheCurrentScreen() throws Exception {
        publishHelp("1.0.0");
        Activity settings = start(new Intent(context(), ActivityApplicationSettings.class));
        clickItem(settings, android.R.id.list, "update_help");
        final Activity updating = next(ActivityHelp.class, 5000);
        // The help screen opened by update_help is polled until it is finishing, and the test goes
        // on only then.
        waitFor(updating::isFinishing, 20000);

        launchApp();
        assertEquals("startup check 1.0.0", helpPage(next(ActivityStartupCheck.class, 10000)));
    }

    @Test
    public void aNewerHelpNoticedInTheBackgroundIsInstalledBeforeThePageIsShown() throws Exception {
        // An installed help, version 1.0.0 with only the English page, written straight into the
        // app's storage so the check has an older version to compare.
        File installed = new File(FebosHpApplication.getApplicationStorageFolder(), "help");
        new File(installed, "en").mkdirs();
        Files.write(new File(installed, "version").toPath(), "1.0.0".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(installed, "en/startup_check.html").toPath(), "old page".getBytes(StandardCharsets.UTF_8));
        publishHelp("1.1.0");
        // the notifier's next pass, without waiting for its interval
        InternetUpdateCheckNotifier.checkNow();
        // The test goes on only after the notifier has recorded 1.1.0 as the updated version.
        waitFor(() -> "1.1.0".equals(HelpManager.getUpdatedHelpVersion()), 30000);

        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        // the service out of reach: the installed page, not a blank one
        webServices.stop();
        assertEquals("old page", helpPage(check));

        // A new server on the same package folder; the field is reassigned so that the @After
        // stops this one, and the next page must now be 1.1.0.
        webServices = startWebServices(folder.newFolder(), packages);
        assertEquals("startup check 1.1.0", helpPage(check));
    }
}
