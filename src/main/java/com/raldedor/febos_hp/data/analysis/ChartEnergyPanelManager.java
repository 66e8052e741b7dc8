/*
 * Draws produced, consumed, intaked and withdrawn energy as four bar series, one bar group per
 * aggregated period. update picks the aggregation from the query span: hourly for a one-day query,
 * monthly when the caller asks for MONTH, daily otherwise. It then sets the x-axis labels, spacing
 * and range, asks the data set for that aggregation and hands it to setupSeries. setupSeries
 * refills the series and fits the y-axis, and the legend listener toggles series visibility and
 * redraws.
 */
package com.raldedor.febos_hp.data.analysis;

import android.app.Activity;
import android.graphics.PointF;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.EnergyDataItem;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.widget.charting.BarChart;
import com.raldedor.febos_hp.framework.widget.charting.BarSeries;
import com.raldedor.febos_hp.widgets.legends.EnergyLegend;
import com.raldedor.febos_hp.widgets.legends.OnSeriesVisibilityChangedListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Bar chart of produced, consumed, intaked and withdrawn energy. Legend index 0 to 3 maps to them
 * in that order, as in ChartPowerPanelManager.
 */
public class ChartEnergyPanelManager extends ChartPanelManager {

	/**
	 * Copied into the x-axis on every update, so a change takes effect at the next update.
	 */
	public boolean preventLabelOverlay = true;
	private BarChart chart = null;
	private EnergyLegend legend = null;

	private BarSeries lsProduced;
	private BarSeries lsConsumed;
	private BarSeries lsIntaked;
	private BarSeries lsWithdrawn;
	
	public ChartEnergyPanelManager(Activity activity) {
		super(activity);

		this.chart = (BarChart) activity.findViewById(R.id.barChartEnergy);
		this.legend = (EnergyLegend) activity.findViewById(R.id.legendChartEnergy);

		chart.getUnit().setUnitText("kWh");
		// Legend indexes 0 to 3 must match the order the series are added below.
		legend.setSeriesVisible(EnergyLegend.PRODUCED, true);
		legend.setSeriesVisible(EnergyLegend.CONSUMED, true);
		legend.setSeriesVisible(EnergyLegend.INTAKEN, true);
		legend.setSeriesVisible(EnergyLegend.WITHDRAWN, true);
		legend.setOnSeriesVisibilityChangedListener(new OnSeriesVisibilityChangedListener() {

			@Override
			public void onSeriesVisibilityChanged(boolean[] visible) {
				// The array is indexed by the EnergyLegend constants, the same order the series
				// are added to the chart.
				lsProduced.setVisible(visible[EnergyLegend.PRODUCED]);
				lsConsumed.setVisible(visible[EnergyLegend.CONSUMED]);
				lsIntaked.setVisible(visible[EnergyLegend.INTAKEN]);
				lsWithdrawn.setVisible(visible[EnergyLegend.WITHDRAWN]);
				chart.updateChartSeries();
			}
			
		});

		lsProduced = new BarSeries(this.activity.getResources().getColor(R.color.chart_series_produced));
		lsConsumed = new BarSeries(this.activity.getResources().getColor(R.color.chart_series_consumed));
		lsIntaked = new BarSeries(this.activity.getResources().getColor(R.color.chart_series_intaked));
		lsWithdrawn = new BarSeries(this.activity.getResources().getColor(R.color.chart_series_withdrawn));
		
		chart.addSeries(lsProduced);
		chart.addSeries(lsConsumed);
		chart.addSeries(lsIntaked);
		chart.addSeries(lsWithdrawn);

	}

	@Override
	public void reset() {
		
		this.chart.reset();
	
	}

	@Override
	public void update(EnergyDataSet energyDataSet, DataGranularity granularity) {
		
		/* Check if the energy data set has data, if not, exit */
		if (!energyDataSet.hasData()) {
			// Shows the no-data text and returns before any axis setting is touched, so the axes
			// keep their previous values.
			chart.setCurrentText(chart.getTextNoData());
			chart.updateChart();
			return;
		}
		
		// Whole days between query start and end; exactly 1 selects the hourly view.
		int days = (int) DateUtiltities.getDateDifferenceDays(energyDataSet.getQueryFrom(), energyDataSet.getQueryTo());
		// Reset on each update because the month view shrinks labels to 0.8, which would otherwise
		// persist into later views.
		chart.getXAxis().labelsSizeScale = 1;
		chart.getXAxis().preventLabelOverlay = preventLabelOverlay;
		
		DataGranularity aggregationGranularity;
		if (days == 1) {
			aggregationGranularity = DataGranularity.HOUR;
			chart.getXAxis().labelTimeFormat = "H:mm";
			// 1000 * 60 * 30 = 1,800,000 ms.
			chart.getXAxis().labelDisplacement = 1000 * 60 * 30; // 30 min of distance between labels
			chart.setExpectedSampleCount(24);
		} else {
			
			// One bar per day, e.g. a 7-day query expects 7 samples; the month case below
			// overrides this with 12.
			chart.setExpectedSampleCount(DateUtiltities.getDateDifferenceDays(energyDataSet.getQueryFrom(), energyDataSet.getQueryTo()));
			
			// Any non-MONTH request, HOUR included, is drawn daily when the span is not one day.
			if (granularity != DataGranularity.MONTH)
				aggregationGranularity = DataGranularity.DAY;
			else
				aggregationGranularity = granularity;
			
			chart.getXAxis().labelTimeFormat = "dd/MM";
			
			switch (aggregationGranularity) {
				case HOUR:
					chart.getXAxis().labelDisplacement = 1000 * 60 * 60 * 12; // 12 Hours of distance between labels
					break;
					
				case DAY:
					chart.getXAxis().labelDisplacement = 1000 * 60 * 60 * 12; // 12 Hours of distance between labels
					break;
					
				case MONTH:
					chart.getXAxis().labelTimeFormat = "MMM";
					chart.getXAxis().labelsSizeScale = 0.8F;
					// 1000 * 60 * 60 * 24 * 15 = 1,296,000,000 ms, still within int range.
					chart.getXAxis().labelDisplacement = 1000 * 60 * 60 * 24 * 15; // 15 Days of distance between labels
					chart.setExpectedSampleCount(12);
					break;
					
				default:
					return;
			}
			
		}

		/* Setting granularity */
		chart.getXAxis().dataGranularity = aggregationGranularity;
		
		try {

			EnergyDataItem[] eData = energyDataSet.getAggregation(aggregationGranularity);
			
			if (eData == null || eData.length == 0) {
				chart.setCurrentText(chart.getTextNoData());
				chart.updateChart();
				return;
			}
			
			/* Fixing X axis */
			this.chart.getXAxis().setValueMin(energyDataSet.getQueryFrom().getTime());
			this.chart.getXAxis().setValueMax(energyDataSet.getQueryTo().getTime());
			
			if (granularity == DataGranularity.MONTH) {
				// Moves the axis end to the last millisecond of queryTo's month: e.g. 10 March
				// becomes 1 March 23:59:59.999, plus one month gives 1 April, minus 24 hours gives
				// 31 March 23:59:59.999.
				Date dat = new Date(energyDataSet.getQueryTo().getTime());
				Calendar cal = Calendar.getInstance();
				cal.setTime(dat);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.HOUR, -24);
				this.chart.getXAxis().setValueMax(cal.getTime().getTime());
				
				// The axis start moves to midnight on the 1st of queryFrom's month.
				cal.setTime(new Date(energyDataSet.getQueryFrom().getTime()));
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				this.chart.getXAxis().setValueMin(cal.getTime().getTime());
			}

			/* Setting up series */
			setupSeries(energyDataSet.getAggregation(aggregationGranularity));

			/* Update chart */
			chart.updateChart();

		} catch (Exception ex) {
			// Any failure here is only printed; updateChart is skipped, so the chart keeps its
			// previous drawing.
			ex.printStackTrace();
		}
	}

	@Override
	public void displayProgress(float progress) {
		
		this.chart.updateProgress(progress);
	
	}
	
	@Override
	protected void setupSeries(EnergyDataItem[] energyData) {
		
		// Cleared first so that repeated updates do not stack points onto the earlier ones.
		lsProduced.getPoints().clear();
		lsConsumed.getPoints().clear();
		lsIntaked.getPoints().clear();
		lsWithdrawn.getPoints().clear();
		
		float valueMax = 0;
		// Starts at Float.MAX_VALUE so the first item sets the minimum; update never passes an
		// empty array.
		float valueMin = Float.MAX_VALUE;

		for (int i = 0; i < energyData.length; i++) {
			
			/* Locate max and min */
			float produced = energyData[i].producedEnergy;
			// Consumed and withdrawn use the item's totals, while produced and intaked read single
			// fields.
			float consumed = energyData[i].getTotalConsumedEnergy();
			float intaked = energyData[i].intakedEnergy;
			float withdrawn = energyData[i].getTotalWithdrawnEnergy();

			valueMax = Math.max(Math.max(Math.max(Math.max(valueMax, produced), consumed), intaked), withdrawn);
			valueMin = Math.min(Math.min(Math.min(Math.min(valueMin, produced), consumed), intaked), withdrawn);

			/* Adding points */
			lsProduced.getPoints().add(new PointF(energyData[i].dateTimeLong, produced));
			lsConsumed.getPoints().add(new PointF(energyData[i].dateTimeLong, consumed));
			lsIntaked.getPoints().add(new PointF(energyData[i].dateTimeLong, intaked));
			lsWithdrawn.getPoints().add(new PointF(energyData[i].dateTimeLong, withdrawn));

		}
		
		// A maximum that rounds up to 0 (e.g. every value 0) gives the axis a top of 100 so it
		// still has a range; otherwise 12.3 becomes 13 below.
		valueMax = (float) Math.ceil(valueMax) == 0 ? 100 : valueMax;
		
		chart.getYAxis().setValueMax((float)Math.ceil(valueMax));
		// Floor of the smallest value, e.g. 0.4 gives 0, and a negative value extends the axis
		// below zero.
		chart.getYAxis().setValueMin((float)Math.floor(valueMin));
		chart.getYAxis().setScaleLabelsAuto(true);
		
	}
}
