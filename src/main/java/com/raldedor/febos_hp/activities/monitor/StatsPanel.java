/*
 * Shows today's energy counters as rows of value views with SVG icons, each value paired with a
 * progress indicator. The constructor inflates the row layout into this LinearLayout,
 * onFinishInflate caches the value views and sets the icons, and update fills the values from a
 * DataSet when its dailyStatsValid flag is set, or shows "..." with visible progress indicators
 * otherwise. A nested AsyncTask builds demo counters from the day's stored raw items by
 * subtracting the first cumulative reading from the last, then writes them on the UI thread.
 * Progress indicators are looked up by id on every update, so the layout must contain every id
 * used here.
 */
package com.raldedor.febos_hp.activities.monitor;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.StatusDataSetHelper;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

import java.util.ArrayList;
import java.util.Date;

/**
 * ViewGroup component showing today's energy counters
 */
public class StatsPanel extends LinearLayout {

	/**
	 * Value views cached in onFinishInflate; they are null before it runs, so update and the demo
	 * task rely on inflation having finished first.
	 */
	private TextView	textViewProducedEnergy;
	private TextView	textViewIntakedEnergy;
	private TextView	textViewSelfConsumedEnergy;
	private TextView	textViewWithdrawnEnergy;
	private TextView	textViewConsumedEnergy;
	private TextView	textViewPDCRisc;
	private TextView	textViewPDCRaff;
	private TextView	textViewPDCCons;
	private TextView	textViewPDCopEer;
	private TextView	textViewPlug;
	private TextView	textViewEHW;

	/**
	 * Set back to 0 on every update call.
	 */
	private long		lastDemoDataCalculationTick	= 0;

	/**
	 * Used when the panel is declared in XML, which is why it takes an AttributeSet.
	 */
	public StatsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated rows to this panel, so the later findViewById calls
		// on the panel reach them.
		vi.inflate(R.layout.ui_energy_counters_today, this, true);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// lookup
		this.textViewProducedEnergy = (TextView) findViewById(R.id.textViewProducedEnergyValue);
		this.textViewIntakedEnergy = (TextView) findViewById(R.id.textViewIntakedEnergyValue);
		this.textViewSelfConsumedEnergy = (TextView) findViewById(R.id.textViewSelfconsumedEnergyValue);
		this.textViewWithdrawnEnergy = (TextView) findViewById(R.id.textViewWithdrawnEnergyValue);
		this.textViewConsumedEnergy = (TextView) findViewById(R.id.textViewConsumedEnergyValue);
		this.textViewPDCRisc = (TextView) findViewById(R.id.textViewPDCRiscValue);
		this.textViewPDCRaff = (TextView) findViewById(R.id.textViewPDCRaffValue);
		this.textViewPDCCons = (TextView) findViewById(R.id.textViewPDCConsValue);
		this.textViewPDCopEer = (TextView) findViewById(R.id.textViewPDCCopEerValue);
		this.textViewPlug = (TextView) findViewById(R.id.textViewPresaValue);
		this.textViewEHW = (TextView) findViewById(R.id.textViewEHWValue);

		ImageView iv;

		// Each icon is drawn from a raw SVG resource through SvgCache, in black with the same
		// fixed second color; the utility call is made on the view before its drawable is set.
		iv = (ImageView) findViewById(R.id.imageViewERPProducedEnergy);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.erp_produced, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewERPSelfconsumedEnergy);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.erp_selfconsumed, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewERPIntakedEnergy);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.erp_intaked, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewERPWithdrawnEnergy);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.erp_withdrawn, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewERPConsumedEnergy);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.erp_consumed, Color.BLACK, 0xFFE0E0E0));

		// The four heat pump rows all use the same heat pump picture, each on its own ImageView.
		iv = (ImageView) findViewById(R.id.imageViewPDCRiscIcon);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_heat_pump, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewPDCRaffIcon);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_heat_pump, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewPDCConsIcon);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_heat_pump, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewPDCCopEerIcon);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_heat_pump, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewPresaIcon);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_socket, Color.BLACK, 0xFFE0E0E0));

		iv = (ImageView) findViewById(R.id.imageViewEHWIcon);
		SystemUtilities.setImageViewLayerType(iv);
		iv.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.ehw, Color.BLACK, 0xFFE0E0E0));
	}

	/**
	 * Either fills all eleven values or resets all eleven to the loading state, so no row keeps a
	 * value from an earlier call.
	 */
	public void update(DataSet dataSet) {

		boolean isDemo = FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled();

		if (isDemo) {
			System.currentTimeMillis();
		}
		this.lastDemoDataCalculationTick = 0;

		// Every number in this branch is formatted with two decimals; the COP/EER goes through
		// formatDecimalValue, the rest through formatEnergyValue.
		if (dataSet.getBoolean("dailyStatsValid")) {

			this.textViewProducedEnergy.setText(StatusDataSetHelper.formatEnergyValue(dataSet.getFloat("producedEnergyToday"), 2));
			this.textViewIntakedEnergy.setText(StatusDataSetHelper.formatEnergyValue(dataSet.getFloat("intakenEnergyToday"), 2));
			this.textViewConsumedEnergy.setText(StatusDataSetHelper.formatEnergyValue(dataSet.getFloat("consumedEnergyToday"), 2));
			this.textViewSelfConsumedEnergy.setText(StatusDataSetHelper.formatEnergyValue(dataSet.getFloat("selfConsumedEnergyToday"), 2));

			this.textViewWithdrawnEnergy.setText(StatusDataSetHelper.formatEnergyValue(dataSet.getFloat("withdrawnEnergyToday"), 2));

			// The three heat pump values are read once because they feed both their own rows and
			// the COP/EER ratio below.
			float consumedPdcEnergy = dataSet.getFloat("consumedPdcEnergyToday");
			float consumedHeatEnergy = dataSet.getFloat("consumedHeatEnergyToday");
			float consumedCoolEnergy = dataSet.getFloat("consumedCoolEnergyToday");
			// Heat and cold both count as exchanged energy. For example heat 4, cool 0, consumed 1
			// gives 4, and heat 2, cool 3, consumed 1 gives 5.
			float copEer = (consumedHeatEnergy + consumedCoolEnergy) / consumedPdcEnergy;
			// A zero heat pump consumption gives an infinity, or NaN when heat plus cool is also
			// zero; these show as 0 rather than as a non-numeric string.
			if (Float.isNaN(copEer) || copEer == Float.POSITIVE_INFINITY || copEer == Float.NEGATIVE_INFINITY) {
				copEer = 0;
			} else {
				// A finite negative ratio is shown as its magnitude, for example heat 2, cool 0,
				// consumed -1 gives -2, displayed as 2.
				copEer = Math.abs(copEer);
			}
			this.textViewPDCCons.setText(StatusDataSetHelper.formatEnergyValue(consumedPdcEnergy, 2));
			this.textViewPDCRisc.setText(StatusDataSetHelper.formatEnergyValue(consumedHeatEnergy, 2));
			this.textViewPDCRaff.setText(StatusDataSetHelper.formatEnergyValue(consumedCoolEnergy, 2));
			this.textViewPDCopEer.setText(StatusDataSetHelper.formatDecimalValue(copEer, 2));
			this.textViewPlug.setText(StatusDataSetHelper.formatEnergyValue(dataSet.getFloat("consumedPlugEnergyToday"), 2));
			this.textViewEHW.setText(StatusDataSetHelper.formatEnergyValue(dataSet.getFloat("consumedEHWEnergyToday"), 2));

			// Hides the eleven progress indicators, one per value set above.
			findViewById(R.id.progressProduced).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressIntaked).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressConsumed).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressSelfConsumed).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressWithdrawn).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressPdcCopEer).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressPdcCons).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressPdcRaff).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressPdcRisc).setVisibility(View.INVISIBLE);

			findViewById(R.id.progressPresa).setVisibility(View.INVISIBLE);
			findViewById(R.id.progressEHW).setVisibility(View.INVISIBLE);
		} else {
			// Without valid daily stats every value shows "..." and every progress indicator
			// becomes visible again.
			this.textViewProducedEnergy.setText("...");
			this.textViewIntakedEnergy.setText("...");
			this.textViewSelfConsumedEnergy.setText("...");
			this.textViewWithdrawnEnergy.setText("...");
			this.textViewConsumedEnergy.setText("...");
			this.textViewPDCRisc.setText("...");
			this.textViewPDCRaff.setText("...");
			this.textViewPDCCons.setText("...");
			this.textViewPDCopEer.setText("...");
			this.textViewPlug.setText("...");
			this.textViewEHW.setText("...");

			findViewById(R.id.progressProduced).setVisibility(View.VISIBLE);
			findViewById(R.id.progressIntaked).setVisibility(View.VISIBLE);
			findViewById(R.id.progressConsumed).setVisibility(View.VISIBLE);
			findViewById(R.id.progressSelfConsumed).setVisibility(View.VISIBLE);
			findViewById(R.id.progressWithdrawn).setVisibility(View.VISIBLE);
			findViewById(R.id.progressPdcCopEer).setVisibility(View.VISIBLE);
			findViewById(R.id.progressPdcCons).setVisibility(View.VISIBLE);
			findViewById(R.id.progressPdcRaff).setVisibility(View.VISIBLE);
			findViewById(R.id.progressPdcRisc).setVisibility(View.VISIBLE);

			findViewById(R.id.progressPresa).setVisibility(View.VISIBLE);
			findViewById(R.id.progressEHW).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops the items dated after the current time, if the last item lies in the future.
	 */
	private static RawDataItem[] refineDataFormDemoMode(RawDataItem[] items) {
		// An empty array makes items[items.length - 1] throw, as does a null array; the catch then
		// returns the input unchanged.
		try {
			Date now = new Date();
			// The array is trimmed only when the newest item is dated after now; otherwise it is
			// returned as is.
			if (items[items.length - 1].dateTimeLong > now.getTime()) {
				ArrayList<RawDataItem> refinedDataSet = new ArrayList<RawDataItem>();

				// Copies items from the start until the first one dated after now; because the
				// last item is known to be in the future, the loop stops before running off the
				// end. If the first item is already in the future, the result is an empty array.
				for (int i = 0; items[i].dateTimeLong <= now.getTime(); i++) {
					refinedDataSet.add(items[i]);
				}
				return refinedDataSet.toArray(new RawDataItem[] {});
			}
		} catch (Exception e) {
			// Do nothing...
		}

		return items;
	}

	/**
	 * Computes demo counters off the UI thread and shows them in onPostExecute.
	 */
	private class UpdateDemoTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in order, so
		 * the UI thread sees the computed values.
		 */
		float	consumedEnergyToday		= 0;
		float	producedEnergyToday		= 0;
		float	intakedEnergyToday		= 0;
		float	withdrawnEnergyToday	= 0;
		float	selfConsumedEnergyToday	= 0;

		@Override
		protected Boolean doInBackground(Void... params) {

			// Renames the pool thread running the task; the name stays on that thread after the
			// task ends.
			Thread.currentThread().setName("UpdateDemoTask");

			try {
				// The day's bounds come from today's date with the times 0:00:00.000 and
				// 23:59:59.999 as passed here.
				Date startOfDay = DateUtiltities.getDateWithTime(new Date(), 0, 0, 0, 0);
				Date endOfDay = DateUtiltities.getDateWithTime(new Date(), 23, 59, 59, 999);

				// An empty result makes the indexing below throw, which ends the task with false.
				RawDataItem[] items = refineDataFormDemoMode(DataBase.getInstance().getRawDataItemsForEnergyDataSet(startOfDay, endOfDay));

				// Items hold cumulative counters, so today's amount is last minus first;
				// consumption adds the F1, F2 and F3 differences, for example F1 going 50 to 53,
				// F2 20 to 21 and F3 10 to 10 gives 3 + 1 + 0 = 4.
				consumedEnergyToday = items[items.length - 1].consumedEnergyF1 - items[0].consumedEnergyF1;
				consumedEnergyToday += items[items.length - 1].consumedEnergyF2 - items[0].consumedEnergyF2;
				consumedEnergyToday += items[items.length - 1].consumedEnergyF3 - items[0].consumedEnergyF3;

				// Produced and intaken each come from a single counter, for example produced 100.0
				// at the first item and 112.5 at the last gives 12.5.
				producedEnergyToday = items[items.length - 1].producedEnergy - items[0].producedEnergy;
				intakedEnergyToday = items[items.length - 1].intakenEnergy - items[0].intakenEnergy;

				// Withdrawn energy is summed over its three counters in the same way as
				// consumption.
				withdrawnEnergyToday = items[items.length - 1].withdrawnEnergyF1 - items[0].withdrawnEnergyF1;
				withdrawnEnergyToday += items[items.length - 1].withdrawnEnergyF2 - items[0].withdrawnEnergyF2;
				withdrawnEnergyToday += items[items.length - 1].withdrawnEnergyF3 - items[0].withdrawnEnergyF3;

				// Self consumption is produced minus intaken, for example 12.5 produced and 4.0
				// intaken gives 8.5.
				selfConsumedEnergyToday = this.producedEnergyToday - this.intakedEnergyToday;
			} catch (Exception e) {
				// Any failure while reading or indexing returns false, and onPostExecute then
				// leaves every view unchanged.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// The fields are shown only after a successful computation; on false the panel keeps
			// its current text and progress indicators.
			if (success == true) {
				textViewProducedEnergy.setText(StatusDataSetHelper.formatEnergyValue(producedEnergyToday, 2));
				textViewIntakedEnergy.setText(StatusDataSetHelper.formatEnergyValue(intakedEnergyToday, 2));
				textViewSelfConsumedEnergy.setText(StatusDataSetHelper.formatEnergyValue(selfConsumedEnergyToday, 2));

				textViewWithdrawnEnergy.setText(StatusDataSetHelper.formatEnergyValue(withdrawnEnergyToday, 2));

				textViewConsumedEnergy.setText(StatusDataSetHelper.formatEnergyValue(consumedEnergyToday, 2));
				// The four heat pump values are fixed numbers written as they stand, not computed
				// from the items.
				textViewPDCRisc.setText(StatusDataSetHelper.formatEnergyValue(4.0f, 2));
				textViewPDCRaff.setText(StatusDataSetHelper.formatEnergyValue(0.05f, 2));
				textViewPDCCons.setText(StatusDataSetHelper.formatEnergyValue(1.0f, 2));
				textViewPDCopEer.setText(StatusDataSetHelper.formatDecimalValue(4.0f, 2));

				// Hides the nine progress indicators for the values written above; the plug and
				// EHW rows, their text and their progress indicators are not touched by this task.
				findViewById(R.id.progressProduced).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressIntaked).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressConsumed).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressSelfConsumed).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressWithdrawn).setVisibility(View.INVISIBLE);

				findViewById(R.id.progressPdcRisc).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressPdcRaff).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressPdcCons).setVisibility(View.INVISIBLE);
				findViewById(R.id.progressPdcCopEer).setVisibility(View.INVISIBLE);
			}
		}
	}

}
