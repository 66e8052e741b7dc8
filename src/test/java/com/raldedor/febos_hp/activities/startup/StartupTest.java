package com.raldedor.febos_hp.activities.startup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * J1 and J2: from the launcher, through the startup check, to the energy monitor showing the
 * device stand-in's live values.
 */
public class StartupTest extends StandInTest {

    private static Callable<Boolean> visible(final Activity screen, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static Callable<Boolean> shows(final Activity screen, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        };
    }

    @Test
    public void freshInstallShowsNoDeviceConfigured() throws Exception {
        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        waitFor(visible(check, R.id.layoutNoConfiguration), 10000);
        assertEquals(View.GONE, check.findViewById(R.id.layoutConnecting).getVisibility());
    }

    @Test
    public void configuredDevicePassesTheChecksAndTheMonitorFollowsItsValues() throws Exception {
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        Activity monitor = next(ActivityEnergyMonitor.class, 60000);

        waitFor(shows(monitor, R.id.text_int_temp, "23.8\u00B0"), 20000);
        device.registers.put(8993, 251);
        waitFor(shows(monitor, R.id.text_int_temp, "25.1\u00B0"), 20000);
    }
}
