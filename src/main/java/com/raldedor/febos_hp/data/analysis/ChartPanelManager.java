package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;

import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataItem;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.widget.charting.LineChart;

import java.util.Calendar;
import java.util.Date;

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

	/**
	 * Updates a line chart as the power charts do: the axis follows the period and the
	 * granularity, then setupSeries fills the series. More than 31 days are not drawn.
	 */
	protected void updateLineChart(LineChart chart, EnergyDataSet measurements,
						DataGranularity dataGranularity, boolean preventLabelOverlay) {
		if (!measurements.hasData()) {
			chart.setCurrentText(chart.getTextNoData());
			chart.updateChart();
			return;

		} else if (measurements.getQueryIntervalLengthInDays() > 31) {
			chart.setCurrentText(chart.getTextIntervalTooLong());
			chart.updateChart();
			return;
		}

		int daysDistance = (int) DateUtiltities.getDateDifferenceDays(measurements.getQueryFrom(), measurements.getQueryTo());

		chart.getXAxis().labelDisplacement = 0;
		chart.getXAxis().dataGranularity = dataGranularity;
		chart.getXAxis().labelsSizeScale = 1.0f;
		chart.getXAxis().preventLabelOverlay = preventLabelOverlay;

		// A one-day query draws the axis at quarter-hour steps with 4 grid units.
		if (daysDistance==1) {
			chart.getXAxis().labelTimeFormat = "H:mm";
			chart.getXAxis().dataGranularity = DataGranularity.QUARTER_OF_HOUR;
			chart.getVerticalGrid().drawUnitCount = 4;

		} else {
			chart.getXAxis().labelTimeFormat = "dd/MM";

			switch (dataGranularity) {
				case QUARTER_OF_HOUR : chart.getVerticalGrid().drawUnitCount = 24*4; break;
				case HOUR : chart.getVerticalGrid().drawUnitCount = 24; break;
				case DAY : chart.getVerticalGrid().drawUnitCount = 1; break;
				case MONTH :
					chart.getXAxis().labelTimeFormat = "MMM";
					chart.getXAxis().labelsSizeScale = 0.8f;
					chart.getVerticalGrid().drawUnitCount = 1;
					break;
				default: break;
			}
		}

		try {
			EnergyDataItem[] aggregation = measurements.getAggregation(dataGranularity);

			if (aggregation == null || aggregation.length == 0) {
				chart.setCurrentText(chart.getTextNoData());
				chart.updateChart();
				return;
			}

			chart.getXAxis().setValueMin(measurements.getQueryFrom().getTime());
			chart.getXAxis().setValueMax(measurements.getQueryTo().getTime());

			// In month view both ends snap to the 1st of their month.
			if (dataGranularity == DataGranularity.MONTH) {
				Calendar cal = Calendar.getInstance();

				cal.setTime(new Date(measurements.getQueryTo().getTime()));
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				chart.getXAxis().setValueMax(cal.getTime().getTime());

				cal.setTime(new Date(measurements.getQueryFrom().getTime()));
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				chart.getXAxis().setValueMin(cal.getTime().getTime());
			}

			setupSeries(aggregation);

			chart.updateChart();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
