package com.raldedor.febos_hp.framework.data;

/**
 * Implemented by the component that refreshes the shared data set from the database.
 */
public interface IGlobalDataSetUpdater {

    /**
     * Forces reading data from database and updating global data set
     */
    void updateGlobalDataSet();
}
