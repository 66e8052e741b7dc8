/*
 * Drives a line chart of heat pump power for spans of at most 31 days. The constructor binds the
 * chart and legend and creates three line series linked to the legend toggles. update rejects
 * empty data and longer spans with the chart's own texts, then picks the label format and grid
 * density from the span and granularity. It sets the X range and passes the aggregation to
 * setupSeries, which plots every item and derives the Y max from the observed peak and the
 * configured device limits.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.graphics.PointF;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataItem;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.widget.charting.LineChart;
import com.raldedor.febos_hp.framework.widget.charting.LineSeries;
import com.raldedor.febos_hp.widgets.legends.OnSeriesVisibilityChangedListener;
import com.raldedor.febos_hp.widgets.legends.PdcPowerLegend;

import java.util.Calendar;
import java.util.Date;

public class ChartPdcPowerPanelManager extends ChartPanelManager {
	/**
	 * Applied to the X axis on each update call.
	 */
	public boolean preventLabelOverlay = true;

	private LineChart chart;
	private PdcPowerLegend legend;
	private LineSeries lsHeat, lsCool, lsPdc;

	public ChartPdcPowerPanelManager(Activity activity) {
		super(activity);

		chart = (LineChart) activity.findViewById(R.id.lineChartPdcPower);
		legend = (PdcPowerLegend) activity.findViewById(R.id.legendChartPdcPower);

		// set default view
		legend.setSeriesVisible(0, true);
		legend.setSeriesVisible(1, true);
		legend.setSeriesVisible(2, true);
		// Legend indices 0, 1 and 2 map to the cool, heat and pdc series. The series fields used
		// here are assigned only after this registration.
		legend.setOnSeriesVisibilityChangedListener(new OnSeriesVisibilityChangedListener() {
			@Override
			public void onSeriesVisibilityChanged(boolean[] series) {
				lsCool.setVisible(series[0]);
				lsHeat.setVisible(series[1]);
				lsPdc.setVisible(series[2]);

				chart.updateChartSeries();
			}
		});

		lsCool = new LineSeries(activity.getResources().getColor(R.color.chart_series_produced), 3, "socket");
		lsHeat = new LineSeries(activity.getResources().getColor(R.color.chart_series_withdrawn), 3, "aux");
		lsPdc = new LineSeries(activity.getResources().getColor(R.color.chart_series_consumed), 3, "pdc");

		chart.addSeries(lsCool);
		chart.addSeries(lsHeat);
		chart.addSeries(lsPdc);
		chart.getUnit().setUnitText("kW");
	}

	@Override
	public void update(final EnergyDataSet measurements,
						DataGranularity dataGranularity) {

		if (!measurements.hasData()) {
			chart.setCurrentText(chart.getTextNoData());
			chart.updateChart();
			return;

		} else if (measurements.getQueryIntervalLengthInDays() > 31) {
			// A span longer than 31 days is not drawn; the chart shows its interval-too-long text
			// instead.
			chart.setCurrentText(chart.getTextIntervalTooLong());
			chart.updateChart();
			return;
		}

		int daysDistance = (int) DateUtiltities.getDateDifferenceDays(measurements.getQueryFrom(), measurements.getQueryTo());

		// These are reset on every call because the axis keeps values between calls, and the MONTH
		// branch shrinks the label size.
		chart.getXAxis().labelDisplacement = 0;
		chart.getXAxis().dataGranularity = dataGranularity;
		chart.getXAxis().labelsSizeScale = 1.0f;
		chart.getXAxis().preventLabelOverlay = preventLabelOverlay;

		// A single-day span gets labels like 9:15, a quarter-hour axis granularity and a grid unit
		// count of 4. Only the axis granularity changes; the aggregation below still uses the
		// granularity passed in.
		if (daysDistance==1) {
			chart.getXAxis().labelTimeFormat = "H:mm";
			chart.getXAxis().dataGranularity = DataGranularity.QUARTER_OF_HOUR;
			chart.getVerticalGrid().drawUnitCount = 4;

		} else {
			chart.getXAxis().labelTimeFormat = "dd/MM";

			switch (dataGranularity) {
				// The grid unit count is 24*4 = 96 for quarter hours, 24 for hours, and 1 for days
				// and months.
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

			// Snaps both X limits to the start of their month. A queryTo of 10 March gives a max
			// of 1 March 00:00, and a queryFrom of 17 January gives a min of 1 January 00:00.
			if (dataGranularity == DataGranularity.MONTH) {
				// super visione: settare un punto piu avanti
				Date date = new Date(measurements.getQueryTo().getTime());
				Calendar cal = Calendar.getInstance();

				cal.setTime(date);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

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
	public void reset() {
		chart.reset();
	}

	@Override
	public void displayProgress(float value) {
		chart.updateProgress(value);
	}

	@Override
	protected void setupSeries(EnergyDataItem[] measurements) {
		float observedMax = 0; // massimo valore visualizzato dalle serie

		chart.clearAllSeries();

		// Ciclo sui dati da visualizzare.
		for (int i = 0; i < measurements.length; i++) {
			// A failing item is skipped without notice, so the remaining items are still plotted.
			try {
				// Trova il valore massimo da visualizzare tra tutte le serie.
				observedMax = Math.max(observedMax, measurements[i].consumedCoolPower);
				observedMax = Math.max(observedMax, measurements[i].consumedHeatPower);
				observedMax = Math.max(observedMax, measurements[i].consumedPdcPower);

				final long x = measurements[i].dateTimeLong;

				lsCool.getPoints().add(new PointF(x, measurements[i].consumedCoolPower));
				lsHeat.getPoints().add(new PointF(x, measurements[i].consumedHeatPower));
				lsPdc.getPoints().add(new PointF(x, measurements[i].consumedPdcPower));
			} catch (Exception ex) {

			}
		}

		// capacità di scambio e la capienza de generatore
		Elios4youConfiguration deviceConfig = (Elios4youConfiguration) DeviceManager.getConfigurableDevice().getConfiguration();
		// The device base is the larger of the configured exchange power and generation capacity.
		// The cast needs the configuration to be that type; a ClassCastException reaches update's
		// catch, and the chart is then not redrawn.
		float baseValue = Math.max(deviceConfig.getExchangePower(), deviceConfig.getGenerationCapacity() );

		// calcolo solo in base ai valorio ottenuti
		if ( FebosHpApplication.getInstance().getLocalSettings().getChartPowerYAxisScaleAuto() ) {
			baseValue = (Math.ceil(observedMax) == 0) ? baseValue : observedMax;

		} else { // calcolo in base ai valori ottenuti e alle capacità di scambio del generatore
			baseValue = Math.max(baseValue, observedMax);
		}

		// Rounded up to a whole kW before it is applied.
		baseValue = (float) Math.ceil(baseValue);

		// Imposta il valore massimo da visualizzare.
		chart.getYAxis().setValueMax(baseValue);
	}
}
