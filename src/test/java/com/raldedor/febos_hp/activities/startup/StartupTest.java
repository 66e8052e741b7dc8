/*
 * Follows the app from launch through ActivityStartupCheck against the test device. It covers the
 * fresh install with no device, the configured device that reaches the monitor and tracks live
 * register changes, and three check failures: older firmware, unknown hardware and a drifting
 * clock. checkOnce launches the app and returns the check screen. Each failure test sets one
 * device field before launching and then waits for the matching panel.
 */
package com.raldedor.febos_hp.activities.startup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.analysis.ActivityAnalysis;
import com.raldedor.febos_hp.activities.help.ActivityHelp;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * From the launcher, through the startup check, to the energy monitor showing the
 * device stand-in's live values.
 */
public class StartupTest extends StandInTest {

    @Test
    public void freshInstallShowsNoDeviceConfigured() throws Exception {
        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        waitFor(visible(check, R.id.layoutNoConfiguration), 10000);
        // With no configuration the check never starts connecting, so that panel stays hidden.
        assertEquals(View.GONE, check.findViewById(R.id.layoutConnecting).getVisibility());
    }

    @Test
    public void configuredDevicePassesTheChecksAndTheMonitorFollowsItsValues() throws Exception {
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        Activity monitor = next(ActivityEnergyMonitor.class, 60000);

        waitFor(shows(monitor, R.id.text_int_temp, "23.8\u00B0"), 20000);
        // The device's register is given a new raw value; 251 is shown in tenths as 25.1°.
        device.registers.put(8993, 251);
        waitFor(shows(monitor, R.id.text_int_temp, "25.1\u00B0"), 20000);
        assertEquals(SERIAL, ((TextView) monitor.findViewById(R.id.textViewDeviceIdValue)).getText().toString());
        // today's energy, from the history the app downloads from the device, two pages on
        View pageControl = monitor.findViewById(R.id.pageControl);
        // Each ACTION_UP one pixel in from the right edge of the page control turns one page, so
        // two events reach the energy page.
        for (int page = 0; page < 2; page++) {
            long now = SystemClock.uptimeMillis();
            pageControl.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pageControl.getWidth() - 1, 1, 0));
        }
        final TextView produced = (TextView) monitor.findViewById(R.id.textViewProducedEnergyValue);
        // The produced-energy value shows kWh only once the downloaded history has been processed,
        // which can take up to 90 seconds.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return produced.getText().toString().endsWith("kWh");
            }
        }, 90000);

        // Each button is checked by the activity it starts; the monitor stays the screen clicked
        // on, since next only looks at the activity started.
        monitor.findViewById(R.id.buttonAnalysis).performClick();
        next(ActivityAnalysis.class, 5000);
        monitor.findViewById(R.id.buttonMenu).performClick();
        next(ActivityMainMenu.class, 5000);
        monitor.findViewById(R.id.buttonHelp).performClick();
        next(ActivityHelp.class, 5000);
    }

    /**
     * skipFirmwareUpdateCheck is static and outlives a test, so it is reset after each one to keep
     * the next test's check complete.
     */
    @After
    public void forgetSkip() {
        ActivityStartupCheck.skipFirmwareUpdateCheck = false;
    }

    private Activity checkOnce() throws Exception {
        launchApp();
        return next(ActivityStartupCheck.class, 10000);
    }

    @Test
    public void olderFirmwareAsksForAnUpdate() throws Exception {
        saveDirectSettings();
        device.firmwareTop = "V1052build60";
        waitFor(visible(checkOnce(), R.id.layoutFirmwareUpdate), 30000);
    }

    @Test
    public void unknownHardwareThenSkippedIsRefusedForItsVendor() throws Exception {
        saveDirectSettings();
        // A hardware mark the app does not know stops the check on the unknown-device panel.
        device.hardwareMark = "0100000077";
        Activity check = checkOnce();
        waitFor(visible(check, R.id.layoutUnknownDevice), 30000);

        check.findViewById(R.id.skipCheck).performClick();
        Activity again = next(ActivityStartupCheck.class, 5000);
        // Skipping restarts the check, which then refuses the device for its vendor.
        waitFor(visible(again, R.id.layoutUnallowedDeviceVendor), 30000);
    }

    @Test
    public void deviceClockOutOfTimeAsksForSynchronisation() throws Exception {
        saveDirectSettings();
        // An offset of 600000 ms, ten minutes, is enough for the check to ask for clock
        // synchronisation.
        device.clockOffset = 10 * 60 * 1000;
        waitFor(visible(checkOnce(), R.id.layoutClockSync), 30000);
    }
}
