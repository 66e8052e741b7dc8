/*
 * Base for the analysis panels: it holds the owning Activity and a per-instance lock that
 * subclasses synchronize on, so updates to one panel run one at a time.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;

import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;

public abstract class PanelManager {
	protected Activity activity;
	
	protected Object lockObject = new Object();

	public PanelManager(Activity activity)
	{
		this.activity = activity;
	}
	
	public abstract void update(EnergyDataSet data, DataGranularity granularity);
	
	public abstract void reset();
	
	public abstract void displayProgress(float progress);
}
