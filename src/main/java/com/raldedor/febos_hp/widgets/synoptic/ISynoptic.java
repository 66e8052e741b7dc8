/*
 * Contract for a synoptic view that holds a DataSet, updates elements found by name and forwards
 * their actions.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import com.raldedor.febos_hp.framework.data.DataSet;

public interface ISynoptic {

    void setOnElementClickListener(OnElementActionListener listener);

    DataSet getDataSet();

    void setDataSet(DataSet dataSet);

    SynopticElement getItem(String name);

    void update(DataSet dataSet);
}
