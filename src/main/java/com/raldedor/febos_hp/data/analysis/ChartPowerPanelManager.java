/*
 * Drives a line chart of produced, consumed, intaked and withdrawn power for spans of at most 31
 * days. The constructor binds the chart and legend, creates four line series and links the legend
 * toggles to their visibility. update shows a message for empty data or longer spans, then sets
 * the label format and grid density from the span and granularity. It fixes the X range, snapping
 * it to month starts for monthly data, and calls setupSeries. That method refills the points and
 * sets the Y max from the observed peak and the device's configured limits.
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
import com.raldedor.febos_hp.widgets.legends.EnergyLegend;
import com.raldedor.febos_hp.widgets.legends.OnSeriesVisibilityChangedListener;

import java.util.Calendar;
import java.util.Date;

public class ChartPowerPanelManager extends ChartPanelManager {
    /**
     * Copied to the X axis on each update, so changes apply from the next call.
     */
    public boolean preventLabelOverlay = true;

    LineChart chart;
    EnergyLegend legend;
    LineSeries lsProduced, lsConsumed, lsIntaked, lsWithdrawn;

    public ChartPowerPanelManager(Activity activity) {
        super(activity);

        chart = (LineChart) activity.findViewById(R.id.lineChartPower);
        legend = (EnergyLegend) activity.findViewById(R.id.legendChartPower);

        // set default view
        legend.setSeriesVisible(1, true);
        legend.setSeriesVisible(0, true);
        legend.setSeriesVisible(2, true);
        legend.setSeriesVisible(3, true);

        // Legend indices 0 to 3 map to the produced, consumed, intaked and withdrawn series. The
        // callback uses series fields that are created only below this registration.
        legend.setOnSeriesVisibilityChangedListener(new OnSeriesVisibilityChangedListener() {
            @Override
            public void onSeriesVisibilityChanged(boolean[] series) {
                lsProduced.setVisible(series[0]);
                lsConsumed.setVisible(series[1]);
                lsIntaked.setVisible(series[2]);
                lsWithdrawn.setVisible(series[3]);
                chart.updateChartSeries();
            }
        });

        lsProduced = new LineSeries(activity.getResources().getColor(R.color.chart_series_produced), 3, "Produced");
        lsConsumed = new LineSeries(activity.getResources().getColor(R.color.chart_series_consumed), 3, "Consumed");
        lsIntaked = new LineSeries(activity.getResources().getColor(R.color.chart_series_intaked), 3, "Intaked");
        lsWithdrawn = new LineSeries(activity.getResources().getColor(R.color.chart_series_withdrawn), 3, "Withdrawn");

        // Series are added in legend index order.
        chart.addSeries(lsProduced);
        chart.addSeries(lsConsumed);
        chart.addSeries(lsIntaked);
        chart.addSeries(lsWithdrawn);
    }

    @Override
    public void update(final EnergyDataSet measurements,
                       DataGranularity dataGranularity) {

        if (!measurements.hasData()) {
            chart.setCurrentText(chart.getTextNoData());
            chart.updateChart();
            return;

        } else if (measurements.getQueryIntervalLengthInDays() > 31) {
            // Spans longer than 31 days are refused with the chart's interval-too-long text, and
            // nothing is plotted.
            chart.setCurrentText(chart.getTextIntervalTooLong());
            chart.updateChart();
            return;
        }

        int daysDistance = (int) DateUtiltities.getDateDifferenceDays(measurements.getQueryFrom(), measurements.getQueryTo());

        // These are reset on every call because the axis keeps its settings between updates, and
        // the MONTH branch changes the label scale.
        chart.getXAxis().labelDisplacement = 0;
        chart.getXAxis().dataGranularity = dataGranularity;
        chart.getXAxis().labelsSizeScale = 1.0f;
        chart.getXAxis().preventLabelOverlay = preventLabelOverlay;

        // A single-day span shows labels like 9:15 and a grid unit count of 4, and the axis
        // switches to quarter-hour granularity. The aggregation below still uses the granularity
        // the caller passed.
        if (daysDistance==1) {
            chart.getXAxis().labelTimeFormat = "H:mm";
            chart.getXAxis().dataGranularity = DataGranularity.QUARTER_OF_HOUR;
            chart.getVerticalGrid().drawUnitCount = 4;

        } else {
            chart.getXAxis().labelTimeFormat = "dd/MM";

            // The grid unit count is 24*4 = 96 for quarter hours, 24 for hours, and 1 for days and
            // months. Any other value keeps whatever count the previous call set.
            switch (dataGranularity) {
                case QUARTER_OF_HOUR : chart.getVerticalGrid().drawUnitCount = 24*4; break;
                case HOUR : chart.getVerticalGrid().drawUnitCount = 24; break;
                case DAY : chart.getVerticalGrid().drawUnitCount = 1; break;
                case MONTH :
                    chart.getXAxis().labelTimeFormat = "MMM";
                    chart.getXAxis().labelsSizeScale = 0.8f;
                    chart.getVerticalGrid().drawUnitCount = 1;
                    break;
            }
        }

        // Any exception raised here or in setupSeries is printed and swallowed, and the chart is
        // then not redrawn.
        try {
            EnergyDataItem[] aggregation = measurements.getAggregation(dataGranularity);

            if (aggregation == null || aggregation.length == 0) {
                chart.setCurrentText(chart.getTextNoData());
                chart.updateChart();
                return;
            }

            chart.getXAxis().setValueMin(measurements.getQueryFrom().getTime());
            chart.getXAxis().setValueMax(measurements.getQueryTo().getTime());

            // Snaps both X limits to midnight on the 1st of their months. With a query from 17
            // January to 10 March, the axis runs from 1 January 00:00 to 1 March 00:00.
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

            // setupSeries must run before updateChart so the redraw uses the new points and Y max.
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
        // All four point lists are emptied so each update plots only the current aggregation.
        lsProduced.getPoints().clear();
        lsConsumed.getPoints().clear();
        lsIntaked.getPoints().clear();
        lsWithdrawn.getPoints().clear();

        // Starting at 0 means the Y max is never below 0; the Y min is not set here.
        float observedMax = 0; // massimo valore visualizzato dalle serie

        // Ciclo sui dati da visualizzare.
        for (int i = 0; i < measurements.length; i++) {
            // An exception on one item prints its message and the loop moves on to the next item.
            try {
                final long x = measurements[i].dateTimeLong;

                // Trova il valore massimo da visualizzare tra tutte le serie.
                observedMax = Math.max(observedMax, measurements[i].producedPower);
                observedMax = Math.max(observedMax, measurements[i].consumedPower);
                observedMax = Math.max(observedMax, measurements[i].intakedPower);
                observedMax = Math.max(observedMax, measurements[i].withdrawnPower);

                lsProduced.getPoints().add(new PointF(x, measurements[i].producedPower));
                lsConsumed.getPoints().add(new PointF(x, measurements[i].consumedPower));
                lsIntaked.getPoints().add(new PointF(x, measurements[i].intakedPower));
                lsWithdrawn.getPoints().add(new PointF(x, measurements[i].withdrawnPower));

            } catch (Exception ex) {
                System.out.print(ex.getMessage());
            }
        }

        // The device base is the larger of the configured exchange power and generation capacity.
        // A configuration of another type throws a ClassCastException, which update's catch
        // handles.
        Elios4youConfiguration deviceConfig = (Elios4youConfiguration) DeviceManager.getConfigurableDevice().getConfiguration();
        float baseValue = Math.max(deviceConfig.getExchangePower(), deviceConfig.getGenerationCapacity() );

        // calcolo solo in base ai valorio ottenuti
        if ( FebosHpApplication.getInstance().getLocalSettings().getChartPowerYAxisScaleAuto() ) {
            baseValue = (Math.ceil(observedMax) == 0) ? baseValue : observedMax;
        } else { // calcolo in base ai valori ottenuti e alle capacità di scambio del generatore
            baseValue = Math.max(baseValue, observedMax);
        }

        // Imposta il valore massimo da visualizzare.
        chart.getYAxis().setValueMax((float) Math.ceil(baseValue));
    }
}
