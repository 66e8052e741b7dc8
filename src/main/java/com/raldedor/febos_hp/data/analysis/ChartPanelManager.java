package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;

import com.raldedor.febos_hp.framework.data.EnergyDataItem;

/**
 * Panel manager of a chart: update fills the chart's series from the aggregated items through
 * setupSeries.
 */
public abstract class ChartPanelManager extends PanelManager
{
	public ChartPanelManager(Activity activity)
	{
		super(activity);
	}

	protected abstract void setupSeries(EnergyDataItem[] measurements);
}
