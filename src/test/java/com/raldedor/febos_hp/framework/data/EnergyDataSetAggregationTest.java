/*
 * Builds EnergyDataSet instances from hand-made quarter-hour records and checks getAggregation by
 * hour, day, month and quarter. It also checks the period totals and peak, the all-data mode of
 * setRawDataItems and the empty case. Every test runs with UTC as the default time zone, set
 * before and restored after, so midnight and month-start bucket edges fall at fixed epoch times.
 */
package com.raldedor.febos_hp.framework.data;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.TimeZone;

/**
 * The aggregation by period that the analysis panels draw: quarter-hour records of the database
 * grouped by hour, day and month, and the period totals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnergyDataSetAggregationTest {

    /**
     * Built from EnergyDataSet.ONE_MINUTE so the step uses the same time units as the set's own
     * constants.
     */
    private static final long QUARTER = 15 * EnergyDataSet.ONE_MINUTE;
    /** 2024-01-15 00:00 UTC. */
    private static final long DAY0 = 1705276800000L;

    /**
     * Keeps the zone that was the default before each test so restoreZone can put it back for
     * other tests.
     */
    private TimeZone savedZone;

    @Before
    public void utc() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** A record with running counters, the deltas from the one before and a produced power. */
    private static RawDataItem item(long time, float producedCounter, float delta, float power) {
        // The produced delta and the F1 withdrawn delta get the same value, so a bucket's produced
        // energy and its total withdrawal should agree.
        RawDataItem r = new RawDataItem();
        r.dateTimeLong = time;
        r.producedEnergy = producedCounter;
        r.producedEnergyDelta = delta;
        r.withdrawnEnergyF1Delta = delta;
        r.producedPower = power;
        return r;
    }

    private static EnergyDataSet dataSet(RawDataItem... items) {
        // The range ends come from the first and last arguments, so items are passed in time
        // order.
        EnergyDataSet set = new EnergyDataSet(new Date(items[0].dateTimeLong), new Date(items[items.length - 1].dateTimeLong));
        set.setRawDataItems(items, false);
        return set;
    }

    @Test
    public void hoursGroupQuarterRecordsUpToTheirUpperBoundAndSumEachDeltaOnce() throws Exception {
        long ten = DAY0 + 10 * EnergyDataSet.ONE_HOUR;
        EnergyDataSet set = dataSet(
                item(ten + QUARTER, 1, 1, 2f),
                item(ten + 2 * QUARTER, 2, 1, 5f),
                item(ten + 4 * QUARTER, 3, 1, 3f),   // 11:00 closes the 10-11 bucket
                item(ten + 5 * QUARTER, 4, 1, 1f));  // 11:15 opens the 11-12 bucket

        // Records at 10:15, 10:30 and 11:00 fall in the first bucket, which is labelled by its end
        // time, 11:00, and includes that bound. Its deltas sum to 1 + 1 + 1 = 3, and its power is
        // the highest of 2, 5 and 3.
        EnergyDataItem[] hours = set.getAggregation(DataGranularity.HOUR);

        assertEquals(2, hours.length);
        assertEquals(ten + EnergyDataSet.ONE_HOUR, hours[0].dateTimeLong);
        assertEquals(3f, hours[0].producedEnergy, 1e-6f);
        assertEquals(3f, hours[0].getTotalWithdrawnEnergy(), 1e-6f);
        assertEquals(5f, hours[0].producedPower, 0f);
        assertEquals(1f, hours[1].producedEnergy, 1e-6f);
        // The period's own total is last minus first counter; the peak is the highest power.
        assertEquals(3f, set.getProducedEnergy(), 1e-6f);
        assertEquals(5f, set.getProducedPowerPeak(), 0f);
        // Quarter hours are the records themselves.
        assertEquals(4, set.getAggregation(DataGranularity.QUARTER_OF_HOUR).length);
    }

    @Test
    public void daysAndMonthsSplitAtMidnightAndAtTheFirstOfTheMonth() throws Exception {
        EnergyDataSet days = dataSet(
                item(DAY0 + 23 * EnergyDataSet.ONE_HOUR, 1, 2, 1f),
                item(DAY0 + EnergyDataSet.ONE_DAY, 2, 3, 1f),
                item(DAY0 + EnergyDataSet.ONE_DAY + QUARTER, 3, 4, 1f));

        // Unlike hours, the midnight record opens the new day. 23:00 gives 15 January a total of
        // 2, and 00:00 plus 00:15 give the next day 3 + 4 = 7. The first day is labelled by its
        // start, DAY0.
        EnergyDataItem[] d = days.getAggregation(DataGranularity.DAY);
        assertEquals(2, d.length);
        assertEquals(DAY0, d[0].dateTimeLong);
        assertEquals(2f, d[0].producedEnergy, 1e-6f);
        assertEquals(7f, d[1].producedEnergy, 1e-6f);

        // A month opened by an afternoon record ends on its last day, not on the 1st of the next.
        long jan15Afternoon = DAY0 + 14 * EnergyDataSet.ONE_HOUR;
        // Seventeen days after 15 January is 1 February, so the two records land in two months,
        // with deltas 1 and 2.
        long feb1Morning = DAY0 + 17 * EnergyDataSet.ONE_DAY + 8 * EnergyDataSet.ONE_HOUR;
        EnergyDataItem[] m = dataSet(item(jan15Afternoon, 1, 1, 1f), item(feb1Morning, 2, 2, 1f))
                .getAggregation(DataGranularity.MONTH);
        assertEquals(2, m.length);
        assertEquals(1f, m[0].producedEnergy, 1e-6f);
        assertEquals(2f, m[1].producedEnergy, 1e-6f);
    }

    @Test
    public void theAllPresetTakesTheLastCountersAndNoDataGivesNoBuckets() throws Exception {
        RawDataItem[] items = {item(DAY0, 100, 0, 0f), item(DAY0 + QUARTER, 130, 30, 0f)};
        EnergyDataSet all = new EnergyDataSet(new Date(DAY0), new Date(DAY0 + QUARTER));
        // With true as the second argument, the produced total is the last counter, 130, rather
        // than last minus first, 30.
        all.setRawDataItems(items, true);
        assertEquals(130f, all.getProducedEnergy(), 0f);

        EnergyDataSet empty = new EnergyDataSet(new Date(DAY0), new Date(DAY0 + EnergyDataSet.ONE_DAY));
        // An empty array yields hasData false and zero buckets at both tested granularities,
        // without an exception.
        empty.setRawDataItems(new RawDataItem[0], false);
        assertEquals(false, empty.hasData());
        assertEquals(0, empty.getAggregation(DataGranularity.HOUR).length);
        assertEquals(0, empty.getAggregation(DataGranularity.MONTH).length);
    }
}
