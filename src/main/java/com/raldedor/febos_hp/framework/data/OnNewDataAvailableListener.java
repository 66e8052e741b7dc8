package com.raldedor.febos_hp.framework.data;

/**
 * Interface that must be implemented by objects interested in notification on new data availability.
 *
 */
public interface OnNewDataAvailableListener {
    /**
     * Called when a new energy dataset is available
     * @param newEnergyDataSet the new energy dataset
     */
    void onNewDataAvailable(EnergyDataSet newEnergyDataSet);
}
