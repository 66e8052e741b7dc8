/*
 * Draws the consumed-energy pie. updatePie picks the tariff analysis for the configured country,
 * runs it over the data set's raw items and splits total consumption into withdrawn and
 * self-consumed slices. The Italian tariff gets two withdrawal bands plus self-consumption. The UK
 * tariff gets peak and off-peak bands when both are present, or one withdrawal slice otherwise.
 * The flat tariff gets one withdrawal slice. Each label holds the slice's energy to one decimal
 * and its rounded share of the total, while reset and progress come from PiePanelManagerBase.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.data.economy.flat.FlatAnalysisManager;
import com.raldedor.febos_hp.data.economy.it.RaldedorProperty;
import com.raldedor.febos_hp.data.economy.it.ItalyAnalysisManager;
import com.raldedor.febos_hp.data.economy.uk.Economy7Property;
import com.raldedor.febos_hp.data.economy.uk.UKAnalysisManager;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;
import com.raldedor.febos_hp.framework.widget.charting.PieChart;
import com.raldedor.febos_hp.framework.widget.charting.PieChartItem;

public class PieConsumedEnergyPanelManager extends PiePanelManagerBase {

	public PieConsumedEnergyPanelManager(Activity activity)
	{
		super(activity);
		// The subclass must set pie and textViewTitleTotal here, since the base reset and
		// displayProgress use them.
		pie = activity.findViewById(R.id.pieChartConsumedEnergy);
		textViewTitleTotal = (TextView)activity.findViewById(R.id.textViewPieConsumedEnergyTotal);
	}

	@Override
	protected void updatePie(EnergyDataSet data, DataGranularity granularity)
	{
		synchronized (lockObject)
		{

			// support for uk energy!

			IAnalysisManager manager = null;

			try {

				// Null data does nothing, so the chart and the total text keep their previous
				// content.
				if (data != null)
				{
					Elios4youConfiguration configuration = (Elios4youConfiguration)DeviceManager.getConfigurableDevice().getConfiguration();

					int country = configuration.getCountry();

					// 0 = Italy, 1 = UK, 3 = flat tariff
					switch (country)
					{
						case 0:
							manager = new ItalyAnalysisManager();
							break;
						case 1:
							manager  = new UKAnalysisManager();
							break;
						case 3:
							manager  = new FlatAnalysisManager();
							break;
					}

					// An unmatched country leaves manager null, so this call throws and the catch
					// prints the stack trace, leaving the chart untouched.
					manager.load(configuration);
					manager.setRawDataItems(data.getRawDataItems());
					manager.calculate();

					// The cast expects a Float value; any other type throws ClassCastException,
					// which is caught below, so the pie keeps its old data.
					float totalConsumedEnergy = (Float) manager.getProperty(GenericProperty.CONSUMED_ENERGY).getValue();
					textViewTitleTotal.setText(textTotal + " " + String.format("%.2f", totalConsumedEnergy) + " kWh");


					PieChartItem items[] = null;
					// The UK and flat branches use this property value as it is, while the Italian
					// branch replaces it.
					float totalSelfConsumedEnergy = (Float)manager.getProperty(GenericProperty.SELF_CONSUMED_ENERGY).getValue();

					// Percentages divide by the total consumed energy. When that total is zero
					// they divide by 1, so they print as 0% rather than NaN or Infinity.
					float percentageBase = totalConsumedEnergy == 0 ? 1 : totalConsumedEnergy;
					// For the Italian tariff, self-consumption is derived as the rest of the
					// total, so the three slices add up to the consumed energy. Example: a total
					// of 10 with F1 at 3 and F23 at 2 gives self-consumed 5 and labels of 30%, 20%
					// and 50%.
					if (country == 0)
					{
						float f1_energy = (Float) manager.getProperty(RaldedorProperty.WITHDRAWN_F1_ENERGY).getValue();
						float f23_energy = (Float)manager.getProperty(RaldedorProperty.WITHDRAWN_F23_ENERGY).getValue();

						items = new PieChartItem[3];

						// Percentages use %.0f, so shares are rounded to whole numbers and may not
						// add up to exactly 100.
						String title = (String) activity.getText(R.string.activity_analysis_energy_pie_withdraw_f1) +
								"\n" + String.format("%.1f", f1_energy) +
								" kWh (" + String.format("%.0f", (f1_energy/percentageBase)*100) + "%)";
						int color = activity.getResources().getColor(R.color.pie_series_withdrawn_f1);
						PieChartItem item = new PieChartItem(f1_energy, title, color);
						items[0] = item;

						title = (String) activity.getText(R.string.activity_analysis_energy_pie_withdraw_f23) +
								"\n" + String.format("%.1f", f23_energy) +
								" kWh (" + String.format("%.0f", (f23_energy/percentageBase)*100) + "%)";
						color = activity.getResources().getColor(R.color.pie_series_withdrawn_f23);
						item = new PieChartItem(f23_energy, title, color);
						items[1] = item;

						totalSelfConsumedEnergy = totalConsumedEnergy - f1_energy - f23_energy;
						title = (String) activity.getText(R.string.activity_analysis_energy_pie_selfconsumed) +
								"\n" + String.format("%.1f", totalSelfConsumedEnergy) +
								" kWh (" + String.format("%.0f", (totalSelfConsumedEnergy/percentageBase)*100) + "%)";
						color = activity.getResources().getColor(R.color.pie_series_produced);
						item = new PieChartItem(totalSelfConsumedEnergy, title, color);
						items[2] = item;
					}

					if (country == 1)
					{
						// Three slices need both the peak and the off-peak property; contains
						// guards getProperty, so a tariff without bands falls back to a single
						// withdrawal slice.
						if (manager.contains(Economy7Property.WITHDRAWN_PEAK_ENERGY) &&
								manager.contains(Economy7Property.WITHDRAWN_OFF_PEAK_ENERGY))
						{
							float peak_energy = (Float)manager.getProperty(Economy7Property.WITHDRAWN_PEAK_ENERGY).getValue();
							float offpeak_energy = (Float)manager.getProperty(Economy7Property.WITHDRAWN_OFF_PEAK_ENERGY).getValue();

							items = new PieChartItem[3];

							String title = (String) activity.getText(R.string.activity_analysis_energy_table_panel_uk_withdrawal_peak) +
									"\n" + String.format("%.1f", peak_energy) +
									" kWh (" + String.format("%.0f", (peak_energy/percentageBase)*100) + "%)";
							int color = activity.getResources().getColor(R.color.pie_series_withdrawn_f1);
							PieChartItem item = new PieChartItem(peak_energy, title, color);
							items[0] = item;

							title = (String) activity.getText(R.string.activity_analysis_energy_table_panel_uk_withdrawal_off_peak) +
									"\n" + String.format("%.1f", offpeak_energy) +
									" kWh (" + String.format("%.0f", (offpeak_energy/percentageBase)*100) + "%)";
							color = activity.getResources().getColor(R.color.pie_series_withdrawn_f23);
							item = new PieChartItem(offpeak_energy, title, color);
							items[1] = item;

							// Here the self-consumed slice uses the analysis property directly,
							// unlike the Italian branch.
							title = (String) activity.getText(R.string.activity_analysis_energy_pie_selfconsumed) +
									"\n" + String.format("%.1f", totalSelfConsumedEnergy) +
									" kWh (" + String.format("%.0f", (totalSelfConsumedEnergy/percentageBase)*100) + "%)";
							color = activity.getResources().getColor(R.color.pie_series_produced);
							item = new PieChartItem(totalSelfConsumedEnergy, title, color);
							items[2] = item;
						}
						else
						{
							// Two slices: all withdrawal in one and self-consumption in the other.
							items = new PieChartItem[2];
							float withdrawValue = (float)manager.getProperty(GenericProperty.WITHDRAWN_ENERGY).getValue();

							String title = (String) activity.getText(R.string.activity_analysis_energy_table_panel_uk_withdrawal) +
									"\n" + String.format("%.1f", withdrawValue) +
									" kWh (" + String.format("%.0f", (withdrawValue/percentageBase)*100) + "%)";
							int color = activity.getResources().getColor(R.color.pie_series_withdrawn_f23);
							PieChartItem item = new PieChartItem(withdrawValue, title, color);
							items[0] = item;

							title = (String) activity.getText(R.string.activity_analysis_energy_pie_selfconsumed) +
									"\n" + String.format("%.1f", totalSelfConsumedEnergy) +
									" kWh (" + String.format("%.0f", (totalSelfConsumedEnergy/percentageBase)*100) + "%)";
							color = activity.getResources().getColor(R.color.pie_series_produced);
							item = new PieChartItem(totalSelfConsumedEnergy, title, color);
							items[1] = item;

						}

					}

					// The flat tariff shows two slices and colours self-consumption with the
					// self-generated series colour rather than the produced one.
					if (country == 3)
					{
						items = new PieChartItem[2];
						float withdrawValue = (float)manager.getProperty(GenericProperty.WITHDRAWN_ENERGY).getValue();

						String title = (String) activity.getText(R.string.activity_analysis_energy_table_panel_withdrawn) +
								"\n" + String.format("%.1f", withdrawValue) +
								" kWh (" + String.format("%.0f", (withdrawValue/percentageBase)*100) + "%)";
						int color = activity.getResources().getColor(R.color.pie_series_withdrawn_f23);
						PieChartItem item = new PieChartItem(withdrawValue, title, color);
						items[0] = item;

						title = (String) activity.getText(R.string.activity_analysis_energy_pie_selfconsumed) +
								"\n" + String.format("%.1f", totalSelfConsumedEnergy) +
								" kWh (" + String.format("%.0f", (totalSelfConsumedEnergy/percentageBase)*100) + "%)";
						color = activity.getResources().getColor(R.color.pie_series_selfgenerated);
						item = new PieChartItem(totalSelfConsumedEnergy, title, color);
						items[1] = item;
					}

					// items is set whenever execution gets here, because the branches cover the
					// same three countries as the switch, and any other country has already failed
					// at load.
					pie.setData(items);
					pie.updatePie();
				} 
			}
			catch (Exception ex)
			{
				// Any failure is only printed. If it happens after the total was written, the
				// header already shows the new total while the pie keeps its old slices.
				ex.printStackTrace();
			}
		}
	}
}
