package com.raldedor.febos_hp.activities.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The menu's diagnostic shows what it reads from the device stand-in through CommandHelper.
 */
public class DiagnosticTest extends StandInTest {

    @Test
    public void diagnosticShowsTheDevicesLinkServerFirmwareHistoryAndLog() throws Exception {
        // -64 dBm is checked both as text and as the bar's progress.
        device.wifiRssi = -64;
        Activity menu = openMenu(openMonitor());
        tapMenuItem(menu, R.string.activity_main_menu_diagnostic_title);
        Activity diagnostic = next(ActivityDiagnostic.class, 10000);

        // the WiFi page: the direct picture, its bar showing the device's signal
        waitFor(shows(diagnostic, R.id.textViewWiFiSignalE4U, "-64 dBm"), 20000);
        assertEquals("6", ((TextView) diagnostic.findViewById(R.id.textViewWiFiChannel)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) diagnostic.findViewById(R.id.textViewIpAddress)).getText().toString());
        assertEquals(View.VISIBLE, diagnostic.findViewById(R.id.linearLayoutDirect).getVisibility());
        assertEquals(View.GONE, diagnostic.findViewById(R.id.linearLayoutIndirect).getVisibility());
        // The bar shows the signal shifted by 90: -64 + 90 = 26.
        assertEquals(-64 + 90, ((ProgressBar) diagnostic.findViewById(R.id.progressBarDirectE4U)).getProgress());

        // the remote-access server counters, the firmware, the history range and the raw log
        waitFor(shows(diagnostic, R.id.textViewConnectionErrorCount, "1"), 20000);
        // Cloud init is compared with the app's own no string, so the check follows the app's
        // language.
        assertEquals(diagnostic.getString(R.string.activity_dialog_no),
                ((TextView) diagnostic.findViewById(R.id.textViewCloudInit)).getText().toString());
        waitFor(shows(diagnostic, R.id.textViewTopModuleFirmwareVersion, device.firmwareTop), 20000);
        assertEquals(device.firmwareBottom, ((TextView) diagnostic.findViewById(R.id.textViewBottomModuleFirmwareVersion)).getText().toString());
        assertEquals(SERIAL, ((TextView) diagnostic.findViewById(R.id.textViewSerialNumber)).getText().toString());
        assertEquals(device.hardwareMark, ((TextView) diagnostic.findViewById(R.id.textViewHwVersion)).getText().toString());
        waitFor(shows(diagnostic, R.id.textViewOlderSampleDate,
                new SimpleDateFormat("dd/MM/yyyy HH.mm", Locale.US).format(new Date(device.historyStart))), 20000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) diagnostic.findViewById(R.id.textViewDeviceLog)).getText().toString().contains("relay_sessions = 0");
            }
        }, 20000);
        // The newest date is only checked as non-empty, since it moves with the time the test
        // runs.
        assertTrue(((TextView) diagnostic.findViewById(R.id.textViewNewerSampleDate)).getText().length() > 0);
    }
}
