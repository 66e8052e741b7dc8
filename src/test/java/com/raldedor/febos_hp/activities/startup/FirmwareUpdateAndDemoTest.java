/*
 * Tests the two ways out of the startup check other than the normal pass: a firmware update and
 * demo mode. The update test sets an older top firmware, follows the check's update button into
 * ActivityUpdate, and confirms the device's new versions and a second, passing launch. The version
 * test checks VersionSignature parsing and ordering on its own. The demo test takes the
 * no-configuration screen's demo button, then checks the monitor's values, today's data in the
 * database, the span of the whole history and the stored demo flag.
 */
package com.raldedor.febos_hp.activities.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.analysis.ActivityAnalysis;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.update.ActivityUpdate;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.versioning.VersionSignature;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The firmware update and the demo mode, both started from the startup check.
 */
public class FirmwareUpdateAndDemoTest extends StandInTest {

    @Test
    public void olderFirmwareIsUpdatedFromTheAssetsAndTheCheckThenPasses() throws Exception {
        saveDirectSettings();
        device.firmwareTop = "V1052build60";
        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        // The update panel is shown because the top firmware is older than the one the app
        // carries.
        waitFor(visible(check, R.id.layoutFirmwareUpdate), 30000);

        ((ViewGroup) check.findViewById(R.id.layoutFirmwareUpdate)).getChildAt(1).performClick();
        Activity update = next(ActivityUpdate.class, 5000);
        waitFor(shows(update, R.id.textViewUpdateStatus, update.getString(R.string.activity_update_firmware_done)), 30000);
        // Both boards are brought to these versions, and the start button is enabled again once
        // the update is done.
        assertEquals("V1052build70", device.firmwareTop);
        assertEquals("V1030build12", device.firmwareBottom);
        assertTrue(update.findViewById(R.id.buttonStartUpdate).isEnabled());

        // A second launch must now pass the check and reach the monitor.
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        next(ActivityEnergyMonitor.class, 60000);
    }

    @Test
    public void firmwareVersionsCompareByTheirNumbers() {
        VersionSignature device = VersionSignature.parseString("V1052build60");
        // The second argument is a regular expression for the separator, so the dot is escaped.
        VersionSignature asset = new VersionSignature("4.28.70", "\\.");
        // The device's V form parses to the dotted form shown here and then compares by numbers
        // with the asset version.
        assertEquals("4.28.60", device.toString());
        assertTrue(device.IsLessThan(asset));
        assertFalse(VersionSignature.parseString("4.28.70").IsLessThan(asset));
        assertTrue(VersionSignature.parseString("V1280build0").IsGreaterThan(asset));
        assertNull(VersionSignature.parseString(new String("")));
        // Input that lacks the full form gives null instead of a signature.
        assertNull(VersionSignature.parseString("V12"));
    }

    @Test
    public void demoModeShowsTheVirtualDeviceAndTheDemoData() throws Exception {
        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        waitFor(visible(check, R.id.layoutNoConfiguration), 10000);

        ((ViewGroup) check.findViewById(R.id.layoutNoConfiguration)).getChildAt(2).performClick();
        Activity monitor = next(ActivityEnergyMonitor.class, 5000);
        waitFor(shows(monitor, R.id.text_int_temp, "23.1\u00B0"), 20000);

        monitor.findViewById(R.id.buttonAnalysis).performClick();
        next(ActivityAnalysis.class, 5000);
        Date today = new Date();
        // The range runs from 00:00:00.000 to 23:59:59.999 of today, so any demo sample dated
        // today counts.
        assertTrue(DataBase.getInstance().getRawDataItemsForEnergyDataSet(
                DateUtiltities.getDateWithTime(today, 0, 0, 0, 0), DateUtiltities.getDateWithTime(today, 23, 59, 59, 999)).length > 0);
        // "All" starts with the demo data's month, shifted so that it ends today
        long days = (today.getTime() - DataBase.getInstance().getOldestAvailableDate().getTime()) / (24 * 3600 * 1000L);
        assertTrue(days == 29 || days == 30);
        assertTrue(FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled());
    }
}
