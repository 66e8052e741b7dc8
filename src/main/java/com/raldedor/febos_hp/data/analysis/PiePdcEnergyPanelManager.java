/*
 * Draws the Pdc energy pie from three totals read straight from the data set (cooling, heating and
 * consumed), each as a slice labelled with its energy and rounded share. No analysis manager is
 * involved, and the total header is hidden at construction even though updatePie still writes to
 * it.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.widget.charting.PieChart;
import com.raldedor.febos_hp.framework.widget.charting.PieChartItem;

public class PiePdcEnergyPanelManager extends PiePanelManagerBase
{
	public PiePdcEnergyPanelManager(Activity activity)
	{
		super(activity);
		pie = activity.findViewById(R.id.pieChartPdcEnergy);
		textViewTitleTotal = activity.findViewById(R.id.textViewPiePdcEnergyTotal);
		
		//hide the title
		textViewTitleTotal.setVisibility(View.INVISIBLE); 
	}

	@Override
	protected void updatePie(EnergyDataSet data, DataGranularity granularity)
	{
		synchronized (lockObject)
		{
			try
			{
				// The slice count is fixed at three, one per data set total, in the order cooling,
				// heating, consumed.
				int arraySize = 3;
				PieChartItem items [] = new PieChartItem[arraySize];
				// Null data throws here and the catch only prints it, so the chart keeps its
				// previous slices.
				float totalCooling = data.getPdcCooling();
				float totalHeating = data.getPdcHeating();
				float totalConsumed = data.getPdcConsumed();
				// Percentages are shares of this sum. Example: cooling 2, heating 6, consumed 2
				// gives total 10 and 20%, 60%, 20%. With all three at zero the labels show 0%.
				float total = totalCooling + totalHeating + totalConsumed;

				textViewTitleTotal.setText(textTotal + " " + String.format("%.2f", total) + " kWh");
				// The header is written before this check, so it shows the real 0.00 total; only
				// the divisor becomes 1, which makes each label read 0%.
				if (total == 0) total = 1;

				String title = (String) activity.getText(R.string.activity_analysis_energy_pie_pdc_cooling) +
						"\n" + String.format("%.1f", totalCooling) +
						" kWh (" + String.format("%.0f", (totalCooling/total)*100) + "%)";
				// The slices reuse the withdrawal and produced series colours of the
				// consumed-energy pie.
				int color = activity.getResources().getColor(R.color.pie_series_withdrawn_f1);
				PieChartItem item = new PieChartItem(totalCooling, title, color);
				items[0] = item;

				title = (String) activity.getText(R.string.activity_analysis_energy_pie_pdc_heating) +
						"\n" + String.format("%.1f", totalHeating) +
						" kWh (" + String.format("%.0f", (totalHeating/total)*100) + "%)";
				color = activity.getResources().getColor(R.color.pie_series_withdrawn_f23);
				item = new PieChartItem(totalHeating, title, color);
				items[1] = item;

				title = (String) activity.getText(R.string.activity_analysis_energy_pie_pdc_consumed) +
						"\n" + String.format("%.1f", totalConsumed) +
						" kWh (" + String.format("%.0f", (totalConsumed/total)*100) + "%)";
				color = activity.getResources().getColor(R.color.pie_series_produced);
				item = new PieChartItem(totalConsumed, title, color);
				items[2] = item;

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
