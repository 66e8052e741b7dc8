/*
 * Shared base for pie panels: it loads the localised total label once and routes update to the
 * subclass's updatePie, reset to clearing the chart, and progress to the chart widget. Subclasses
 * must assign pie and textViewTitleTotal in their constructors before any of these run.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.widget.charting.PieChart;
import com.raldedor.febos_hp.widgets.datefilterbar.DateFilterBar;

public abstract class PiePanelManagerBase extends PanelManager
{
	protected DateFilterBar dateFilterBar;
	protected PieChart pie;
	protected TextView textViewTitleTotal;
	protected String textTotal;

	public PiePanelManagerBase(Activity activity)
	{
		super(activity);
		textTotal = (String)activity.getText(R.string.activity_analysis_text_total);
	}

	public void reset()
	{
		pie.setData(null);
		try {
			// The total shows this placeholder until the next update supplies a number.
			textViewTitleTotal.setText("-- kWh");
			pie.updatePie();
		}
		catch (Exception exception)
		{
			//do nothing
		}
	}

	public void update(EnergyDataSet data, DataGranularity granularity)
	{
		updatePie(data, granularity);
	}
	
	
	public void displayProgress(float progress)
	{
		pie.displayProgress(progress);
	}


	protected abstract void updatePie(EnergyDataSet data, DataGranularity granularity);


}
