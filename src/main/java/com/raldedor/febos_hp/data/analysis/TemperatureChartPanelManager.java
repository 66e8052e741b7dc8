/*
 * Draws four temperature series on a line chart and keeps their visibility in step with the
 * legend. update hands the period and granularity to the shared updateLineChart, which handles
 * empty data, periods over 31 days and the axis layout. It then calls setupSeries with the
 * aggregated items, and setupSeries fills the points and sets the Y range. The legend callback
 * only changes series visibility and redraws through updateChartSeries, without refilling data.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.graphics.PointF;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataItem;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.widget.charting.LineChart;
import com.raldedor.febos_hp.framework.widget.charting.LineSeries;
import com.raldedor.febos_hp.widgets.legends.OnSeriesVisibilityChangedListener;
import com.raldedor.febos_hp.widgets.legends.TemperatureLegend;

/**
 * Line chart of external, internal and sanitary water temperature and of dwp, in °C. Legend index
 * 0 to 3 (TemperatureLegend constants) maps to them in that order.
 */
public class TemperatureChartPanelManager extends ChartPanelManager {
	/**
	 * Read on each update and passed on to the X axis, so a change takes effect at the next
	 * update.
	 */
	public boolean preventLabelOverlay = true;

	private LineChart chart;
	private TemperatureLegend legend;
	/**
	 * Assigned after the legend listener is registered, so that listener must not fire before the
	 * constructor ends.
	 */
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

				// Redraws the series with their new visibility, without recomputing axes or
				// points.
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
		// Series fill happens only when the base finds data and a period of 31 days or less.
		updateLineChart(chart, measurements, dataGranularity, preventLabelOverlay);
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

		// Runs before the points are added, on every update.
		chart.clearAllSeries();

		for (int i = 0; i < measurements.length; i++) {
			final long x = measurements[i].dateTimeLong;

			// Each item widens both limits over all four readings. External -3.4, internal 20.1,
			// sanitary 45.6 and dwp 2 give a max of 45.6 and a min of -3.4.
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
		// Continuing the example, the axis runs from -4 to 46.
		chart.getYAxis().setValueMin((float) Math.floor(observedMin));
		// The base sets the limits; tick labels are then spaced automatically within them.
		chart.getYAxis().setScaleLabelsAuto(true);
	}
}
