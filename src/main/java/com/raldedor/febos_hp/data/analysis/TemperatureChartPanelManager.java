package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.graphics.PointF;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataItem;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.widget.charting.LineChart;
import com.raldedor.febos_hp.framework.widget.charting.LineSeries;
import com.raldedor.febos_hp.widgets.legends.OnSeriesVisibilityChangedListener;
import com.raldedor.febos_hp.widgets.legends.TemperatureLegend;

import java.util.Calendar;
import java.util.Date;

/**
 * Line chart of external, internal and sanitary water temperature and of dwp, in °C. Legend index
 * 0 to 3 (TemperatureLegend constants) maps to them in that order.
 */
public class TemperatureChartPanelManager extends ChartPanelManager {
	public boolean preventLabelOverlay = true;

	private LineChart chart;
	private TemperatureLegend legend;
	private LineSeries lsExternal, lsInternal, lsSanitaries, lsDwp;

	public TemperatureChartPanelManager(Activity activity) {
		super(activity);

		chart = (LineChart) activity.findViewById(R.id.lineChartTemperature);
		legend = (TemperatureLegend) activity.findViewById(R.id.legendChartTemperature);

		// set default view
		legend.setSeriesVisible(TemperatureLegend.EXTERNAL_TEMPERATURE, true);
		legend.setSeriesVisible(TemperatureLegend.INTERNAL_TEMPERATURE, true);
		legend.setSeriesVisible(TemperatureLegend.SANITARIES_TEMPERATURE, true);
		legend.setSeriesVisible(TemperatureLegend.DWP, true);
		legend.setOnSeriesVisibilityChangedListener(new OnSeriesVisibilityChangedListener() {
			@Override
			public void onSeriesVisibilityChanged(boolean[] series) {
				lsExternal.setVisible(series[TemperatureLegend.EXTERNAL_TEMPERATURE]);
				lsInternal.setVisible(series[TemperatureLegend.INTERNAL_TEMPERATURE]);
				lsSanitaries.setVisible(series[TemperatureLegend.SANITARIES_TEMPERATURE]);
				lsDwp.setVisible(series[TemperatureLegend.DWP]);

				chart.updateChartSeries();
			}
		});

		// Colours of the legend swatches: produced, withdrawn, consumed, intaken.
		lsExternal = new LineSeries(activity.getResources().getColor(R.color.chart_series_produced), 3, "external");
		lsInternal = new LineSeries(activity.getResources().getColor(R.color.chart_series_withdrawn), 3, "internal");
		lsSanitaries = new LineSeries(activity.getResources().getColor(R.color.chart_series_consumed), 3, "sanitaries");
		lsDwp = new LineSeries(activity.getResources().getColor(R.color.chart_series_intaked), 3, "dwp");

		chart.addSeries(lsExternal);
		chart.addSeries(lsInternal);
		chart.addSeries(lsSanitaries);
		chart.addSeries(lsDwp);
		chart.getUnit().setUnitText("°C");
	}

	@Override
	public void update(final EnergyDataSet measurements,
						DataGranularity dataGranularity) {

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

		// A one-day query draws the axis at quarter-hour steps with 4 grid units, like the power
		// charts.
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

	@Override
	public void reset() {
		chart.reset();
	}

	@Override
	public void displayProgress(float value) {
		chart.updateProgress(value);
	}

	@Override
	protected void setupSeries(EnergyDataItem[] measurements) {
		// Both limits start at 0, so the axis always shows 0 and goes below it for frost.
		float observedMax = 0, observedMin = 0;

		chart.clearAllSeries();

		for (int i = 0; i < measurements.length; i++) {
			final long x = measurements[i].dateTimeLong;

			observedMax = Math.max(Math.max(Math.max(Math.max(observedMax, measurements[i].externalTemperature),
					measurements[i].internalTemperature), measurements[i].sanitariesTemperature), measurements[i].dwp);
			observedMin = Math.min(Math.min(Math.min(Math.min(observedMin, measurements[i].externalTemperature),
					measurements[i].internalTemperature), measurements[i].sanitariesTemperature), measurements[i].dwp);

			lsExternal.getPoints().add(new PointF(x, measurements[i].externalTemperature));
			lsInternal.getPoints().add(new PointF(x, measurements[i].internalTemperature));
			lsSanitaries.getPoints().add(new PointF(x, measurements[i].sanitariesTemperature));
			lsDwp.getPoints().add(new PointF(x, measurements[i].dwp));
		}

		// Rounded outward to whole degrees; with nothing above zero the top is 10 °C.
		observedMax = (float) Math.ceil(observedMax);
		chart.getYAxis().setValueMax(observedMax == 0 ? 10 : observedMax);
		chart.getYAxis().setValueMin((float) Math.floor(observedMin));
		chart.getYAxis().setScaleLabelsAuto(true);
	}
}
