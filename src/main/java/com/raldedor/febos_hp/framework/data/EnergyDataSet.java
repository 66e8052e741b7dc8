package com.raldedor.febos_hp.framework.data;

import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class contains energy data of a Febos system.
 *
 */
public class EnergyDataSet {

    private static final String TAG = "EnergyDataSet";

    /**
     * All durations are in milliseconds: ONE_HOUR is 3,600,000 and ONE_DAY is 86,400,000.
     */
    public static final long ONE_HOUR = 60 * 60 * 1000;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_MINUTE = 60 * 1000;

    private RawDataItem[] rawDataItems;

    private float producedEnergy;
    private float withdrawnEnergyF1;
    private float withdrawnEnergyF2;
    private float withdrawnEnergyF3;
    private float intakedEnergy;
    private float consumedEnergyF1;
    private float consumedEnergyF2;
    private float consumedEnergyF3;
    /**
     * Reset to 0 and then only raised by calculateEnergyData, so it is never negative.
     */
    private float producedPowerPeak = 0;
    private float pdcCooling;
    private float pdcHeating;
    private float pdcConsumed;

    private Date queryFrom;
    private Date queryTo;

    /**
     * Create a new EnergyDataSet retrieving data from the given interval
     * @param queryFrom beginning of the interval
     * @param queryTo end of the interval
     */
    public EnergyDataSet(Date queryFrom, Date queryTo) {
        this.queryFrom = queryFrom;
        this.queryTo = queryTo;
    }

    /**
     * Returns the date at beginning of the interval
     * @return start date
     */
    public Date getQueryFrom() {
        return queryFrom;
    }

    /**
     * Returns the date at end of the interval
     * @return end date
     */
    public Date getQueryTo() {
        return queryTo;
    }

    /**
     * Get first data element stored date.
     * @param allign : this flag suggests the use of the time-zone timespan
     * @return date of first element
     */
    public Date getDataFrom(boolean allign){
        if(hasData()){
            long timezonespan = 0;
            if(allign)
            {
                final TimeZone tzone = TimeZone.getDefault();
                timezonespan = tzone.getRawOffset();
            }
            // With allign, the zone's raw offset is added, ignoring daylight saving, matching the
            // shift used for day and month buckets. Returns null when there is no data.
            return new Date(rawDataItems[0].dateTimeLong+timezonespan);
        } else {
            return null;
        }
    }

    /** Get last data element stored date.
     * @param allign : this flag suggests the use of the time-zone timespan
     * @return date of last element
     */
    public Date getDataTo(boolean allign){
        if(hasData()){
            long timezonespan = 0;
            if(allign)
            {
                final TimeZone tzone = TimeZone.getDefault();
                timezonespan = tzone.getRawOffset();
            }
            // Same offset rule as getDataFrom. The last array element is taken as the latest
            // sample.
            return new Date(rawDataItems[rawDataItems.length-1].dateTimeLong+timezonespan);
        } else {
            return null;
        }
    }

    /**
     * Returns true if the dataset contains data to be analyzed.
     * @return true if the dataset contains data to be analyzed
     */
    public boolean hasData() {
        return (rawDataItems != null && rawDataItems.length > 0);
    }

    /**
     * Returns the number of days in the interval considered.
     * @return the number of days in the interval considered
     */
    public long getQueryIntervalLengthInDays() {
        // Whole days only: integer division drops the remainder, so a 36-hour interval gives 1.
        return ((queryTo.getTime() - queryFrom.getTime()) / ONE_DAY);
    }

    /**
     * Get the string representation of the interval considered.
     * @param locale of the client
     * @return a string representing the interval
     */
    public String getQueryDateRange(Locale locale) {
        String dateRange = "";
        try {
            // A one-day interval shows a single date, with the time of the last stored sample when
            // there is data. Any exception is swallowed and whatever was built so far is returned,
            // possibly the empty string.
            if ((int) DateUtiltities.getDateDifferenceDays(getQueryFrom(), queryTo) == 1) {
                SimpleDateFormat sdfHM = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm", locale);
                SimpleDateFormat sdfH = new SimpleDateFormat("EEEE dd MMMM yyyy", locale);
                dateRange = hasData() ? sdfHM.format(getDataTo(false)) : sdfH.format(queryTo);
            } else {
                SimpleDateFormat sdfy = new SimpleDateFormat("EEEE dd/MM/yyyy", locale);
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd/MM/yy", locale);
                SimpleDateFormat sdfHM = new SimpleDateFormat("EEEE dd/MM/yy HH:mm", locale);
                // Midnight today. An interval ending after it reaches into today, so its end is
                // shown with a time instead of a full date.
                Date today = DateUtiltities.getDateWithTime(new Date(),0,0,0,0);
                if(queryTo.after(today)){
                    dateRange = sdf.format(queryFrom) + "\n";
                    dateRange += hasData() ? sdfHM.format(getDataTo(false)) : sdfHM.format(queryTo);
                } else {
                    dateRange = sdfy.format(queryFrom) + "\n" + sdfy.format(queryTo);
                }
            }
        } catch (Exception ignored) {

        }
        return dateRange;
    }

    /**
     * Only fixed-length granularities have an interval. MONTH and any other value throw, so the
     * month path must not reach this.
     */
    private static long getInterval(DataGranularity granularity) throws Exception {
        switch (granularity) {
            case QUARTER_OF_HOUR:
                return 15 * ONE_MINUTE;
            case HOUR:
                return ONE_HOUR;
            case DAY:
                return ONE_DAY;
            default:
                throw new Exception("Bad data granularity.");
        }
    }

    /**
     * Exclusive lower bound of the bucket whose upper bound getIntervalHighterLimit returns; for
     * HOUR, 10:20 gives 10:00.
     */
    private static long getIntervalLowerLimit(RawDataItem from, DataGranularity granularity) throws Exception {
        return getIntervalHighterLimit(from, granularity) - getInterval(granularity);
    }

    /**
     * Rounds the timestamp up to the next interval boundary on the epoch grid; a timestamp already
     * on a boundary maps to itself. For HOUR, 10:20 gives 11:00 and 11:00 stays 11:00, so each
     * bucket covers (upper - interval, upper].
     */
    private static long getIntervalHighterLimit(RawDataItem rawDataItem, DataGranularity granularity) throws Exception {
        long interval = getInterval(granularity);
        long millis = rawDataItem.dateTimeLong;
        long aligned = (millis / interval) * interval;
        long rest = millis - aligned;
        if (rest != 0) {
            aligned += interval;
        }
        return aligned;
    }

    /**
     * Floors the timestamp to the start of its bucket. For fixed-length granularities this is
     * plain epoch arithmetic: with DAY, any time on a day maps to that day's 00:00 on the epoch
     * grid. MONTH uses a UTC Calendar to move to the first of the month at 00:00 instead.
     */
    private static long getSuperiorIntervalLowerLimit(long timestamp, DataGranularity granularity) throws Exception {
        long interval, qF;
        if (granularity == DataGranularity.MONTH){
            Date d = new Date(timestamp);
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); c.setTime(d);
            c.set(Calendar.DATE, 1); c.set(Calendar.HOUR_OF_DAY,0); c.set(Calendar.MINUTE,0);
            c.set(Calendar.SECOND,0); c.set(Calendar.MILLISECOND,0);
            Date r = c.getTime();
            interval = 1000;
            qF = r.getTime()/interval;
        }
        else {
            interval = getInterval(granularity);
            qF = timestamp/interval;
        }
        return qF * interval;
    }

    /**
     * For fixed-length granularities the upper limit is the lower limit plus one interval, and
     * callers use it as an exclusive bound. For MONTH the calendar moves to the first of the
     * following month and steps back 24 hours, landing on the month's last day.
     */
    private static long getSuperiorIntervalHighterLimit(long timestamp, DataGranularity granularity) throws Exception {
        if (granularity == DataGranularity.MONTH){
            Date d = new Date(timestamp);
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); c.setTime(d);
            c.set(Calendar.DATE, 1); c.set(Calendar.HOUR_OF_DAY,23); c.set(Calendar.MINUTE,59);
            c.set(Calendar.SECOND,59); c.set(Calendar.MILLISECOND,999);
            c.add(Calendar.MONTH,1); c.add(Calendar.HOUR,-24);
            return c.getTime().getTime();
        }
        else return getSuperiorIntervalLowerLimit(timestamp, granularity) + getInterval(granularity);

    }

    /**
     * Get elements of RawData Database
     * @return an array of RawDataItems
     */
    public RawDataItem[] getRawDataItems() {
        return rawDataItems;
    }

    /**
     * Update local Raw Data with data fetched from database.
     * @param rawDataItems new data from database.
     */
    public void setRawDataItems(RawDataItem[] rawDataItems, boolean isFullDayEnergy) {
        // Totals are recomputed as soon as the array is set. The array itself is kept by
        // reference.
        this.rawDataItems = rawDataItems;
        calculateEnergyData(isFullDayEnergy);
    }

    /**
     * Get produced energy.
     * @return produced energy
     */
    public float getProducedEnergy() {
        return producedEnergy;
    }

    /**
     *  Get withdrawn energy in tariff 1.
     * @return withdrawn energy in tariff 1
     */
    public float getWithdrawnEnergyF1() {
        return withdrawnEnergyF1;
    }

    /**
     * Get withdrawn energy in tariff 2.
     * @return withdrawn energy in tariff 2
     */
    public float getWithdrawnEnergyF2() {
        return withdrawnEnergyF2;
    }

    /**
     * Get withdrawn energy in tariff 3.
     * @return withdrawn energy in tariff 3
     */
    public float getWithdrawnEnergyF3() {
        return withdrawnEnergyF3;
    }

    /**
     * Get withdrawn energy in tariff 2 and tariff 3.
     * @return withdrawn energy in tariff 2 and tariff 3
     */
    public float getWithdrawnEnergyF23() {
        return withdrawnEnergyF2 + withdrawnEnergyF3;
    }

    /**
     * Get all withdrawn energy,in tariff 1 ,tariff 2 and tariff 3.
     * @return withdrawn energy in all tariffs
     */
    public float getWithdrawnEnergy() {
        return withdrawnEnergyF1 + withdrawnEnergyF2 + withdrawnEnergyF3;
    }

    /**
     * Get intaking energy.
     * @return intaking energy
     */
    public float getIntakedEnergy() {
        return intakedEnergy;
    }

    /**
     * Get consumed energy in tariff 1.
     * @return consumed energy in tariff 1
     */
    public float getConsumedEnergyF1() {
        return consumedEnergyF1;
    }

    /**
     * Get consumed energy in tariff 2.
     * @return consumed energy in tariff 2
     */
    public float getConsumedEnergyF2() {
        return consumedEnergyF2;
    }

    /**
     * Get consumed energy in tariff 3.
     * @return consumed energy in tariff 3.
     */
    public float getConsumedEnergyF3() {
        return consumedEnergyF3;
    }

    /**
     * Get consumed energy in tariff 2 and tariff3.
     * @return consumed energy in tariff 2 and tariff 3
     */
    public float getConsumedEnergyF23() {
        return consumedEnergyF2 + consumedEnergyF3;
    }

    /**
     * Get consumed energy in tariff 1, tariff 2 and tariff 3.
     * @return consumed energy in tariff 1, tariff 2 and tariff 3
     */
    public float getConsumedEnergy() {
        return consumedEnergyF1 + consumedEnergyF2 + consumedEnergyF3;
    }

    /**
     * Get self-consumed energy.
     * @return self-consumed energy
     */
    public float getSelfConsumedEnergy() {
        // Derived on each call: produced 10 and intaked 3 give 7.
        return producedEnergy - intakedEnergy;
    }

    /**
     * Get produced power peak.
     * @return produced power peak
     */
    public float getProducedPowerPeak() {
        return producedPowerPeak;
    }

    /**
     * Get PDC cooling energy.
     * @return PDC cooling energy
     */
    public float getPdcCooling() {
        return pdcCooling;
    }
    /**
     * Get PDC heating energy.
     * @return PDC heating energy
     */
    public float getPdcHeating() {
        return pdcHeating;
    }

    /**
     * Get consumed PDC energy.
     * @return PDC consumed energy
     */
    public float getPdcConsumed() {
        return pdcConsumed;
    }

    /**
     * Updates all the energy fields of this EnergyDataSet with values taken from raw data records.
     */
    private void calculateEnergyData(boolean isFullDayEnergy) {
        producedPowerPeak = 0;
        producedEnergy = withdrawnEnergyF1 = withdrawnEnergyF2 = withdrawnEnergyF3 = intakedEnergy = 0;
        consumedEnergyF1 = consumedEnergyF2 = consumedEnergyF3 = pdcCooling = pdcHeating = pdcConsumed = 0;
        try {
            // With full-day energy the last record's counters are taken as they stand. Otherwise
            // the energy for the range is last minus first: counters of 120.5 then 130.0 give 9.5.
            // A null or empty array throws here and the exception is swallowed, leaving all totals
            // and the peak at zero.
            if (isFullDayEnergy){
                producedEnergy = rawDataItems[rawDataItems.length - 1].producedEnergy;
                withdrawnEnergyF1 = rawDataItems[rawDataItems.length - 1].withdrawnEnergyF1;
                withdrawnEnergyF2 = rawDataItems[rawDataItems.length - 1].withdrawnEnergyF2;
                withdrawnEnergyF3 = rawDataItems[rawDataItems.length - 1].withdrawnEnergyF3;
                intakedEnergy = rawDataItems[rawDataItems.length - 1].intakenEnergy;
                consumedEnergyF1 = rawDataItems[rawDataItems.length - 1].consumedEnergyF1;
                consumedEnergyF2 = rawDataItems[rawDataItems.length - 1].consumedEnergyF2;
                consumedEnergyF3 = rawDataItems[rawDataItems.length - 1].consumedEnergyF3;
                pdcCooling = rawDataItems[rawDataItems.length - 1].consumedCoolEnergy;
                pdcHeating = rawDataItems[rawDataItems.length - 1].consumedHeatEnergy;
                pdcConsumed = rawDataItems[rawDataItems.length - 1].consumedPdcEnergy;
            }
            else {
                producedEnergy = rawDataItems[rawDataItems.length - 1].producedEnergy - rawDataItems[0].producedEnergy;
                withdrawnEnergyF1 = rawDataItems[rawDataItems.length - 1].withdrawnEnergyF1 - rawDataItems[0].withdrawnEnergyF1;
                withdrawnEnergyF2 = rawDataItems[rawDataItems.length - 1].withdrawnEnergyF2 - rawDataItems[0].withdrawnEnergyF2;
                withdrawnEnergyF3 = rawDataItems[rawDataItems.length - 1].withdrawnEnergyF3 - rawDataItems[0].withdrawnEnergyF3;
                intakedEnergy = rawDataItems[rawDataItems.length - 1].intakenEnergy - rawDataItems[0].intakenEnergy;
                consumedEnergyF1 = rawDataItems[rawDataItems.length - 1].consumedEnergyF1 - rawDataItems[0].consumedEnergyF1;
                consumedEnergyF2 = rawDataItems[rawDataItems.length - 1].consumedEnergyF2 - rawDataItems[0].consumedEnergyF2;
                consumedEnergyF3 = rawDataItems[rawDataItems.length - 1].consumedEnergyF3 - rawDataItems[0].consumedEnergyF3;
                pdcCooling = rawDataItems[rawDataItems.length - 1].consumedCoolEnergy - rawDataItems[0].consumedCoolEnergy;
                pdcHeating = rawDataItems[rawDataItems.length - 1].consumedHeatEnergy - rawDataItems[0].consumedHeatEnergy;
                pdcConsumed = rawDataItems[rawDataItems.length - 1].consumedPdcEnergy - rawDataItems[0].consumedPdcEnergy;
            }
            //calculate max
            for (RawDataItem rdi : rawDataItems) {
                producedPowerPeak = Math.max(producedPowerPeak, rdi.producedPower);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Get energy information as a sequence of EnergyDataItem objects storing the aggregation by QUARTER_OF_HOUR, the
     * minimum aggregation level.
     * @return The EnergyDataItem object array.
     * @throws Exception if something goes wrong
     */
    private EnergyDataItem[] getRawEnergyData() throws Exception {
        // One item per record, keyed by its own timestamp; records are not grouped, so each one is
        // treated as a quarter-hour bucket.
        EnergyDataItem[] energyDataItems;
        energyDataItems = new EnergyDataItem[rawDataItems.length];
        int count = 0;
        for (RawDataItem rawDataItem : rawDataItems) {
            energyDataItems[count] = new EnergyDataItem(rawDataItem.dateTimeLong);
            energyDataItems[count].aggregate(rawDataItem);
            count++;
        }
        return energyDataItems;
    }

    /**
     * Groups records, in array order, into hourly buckets labelled by their upper bound. Records
     * must be in ascending time order, because any record outside the current bucket closes it and
     * starts a new one. Any exception, including null or empty data, is swallowed and the buckets
     * built so far are returned.
     */
    private EnergyDataItem[] getAggregationByHour() throws Exception {

        long timeStart = new Date().getTime();
        DataGranularity granularity = DataGranularity.HOUR;

        ArrayList<EnergyDataItem> aggregation = new ArrayList<>();
        try {
            RawDataItem rawDataItem = rawDataItems[0];
            long hiLimit = getIntervalHighterLimit(rawDataItem, granularity);
            long limit = getIntervalLowerLimit(rawDataItem, granularity);
            EnergyDataItem energyDataItem = new EnergyDataItem(hiLimit);
            for (int i=0; i < rawDataItems.length;) {
                long time = rawDataItem.dateTimeLong;
                // On a miss i is not advanced, so the same record is tested again against the new
                // bucket built in the else branch.
                if (time > limit && time<=hiLimit) {
                    energyDataItem.aggregate(rawDataItem);
                    if ((++i) < rawDataItems.length)
                        rawDataItem = rawDataItems[i];
                    else
                        break;
                } else {
                    // sum energy variation
                    energyDataItem.finalize(null);
                    aggregation.add(energyDataItem);
                    // rawDataItems[i] is the record that missed the bucket, so the new bucket is
                    // built around it.
                    hiLimit = getIntervalHighterLimit(rawDataItems[i], granularity);
                    limit = getIntervalLowerLimit(rawDataItems[i], granularity);
                    energyDataItem = new EnergyDataItem(hiLimit) ;
                }
            }
            if (!energyDataItem.isEmpty()) {
                // we have one last energy data item to add
                energyDataItem.finalize(rawDataItem);
                aggregation.add(energyDataItem);
            }
        }   catch (Exception ignored) {}
        LogBridge.i(TAG, "getAggregation() elapsed time: " + (new Date().getTime() - timeStart) + " msec");
        return aggregation.toArray(new EnergyDataItem[] {});
    }

    /**
     * Day buckets run from one local midnight to the next. They are computed on timestamps shifted
     * by the zone's raw offset, which ignores daylight saving. With UTC+1, a record at 23:30 UTC
     * is 00:30 local and falls in the next day. Buckets are half-open [limit, hiLimit) and
     * labelled with the shifted lower bound, unlike the hourly ones.
     */
    private EnergyDataItem[] getAggregationByDay(TimeZone tzone) throws Exception {
        long timeStart = new Date().getTime();
        DataGranularity granularity = DataGranularity.DAY;

        ArrayList<EnergyDataItem> aggregation = new ArrayList<>();
        try {
            RawDataItem rawDataItem = rawDataItems[0];
            long limit = getSuperiorIntervalLowerLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
            long hiLimit = getSuperiorIntervalHighterLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
            EnergyDataItem energyDataItem = new EnergyDataItem(limit);
            for (int i=0; i < rawDataItems.length;) {
                long localTime = rawDataItem.dateTimeLong+tzone.getRawOffset();
                if (localTime >= limit && localTime < hiLimit) {
                    energyDataItem.aggregate(rawDataItem);
                    if ((++i) < rawDataItems.length)
                        rawDataItem = rawDataItems[i];
                    else
                        break;
                } else {
                    // sum energy variation
                    energyDataItem.finalize(null);
                    aggregation.add(energyDataItem);
                    limit = getSuperiorIntervalLowerLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
                    hiLimit = getSuperiorIntervalHighterLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
                    energyDataItem = new EnergyDataItem(limit) ;
                }
            }
            if (!energyDataItem.isEmpty()) {
                // we have one last energy data item to add
                energyDataItem.finalize(rawDataItem);
                aggregation.add(energyDataItem);
            }
        }
        catch(Exception e){
            // Unlike the hour and month variants, failures are printed here; the buckets built so
            // far are still returned.
            e.printStackTrace();
        }
        LogBridge.i(TAG, "getAggregation() elapsed time: " + (new Date().getTime() - timeStart) + " msec");
        return aggregation.toArray(new EnergyDataItem[] {});
    }

    /**
     * Same walk as the day variant, using calendar months as buckets; records must be in ascending
     * time order.
     */
    private EnergyDataItem[] getAggregationByMonth(TimeZone tzone) throws Exception {
        long timeStart = new Date().getTime();
        DataGranularity granularity = DataGranularity.MONTH;

        ArrayList<EnergyDataItem> aggregation = new ArrayList<>();
        try {
            RawDataItem rawDataItem = rawDataItems[0];
            long limit = getSuperiorIntervalLowerLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
            long hiLimit = getSuperiorIntervalHighterLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
            EnergyDataItem energyDataItem = new EnergyDataItem(limit);
            for (int i=0; i < rawDataItems.length;) {
                long localTime = rawDataItem.dateTimeLong+tzone.getRawOffset();
                if (localTime >= limit && localTime < hiLimit) {
                    energyDataItem.aggregate(rawDataItem);
                    if ((++i) < rawDataItems.length)
                        rawDataItem = rawDataItems[i];
                    else
                        break;
                } else {
                    // sum energy variation
                    energyDataItem.finalize(null);
                    aggregation.add(energyDataItem);
                    limit = getSuperiorIntervalLowerLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
                    hiLimit = getSuperiorIntervalHighterLimit(rawDataItem.dateTimeLong+tzone.getRawOffset(), granularity);
                    energyDataItem = new EnergyDataItem(limit) ;
                }
            }
            if (!energyDataItem.isEmpty()) {
                // we have one last energy data item to add
                energyDataItem.finalize(rawDataItem);
                aggregation.add(energyDataItem);
            }
        }
        catch(Exception ignored){}
        LogBridge.i(TAG, "getAggregation() elapsed time: " + (new Date().getTime() - timeStart) + " msec");
        return aggregation.toArray(new EnergyDataItem[] {});
    }

    /**
     * Get energy information as a sequence of EnergyDataItem objects storing the aggregation by the given granularity
     * level.
     * @return The EnergyDataItem object array.
     * @throws Exception if something goes wrong
     */
    public EnergyDataItem[] getAggregation(DataGranularity dataGranularity) throws Exception {
        // Quarter-hour data is returned without grouping. This path throws on null data, while the
        // other granularities return an empty array. An unknown granularity returns null.
        if (dataGranularity == DataGranularity.QUARTER_OF_HOUR) {
            return getRawEnergyData();
        }
        if (dataGranularity == DataGranularity.HOUR) {
            return getAggregationByHour();
        }
        if (dataGranularity == DataGranularity.DAY) {
            TimeZone tzone = TimeZone.getDefault();
            return getAggregationByDay(tzone);
        }
        if (dataGranularity == DataGranularity.MONTH) {
            TimeZone tzone = TimeZone.getDefault();
            return getAggregationByMonth(tzone);
        }
        return null;
    }

    public String getDateInterval() {
        return "";
    }

}
