/*
 * Contract for a tariff-specific energy analysis. The panels here call load, then setRawDataItems,
 * then calculate, and only afterwards read results through getProperty, contains or
 * getListViewItems.
 */
package com.raldedor.febos_hp.data.analysis;

import android.content.Context;

import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;

import java.util.HashMap;
import java.util.List;

public interface IAnalysisManager 
{
	void load(Elios4youConfiguration configuration);
	
	void calculate() throws Exception;
	
	Property getProperty(PropertyType type);
	
	boolean contains(PropertyType type);
	
	RawDataItem[] getRawDataItems();

	void setRawDataItems(RawDataItem[] dataItems);
	
	List<HashMap<String, Object>> getListViewItems(Context context);
}
