package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Once the app is connected, the device's history goes into the local database, block by
 * block, from where an earlier download stopped.
 */
public class HistoryDownloadTest extends StandInTest {

    private static final long QUARTER = 15 * 60 * 1000L;

    /** The database outlives a test: what another test stored goes first. */
    @Before
    public void eraseStoredHistory() {
        DataBase.getInstance().eraseData();
    }

    /** From the launcher to the monitor, which starts the device's collectors. */
    private void connect() throws Exception {
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        next(ActivityEnergyMonitor.class, 60000);
    }

    private static RawDataItem[] stored(long from, long to) {
        return DataBase.getInstance().getRawDataItemsForEnergyDataSet(new Date(from), new Date(to));
    }

    private static Callable<Boolean> storedAtLeast(final long from, final long to, final int rows) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return stored(from, to).length >= rows;
            }
        };
    }

    @Test
    public void theHistoryIsStoredAndAStoppedDownloadGoesOnWhereItLeftOff() throws Exception {
        long oldest = device.historyStart;
        long newest = System.currentTimeMillis() / QUARTER * QUARTER;
        int quarters = (int) ((newest - oldest) / QUARTER) + 1;
        connect();
        waitFor(storedAtLeast(oldest, newest, 1), 30000);
        // the app is closed while it downloads, and started again
        DeviceManager.dispose();
        assertTrue(stored(oldest, newest).length < quarters);
        connect();

        waitFor(storedAtLeast(oldest, newest, quarters), 60000);
        RawDataItem[] rows = stored(oldest, newest);
        assertEquals(quarters, rows.length);
        assertEquals(quarters, DataBase.getInstance().getStoredDates(oldest, newest).size());
        for (RawDataItem row : rows) {
            assertEquals(RawDataItem.RawDataStatus.READ_OK, row.status);
            assertEquals(20.5f, row.internalTemperature, 0f);
        }
    }

    @Test
    public void blocksTheDeviceHasOverwrittenArePassedOverAndTheNewestFollow() throws Exception {
        device.historyStart -= 6 * 24 * 4 * QUARTER;
        long oldest = device.historyStart;
        long newest = System.currentTimeMillis() / QUARTER * QUARTER;
        connect();
        waitFor(storedAtLeast(oldest, newest, 1), 30000);
        // the device keeps only its last two hours: the blocks still to fetch before them are gone
        device.historyStart = newest - 8 * QUARTER;

        waitFor(storedAtLeast(newest, newest, 1), 30000);
    }
}
