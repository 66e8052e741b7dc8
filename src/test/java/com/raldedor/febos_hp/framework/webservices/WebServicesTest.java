/*
 * Each test starts a WebServicesServer on a free port, with fresh temporary folders for stored
 * data and update packages, and writes its base URL into the default shared preferences as
 * webServiceUrl. It then calls the app's client classes and checks their return codes against what
 * the server was set up to hold. A test that needs another server state stops the running server
 * and starts a new one through start. The field always holds the latest server, so the @After
 * method stops the last one.
 */
package com.raldedor.febos_hp.framework.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.webservices.maintenance.BackupFile;
import com.raldedor.febos_hp.framework.webservices.maintenance.ExistsBackupFile;
import com.raldedor.febos_hp.framework.webservices.maintenance.GetBackupFile;
import com.raldedor.febos_hp.framework.webservices.maintenance.NotifySessionUpload;
import com.raldedor.febos_hp.framework.webservices.maintenance.RawUploadSession;
import com.raldedor.febos_hp.framework.webservices.maintenance.SendMessageToHelpdesk;
import com.raldedor.febos_hp.framework.webservices.maintenance.UserRegistration;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateCheckResponse;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import webservices.WebServicesServer;

/**
 * The web-service calls (backup, help desk, update) through the app's own classes, against the
 * stand-in server on 127.0.0.1 that the webServiceUrl setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebServicesTest {

    private static final String MAIL = "user@example.com";
    private static final String NAME = "android_database_1.z";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private File packages;
    private WebServicesServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        packages = folder.newFolder("packages");
        // The server gets the same security key the clients use, so calls succeed unless a test
        // starts one with another key.
        server = start(folder.newFolder("data"), WebServiceBase.SECURITY_KEY);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private WebServicesServer start(File data, String key) throws Exception {
        // Port 0 lets the system pick a free port; getBaseUrl then carries the real one.
        WebServicesServer started = new WebServicesServer(0, data, packages, key);
        started.start();
        // commit writes the setting synchronously, so it is in place before the first client call.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("webServiceUrl", started.getBaseUrl()).commit();
        return started;
    }

    @Test
    public void backupIsStoredAndRestored() throws Exception {
        // 3000 bytes of i * 7 wrapped to a byte (i = 37 gives 259, stored as 3). A truncated or
        // reordered round trip therefore fails the array comparison.
        byte[] database = new byte[3000];
        for (int i = 0; i < database.length; i++)
            database[i] = (byte) (i * 7);

        assertEquals(BackupFile.OK, new BackupFile(context).backupFile(MAIL, "12345", database, NAME));

        assertEquals(ExistsBackupFile.RESPONSE_TRUE,
                new ExistsBackupFile(context).existsBackupFile(MAIL, "12345", NAME));
        assertArrayEquals(database, new GetBackupFile(context).getBackupFile(MAIL, "12345", NAME));
    }

    @Test
    public void backupReplyCodes() throws Exception {
        new BackupFile(context).backupFile(MAIL, "12345", new byte[] {1, 2, 3}, NAME);
        ExistsBackupFile exists = new ExistsBackupFile(context);

        // A wrong password or another address gives RESPONSE_FALSE rather than an error code, and
        // the file cannot be fetched with the wrong password.
        assertEquals(ExistsBackupFile.RESPONSE_FALSE, exists.existsBackupFile(MAIL, "54321", NAME));
        assertEquals(ExistsBackupFile.RESPONSE_FALSE, exists.existsBackupFile("other@example.com", "12345", NAME));
        assertNull(new GetBackupFile(context).getBackupFile(MAIL, "54321", NAME));
        // An empty address and one without an at sign are both refused as bad e-mail.
        assertEquals(BackupFile.FAIL_REASON_BADEMAIL, new BackupFile(context).backupFile("", "1", new byte[1], NAME));
        assertEquals(ExistsBackupFile.FAIL_REASON_BADEMAIL, exists.existsBackupFile("no mail", "1", NAME));

        server.stop();
        // With a plain file given as the data folder, the client is expected to report
        // FAIL_REASON_EXCEPTION.
        server = start(folder.newFile("not a folder"), WebServiceBase.SECURITY_KEY);
        assertEquals(BackupFile.FAIL_REASON_EXCEPTION, new BackupFile(context).backupFile(MAIL, "1", new byte[1], NAME));

        server.stop();
        // Against a server with a different key, backup and existence checks report the wrong-key
        // code and registration returns false.
        server = start(folder.newFolder("other"), "ANOTHER_KEY");
        assertEquals(BackupFile.FAIL_REASON_WRONG_KEY,
                new BackupFile(context).backupFile(MAIL, "1", new byte[1], NAME));
        assertEquals(ExistsBackupFile.FAIL_REASON_WRONG_KEY,
                new ExistsBackupFile(context).existsBackupFile(MAIL, "12345", NAME));
        assertFalse(new UserRegistration(context).send("USER_NAME=a;USER_MAIL=" + MAIL + ";USER_PHONE=1"));

        // With no server listening, the backup call returns FAIL_REASON_UNKNOW.
        server.stop();
        assertEquals(BackupFile.FAIL_REASON_UNKNOW, new BackupFile(context).backupFile(MAIL, "1", new byte[1], NAME));
    }

    @Test
    public void helpDeskRegistrationMessageAndDebugUpload() throws Exception {
        assertTrue(new UserRegistration(context).send("USER_NAME=Ann;USER_MAIL=" + MAIL + ";USER_PHONE=123"));
        // The message carries <, > and &, so the call must send characters that markup reserves.
        assertTrue(new SendMessageToHelpdesk(context).send("Ann", MAIL, "123", "en", "phone", "id", "app", "1.0",
                "device", "serial", "The heat pump <stays> off & silent"));

        RawUploadSession session = new RawUploadSession();
        File log = folder.newFile("log.0");
        Files.write(log.toPath(), "a log line\n".getBytes("UTF-8"));
        // Three locations: a log with content, an empty lock file and a path that does not exist.
        session.addFileLocation(log.getPath());
        session.addFileLocation(folder.newFile("log.0.lck").getPath());
        session.addFileLocation(new File(folder.getRoot(), "missing.dat").getPath());

        // the empty lock file is sent, the missing file is not counted
        assertEquals(2, session.send(context));
        // The session id from the upload is then confirmed to the server.
        assertTrue(new NotifySessionUpload(context).notifySession(session.getSessionId()));
    }

    @Test
    public void updateCheckAndDownloadOfANewerPackage() throws Exception {
        byte[] help = "help package".getBytes("UTF-8");
        // Packages are named product.version.zip. Only the 1.2.0 help package holds the bytes the
        // download must return.
        Files.write(new File(packages, "ELIOS4YOU_HELP.1.0.0.zip").toPath(), new byte[] {0});
        Files.write(new File(packages, "ELIOS4YOU_HELP.1.2.0.zip").toPath(), help);
        Files.write(new File(packages, "SOLARAPP_HELP.1.1.0.zip").toPath(), new byte[] {1});
        UpdateService service = new UpdateService(context);

        // Asked with 1.1.9, the check picks the newest package of the same product, 1.2.0 rather
        // than 1.0.0, and its signature downloads that file.
        UpdateCheckResponse check = service.updateAvailable("ELIOS4YOU_HELP.1.1.9");
        assertTrue(check.isNeedUpdate());
        assertEquals("1.2.0", check.getNewVersion());
        assertEquals(SystemUtilities.getDeviceId(context), check.getImei());
        assertEquals("*", check.getGuid());
        assertArrayEquals(help, service.downloadPackageToBytes(check.getNewVersionSignature()));

        assertFalse(service.updateAvailable("ELIOS4YOU_HELP.1.2.0").isNeedUpdate());
        // Another product sees only its own package, so 1.1.0 is offered, not the help package's
        // 1.2.0.
        assertEquals("1.1.0", service.updateAvailable("SOLARAPP_HELP.0.0.0").getNewVersion());
        // No package file exists for the app itself, so no update is offered.
        assertFalse(service.updateAvailable("com_raldedor_febos_hp.1.1.4.1609").isNeedUpdate());
        assertNull(service.downloadPackageToBytes("ELIOS4YOU_HELP.9.9.9"));
    }
}
