/*
 * A collector that hands out the DataSet it has gathered.
 */
package com.raldedor.febos_hp.framework.datacollector;

import com.raldedor.febos_hp.framework.data.DataSet;

public interface IDataSetCollector {
	public DataSet getDataSet();
}
