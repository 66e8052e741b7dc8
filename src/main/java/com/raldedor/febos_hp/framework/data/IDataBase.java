package com.raldedor.febos_hp.framework.data;

import java.util.Date;
import java.util.HashSet;

/**
 * Interface for custom database that stores all data read from the field.
 *
 */
public interface IDataBase {

    /**
     * Save the given raw data items into the database.
     * @param rawDataItems the data to be saved
     * @return how many new records have been inserted into the database
     */
    long saveRawDataItems(RawDataItem[] rawDataItems);

    /**
     * Gets the dates of the raw data items stored within the given range.
     * @param fromDate the date from which to take data
     * @param toDate the date to take data up to
     * @return the set of stored dates
     */
    HashSet<Long> getStoredDates(long fromDate, long toDate);

    /**
     * Consolidate the raw data items contained in the database, updating their status according to the given values.
     * @param records the updated raw data items
     */
    void consolidateRawDataItems(RawDataItem[] records);

    /**
     * Gets all the raw data items stored into an {@link EnergyDataSet} object, within the given time frame.
     * @param from starting date of the time frame
     * @param to ending date of the time frame
     * @return the raw data items stored into an {@link EnergyDataSet} object, within the given time frame.
     */
    RawDataItem[] getRawDataItemsForEnergyDataSet(Date from, Date to);

}
