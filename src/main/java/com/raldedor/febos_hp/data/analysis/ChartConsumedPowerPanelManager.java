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
import com.raldedor.febos_hp.framework.widget.charting.LineChart;
import com.raldedor.febos_hp.framework.widget.charting.LineSeries;
import com.raldedor.febos_hp.widgets.legends.ConsumedLegend;
import com.raldedor.febos_hp.widgets.legends.OnSeriesVisibilityChangedListener;

/**
 * Line chart of the power consumed by socket, aux and pdc in kW. Legend index 0 to 2
 * (ConsumedLegend SOCKET, AUX, PDC) maps to lsSocket, lsAux and lsPdc.
 */
public class ChartConsumedPowerPanelManager extends ChartPanelManager {
	public boolean preventLabelOverlay = true;

	private LineChart chart;
	private ConsumedLegend legend;
	private LineSeries lsSocket, lsAux, lsPdc;

	public ChartConsumedPowerPanelManager(Activity activity) {
		super(activity);

		chart = (LineChart) activity.findViewById(R.id.lineChartConsumedPower);
		legend = (ConsumedLegend) activity.findViewById(R.id.legendChartConsumedPower);

		// set default view
		legend.setSeriesVisible(0, true);
		legend.setSeriesVisible(1, true);
		legend.setSeriesVisible(2, true);
		// series[0] to series[2] must follow the same order as the legend entries.
		legend.setOnSeriesVisibilityChangedListener(new OnSeriesVisibilityChangedListener() {
			@Override
			public void onSeriesVisibilityChanged(boolean[] series) {
				lsSocket.setVisible(series[0]);
				lsAux.setVisible(series[1]);
				lsPdc.setVisible(series[2]);

				chart.updateChartSeries();
			}
		});

		lsSocket = new LineSeries(activity.getResources().getColor(R.color.chart_series_produced), 3, "socket");
		lsAux = new LineSeries(activity.getResources().getColor(R.color.chart_series_withdrawn), 3, "aux");
		lsPdc = new LineSeries(activity.getResources().getColor(R.color.chart_series_consumed), 3, "pdc");

		chart.addSeries(lsSocket);
		chart.addSeries(lsAux);
		chart.addSeries(lsPdc);
		chart.getUnit().setUnitText("kW");
	}

	@Override
	public void update(final EnergyDataSet measurements,
						DataGranularity dataGranularity) {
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
		float observedMax = 0; // massimo valore visualizzato dalle serie

		chart.clearAllSeries();

		// Ciclo sui dati da visualizzare.
		for (int i = 0; i < measurements.length; i++) {
			// An item that throws is skipped silently, and the loop continues.
			try {
				// Trova il valore massimo da visualizzare tra tutte le serie.
				observedMax = Math.max(observedMax, measurements[i].consumedSocketPower);
				observedMax = Math.max(observedMax, measurements[i].consumedAuxPower);
				observedMax = Math.max(observedMax, measurements[i].consumedPdcPower);

				final long x = measurements[i].dateTimeLong;

				lsSocket.getPoints().add(new PointF(x, measurements[i].consumedSocketPower));
				lsAux.getPoints().add(new PointF(x, measurements[i].consumedAuxPower));
				lsPdc.getPoints().add(new PointF(x, measurements[i].consumedPdcPower));
			} catch (Exception ex) {

			}
		}

		// capacità di scambio e la capienza de generatore
		Elios4youConfiguration deviceConfig = (Elios4youConfiguration) DeviceManager.getConfigurableDevice().getConfiguration();
		// Starts from the larger of exchange power and generation capacity.
		float baseValue = Math.max(deviceConfig.getExchangePower(), deviceConfig.getGenerationCapacity() );

		// calcolo solo in base ai valorio ottenuti
		if ( FebosHpApplication.getInstance().getLocalSettings().getChartPowerYAxisScaleAuto() ) {
			baseValue = (Math.ceil(observedMax) == 0) ? baseValue : observedMax;

		} else { // calcolo in base ai valori ottenuti e alle capacità di scambio del generatore
			// With auto scale off, the top is never below the device capacity. With capacity 6,
			// observed 4.5 gives 6, and observed 7.2 gives 8.
			baseValue = Math.max(baseValue, observedMax);
		}

		baseValue = (float) Math.ceil(baseValue);

		// Imposta il valore massimo da visualizzare.
		chart.getYAxis().setValueMax(baseValue);
	}
}
