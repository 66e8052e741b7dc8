/*
 * Drives a bar chart of heat pump energy. The constructor binds the chart and legend views,
 * creates four bar series and ties the legend toggles to series visibility. update chooses the
 * label format, the expected bar count and the aggregation granularity from the queried day span,
 * then sets the X range. It passes the aggregated items to setupSeries, which rebuilds each
 * series' points and the Y range before the chart is redrawn. When there is no data, or the
 * aggregation is empty, the chart's no-data text is shown instead.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.graphics.PointF;
import android.text.format.DateUtils;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataItem;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.widget.charting.BarChart;
import com.raldedor.febos_hp.framework.widget.charting.BarSeries;
import com.raldedor.febos_hp.widgets.legends.OnSeriesVisibilityChangedListener;
import com.raldedor.febos_hp.widgets.legends.PdcEnergyLegend;

import java.util.Calendar;
import java.util.Date;

public class ChartPdcEnergyPanelManager extends ChartPanelManager {
	/**
	 * Copied onto the X axis on every update call, so a change takes effect only on the next
	 * update.
	 */
	public boolean preventLabelOverlay = true;

	private BarChart chart;
	private PdcEnergyLegend legend;
	private BarSeries lsHeat, lsCool, lsPdc, lsCopEer;

	public ChartPdcEnergyPanelManager(Activity activity) {
		super(activity);

		chart = (BarChart) activity.findViewById(R.id.barChartPdcEnergy);
		legend = (PdcEnergyLegend) activity.findViewById(R.id.legendChartPdcEnergy);
		chart.getUnit().setUnitText("kWh");

		// set default view
		legend.setSeriesVisible(0, true);
		legend.setSeriesVisible(1, true);
		legend.setSeriesVisible(2, true);
		legend.setSeriesVisible(3, true);
		// Legend indices 0 to 3 map to the cool, heat, pdc and COP/EER series in that order. The
		// callback reads series fields that are assigned only further down, so it relies on the
		// legend not calling back before the constructor ends.
		legend.setOnSeriesVisibilityChangedListener(new OnSeriesVisibilityChangedListener() {
			@Override
			public void onSeriesVisibilityChanged(boolean[] series) {
				lsCool.setVisible(series[0]);
				lsHeat.setVisible(series[1]);
				lsPdc.setVisible(series[2]);
				lsCopEer.setVisible(series[3]);

				chart.updateChartSeries();
			}
		});

		lsCool = new BarSeries(activity.getResources().getColor(R.color.chart_series_produced));
		lsHeat = new BarSeries(activity.getResources().getColor(R.color.chart_series_withdrawn));
		lsPdc = new BarSeries(activity.getResources().getColor(R.color.chart_series_consumed));
		lsCopEer = new BarSeries(activity.getResources().getColor(R.color.chart_series_intaked));

		// Series are added in the same order as the legend indices.
		chart.addSeries(lsCool);
		chart.addSeries(lsHeat);
		chart.addSeries(lsPdc);
		chart.addSeries(lsCopEer);
	}

	@Override
	public void reset() {
		chart.reset();
	}

	@Override
	public void update(final EnergyDataSet measurements, DataGranularity dataGranularity) {
		if (!measurements.hasData()) {
			chart.setCurrentText(chart.getTextNoData());
			chart.updateChart();
			return;
		}

		// A span of exactly one day gives hourly bars; any other span gives daily or monthly ones.
		int daysDistance = (int) DateUtiltities.getDateDifferenceDays(measurements.getQueryFrom(), measurements.getQueryTo());

		chart.getXAxis().labelsSizeScale = 1.0f;
		chart.getXAxis().preventLabelOverlay = preventLabelOverlay;

		// Keeps the caller's request because dataGranularity is overwritten below, and the
		// month-boundary X range further down depends on what was asked for.
		final DataGranularity requestedGranularity = dataGranularity;

		// For a single day the chart expects 24 hourly bars, labelled like 14:00. Each label is
		// shifted half an hour so it sits in the middle of its bar.
		if (daysDistance==1) {
			dataGranularity = DataGranularity.HOUR;
			chart.getXAxis().labelTimeFormat = "H:mm";
			chart.getXAxis().labelDisplacement = DateUtils.MINUTE_IN_MILLIS * 30;
			chart.setExpectedSampleCount(24);

		} else {
			// Expects one bar per day of the span, so a 30-day query expects 30 bars.
			chart.setExpectedSampleCount(DateUtiltities.getDateDifferenceDays(measurements.getQueryFrom(), measurements.getQueryTo()));

			// Only MONTH is kept; every other request is drawn as DAY.
			if (dataGranularity == DataGranularity.MONTH)
				dataGranularity = dataGranularity;
			else
				dataGranularity = DataGranularity.DAY;

			chart.getXAxis().labelTimeFormat = "dd/MM";

			switch (dataGranularity) {
				case HOUR : chart.getXAxis().labelDisplacement = DateUtils.HOUR_IN_MILLIS * 12; break;
				case DAY : chart.getXAxis().labelDisplacement = DateUtils.HOUR_IN_MILLIS * 12;break;

				// Monthly bars use short month names at 80% label size, labels shifted 15 days
				// toward mid-month, and 12 expected bars.
				case MONTH :
					chart.getXAxis().labelTimeFormat = "MMM";
					chart.getXAxis().labelsSizeScale = 0.8f;
					chart.getXAxis().labelDisplacement = DateUtils.DAY_IN_MILLIS * 15;
					chart.setExpectedSampleCount(12);
					break;

				default : return;
			}
		}
		chart.getXAxis().dataGranularity = dataGranularity;

		// Any exception from aggregating or drawing is printed and swallowed, leaving the chart as
		// it was.
		try {
			EnergyDataItem[] aggregation = measurements.getAggregation(dataGranularity);

			if (aggregation == null || aggregation.length == 0) {
				chart.setCurrentText(chart.getTextNoData());
				chart.updateChart();
				return;
			}

			chart.getXAxis().setValueMin(measurements.getQueryFrom().getTime());
			chart.getXAxis().setValueMax(measurements.getQueryTo().getTime());

			// Widens the X range to whole calendar months so the first and last monthly bars fit.
			if (requestedGranularity == DataGranularity.MONTH) {
				// super visione: settare un punto piu avanti
				Date date = new Date(measurements.getQueryTo().getTime());
				Calendar cal = Calendar.getInstance();

				cal.setTime(date);
				// Moves the max to the last millisecond of queryTo's month. For queryTo on 10
				// March, 1 March 23:59:59.999 becomes 1 April 23:59:59.999, and stepping back 24
				// hours gives 31 March 23:59:59.999, whatever the month's length.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.HOUR, -24);

				chart.getXAxis().setValueMax(cal.getTime().getTime());

				// super visione: settare un punto piu interno
				cal.setTime(new Date(measurements.getQueryFrom().getTime()));
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				chart.getXAxis().setValueMin(cal.getTime().getTime());
			}

			setupSeries(measurements.getAggregation(dataGranularity));

			chart.updateChart();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void displayProgress(float value) {
		chart.updateProgress(value);
	}

	@Override
	protected void setupSeries(EnergyDataItem[] measurements) {
		// Points are rebuilt from scratch on each call, so repeated updates never pile up old
		// samples.
		lsCool.getPoints().clear();
		lsHeat.getPoints().clear();
		lsPdc.getPoints().clear();
		lsCopEer.getPoints().clear();
		// The min starts at Float.MAX_VALUE so the first item always replaces it; update checks
		// that the aggregation is non-empty before calling this.
		float observedMax = 0, observedMin = Float.MAX_VALUE;

		for (int i = 0; i < measurements.length; i++) {
			// Trova il valore massimo da visualizzare tra tutte le serie.
			observedMax = Math.max(Math.max(Math.max(observedMax, measurements[i].consumedCoolEnergy),
					measurements[i].consumedHeatEnergy), measurements[i].consumedPdcEnergy);

			// Trova il valore minimo da visualizzare tra tutte le serie.
			observedMin = Math.min(Math.min(Math.min(observedMin, measurements[i].consumedCoolEnergy),
					measurements[i].consumedHeatEnergy), measurements[i].consumedPdcEnergy);

			final long x = measurements[i].dateTimeLong;
			lsCool.getPoints().add(new PointF(x, measurements[i].consumedCoolEnergy));
			lsHeat.getPoints().add(new PointF(x, measurements[i].consumedHeatEnergy));
			lsPdc.getPoints().add(new PointF(x, measurements[i].consumedPdcEnergy));
		}

		// COP/EER totale
		for (int i = 0; i < measurements.length; i++) {
			float cop = 0;

			// COP/ERR singolo
			if (measurements[i].consumedPdcEnergy != 0)
				cop = Math.abs((measurements[i].consumedHeatEnergy - measurements[i].consumedCoolEnergy) / measurements[i].consumedPdcEnergy);

			observedMax = Math.max(observedMax, cop);

			final long x = measurements[i].dateTimeLong;
			lsCopEer.getPoints().add(new PointF(x, cop));
		}

		// The max is rounded up to a whole kWh. An all-zero dataset gets a max of 100 so the axis
		// still has a range.
		observedMax = (float) Math.ceil(observedMax);
		observedMax = (observedMax == 0) ? 100 : observedMax;

		// Imposta il valore massimo da visualizzare.
		chart.getYAxis().setValueMax(observedMax);

		// Imposta il valore minimo da visualizzare.
		chart.getYAxis().setValueMin((float) Math.floor(observedMin));

		// Ridisegna le etichette dell'asse Y.
		chart.getYAxis().setScaleLabelsAuto(true);
	}
}
