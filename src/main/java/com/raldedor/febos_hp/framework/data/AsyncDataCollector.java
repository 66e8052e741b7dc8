/*
 * Loads raw data items for a date range on a background thread, builds an EnergyDataSet from them
 * and hands it to the registered listener. Each collectDataAsync call starts a new thread; the
 * shared lock serializes the database read and dataset build across concurrent collections, while
 * the listener is called outside the lock.
 */
package com.raldedor.febos_hp.framework.data;

public class AsyncDataCollector {
    private Thread collectDataItems;
    private Object lock = new Object();

    private OnNewDataAvailableListener onNewDataAvailableListener;

    {
        onNewDataAvailableListener = null;
    }

    private void onNewDataAvailable(EnergyDataSet ds) {
        if (onNewDataAvailableListener != null) {
            onNewDataAvailableListener.onNewDataAvailable(ds);
        }
    }

    public void setOnNewDataAvailableListener(OnNewDataAvailableListener listener) {
        onNewDataAvailableListener = listener;
    }

    public void collectDataAsync(DateFilter filter, IDataBase db) {
        collectDataItems = new Thread(null, new DataCollectorRunnable(filter, db), "DataCollectorRunnable");
        collectDataItems.start();
    }

    private class DataCollectorRunnable implements Runnable {
        private EnergyDataSet energyDataset;
        private boolean aggregateEnergyFromZero = false;
        private IDataBase database;

        public DataCollectorRunnable(DateFilter filter, IDataBase db) {
            this.energyDataset = new EnergyDataSet(filter.getFrom(), filter.getTo());
            // Only the DFALL filter type makes the dataset aggregate energy from zero.
            this.aggregateEnergyFromZero = (filter.getType() == DateFilter.DFALL);
            this.database = db;
        }

        @Override
        public void run() {
            synchronized (lock) {
                energyDataset.setRawDataItems(database.getRawDataItemsForEnergyDataSet(energyDataset.getQueryFrom(), energyDataset.getQueryTo()), aggregateEnergyFromZero);
            }
            // The listener runs on the collector thread, not the caller's; if none is set, the
            // result is dropped.
            onNewDataAvailable(energyDataset);
        }
    }
}
