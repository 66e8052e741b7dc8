package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.widget.charting.PieChartItem;

/**
 * Pie of produced energy split into self-consumed and intaken energy, with the produced total as
 * title.
 */
public class PieProducedEnergyPanelManager extends PiePanelManagerBase
{
	public PieProducedEnergyPanelManager(Activity activity)
	{
		super(activity);
		pie = activity.findViewById(R.id.pieChartProducedEnergy);
		textViewTitleTotal = (TextView)activity.findViewById(R.id.textViewPieProducedEnergyTotal);
	}

	@Override
	protected void updatePie(EnergyDataSet data, DataGranularity granularity)
	{
		synchronized (lockObject)
		{
			try
			{
				// Null data throws inside the try; the trace is printed and the pie keeps its
				// previous content. The two slices add up to the produced energy.
				float totalProduced = data.getProducedEnergy();
				float selfConsumed = data.getSelfConsumedEnergy();
				float intaken = data.getIntakedEnergy();

				textViewTitleTotal.setText(textTotal + " " + String.format("%.2f", totalProduced) + " kWh");

				PieChartItem items[] = new PieChartItem[2];

				String title = (String) activity.getText(R.string.activity_analysis_energy_pie_selfconsumed) +
						"\n" + String.format("%.1f", selfConsumed) +
						" kWh (" + String.format("%.0f", totalProduced != 0 ? (selfConsumed/totalProduced)*100 : 0f) + "%)";
				items[0] = new PieChartItem(selfConsumed, title, activity.getResources().getColor(R.color.pie_series_selfgenerated));

				title = (String) activity.getText(R.string.activity_analysis_energy_pie_intaked) +
						"\n" + String.format("%.1f", intaken) +
						" kWh (" + String.format("%.0f", totalProduced != 0 ? (intaken/totalProduced)*100 : 0f) + "%)";
				items[1] = new PieChartItem(intaken, title, activity.getResources().getColor(R.color.pie_series_produced));

				pie.setData(items);
				pie.updatePie();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
