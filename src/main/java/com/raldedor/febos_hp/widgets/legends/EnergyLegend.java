/*
 * A legend with four toggleable rows for the produced, consumed, intaken and withdrawn series,
 * where each row's tag holds its visibility as a Boolean. All rows start visible. A click flips
 * the clicked row, repaints all four swatches and reports the flags in index-constant order
 * through the base class.
 */
package com.raldedor.febos_hp.widgets.legends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;

public class EnergyLegend extends AbstractLegend {
	/**
	 * Positions in the reported flag array: produced 0, consumed 1, intaken 2, withdrawn 3.
	 */
	public static final int PRODUCED = 0;
	public static final int CONSUMED = 1;
	public static final int INTAKEN = 2;
	public static final int WITHDRAWN = 3;

	private LinearLayout checkBoxProduced;
	private LinearLayout checkBoxConsumed;
	private LinearLayout checkBoxWithdrawn;
	private LinearLayout checkBoxIntaked;

	private ImageView imageViewColorProduced;
	private ImageView imageViewColorConsumed;
	private ImageView imageViewColorWithdrawn;
	private ImageView imageViewColorIntaken;

	public EnergyLegend(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ui_chart_legend, this, true);
	}

	/**
	 * Repaints each swatch from its row's tag, using the series background when true and the void
	 * background when false; it reads all four tags, so it must run only after they are set.
	 */
	public void updateCheckBoxStatus() {
		if ((boolean)(Boolean)checkBoxProduced.getTag()) {
			imageViewColorProduced.setBackgroundResource(R.drawable.chart_legend_item_background_produced);
		} else {
			imageViewColorProduced.setBackgroundResource(R.drawable.chart_legend_item_background_void);
		}

		if ((boolean)(Boolean)checkBoxConsumed.getTag()) {
			imageViewColorConsumed.setBackgroundResource(R.drawable.chart_legend_item_background_consumed);
		} else {
			imageViewColorConsumed.setBackgroundResource(R.drawable.chart_legend_item_background_void);
		}

		if ((boolean)(Boolean)checkBoxIntaked.getTag()) {
			imageViewColorIntaken.setBackgroundResource(R.drawable.chart_legend_item_background_intaken);
		} else {
			imageViewColorIntaken.setBackgroundResource(R.drawable.chart_legend_item_background_void);
		}

		if ((boolean)(Boolean)checkBoxWithdrawn.getTag()) {
			imageViewColorWithdrawn.setBackgroundResource(R.drawable.chart_legend_item_background_withdrawn);
		} else {
			imageViewColorWithdrawn.setBackgroundResource(R.drawable.chart_legend_item_background_void);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) return;

		// Shared by all four rows; v is the clicked row, so only its flag flips before all four
		// are re-read.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag(!(boolean)(Boolean)v.getTag());
				updateCheckBoxStatus();

				// Built in index-constant order, which differs from the order in which the rows
				// are looked up below.
				boolean[] series = {
						(boolean)(Boolean)checkBoxProduced.getTag(),
						(boolean)(Boolean)checkBoxConsumed.getTag(),
						(boolean)(Boolean)checkBoxIntaked.getTag(),
						(boolean)(Boolean)checkBoxWithdrawn.getTag()
				};

				onSeriesVisibilityChanged(series);
			}
		};

		checkBoxProduced = (LinearLayout) findViewById(R.id.checkBoxLegendProduced);
		// Every row starts visible; each tag must be non-null before updateCheckBoxStatus()
		// unboxes it at the end.
		checkBoxProduced.setTag(true);
		checkBoxProduced.setOnClickListener(onClickListener);

		checkBoxIntaked = (LinearLayout) findViewById(R.id.checkBoxLegendIntaked);
		checkBoxIntaked.setTag(true);
		checkBoxIntaked.setOnClickListener(onClickListener);

		checkBoxConsumed = (LinearLayout) findViewById(R.id.checkBoxLegendConsumed);
		checkBoxConsumed.setTag(true);
		checkBoxConsumed.setOnClickListener(onClickListener);

		checkBoxWithdrawn = (LinearLayout) findViewById(R.id.checkBoxLegendWithdrawn);
		checkBoxWithdrawn.setTag(true);
		checkBoxWithdrawn.setOnClickListener(onClickListener);

		imageViewColorWithdrawn = (ImageView) findViewById(R.id.imageViewColorWithdrawn);
		imageViewColorProduced = (ImageView) findViewById(R.id.imageViewColorProduced);
		imageViewColorIntaken = (ImageView) findViewById(R.id.imageViewColorIntaked);
		imageViewColorConsumed = (ImageView) findViewById(R.id.imageViewColorConsumed);

		updateCheckBoxStatus();
	}

	@Override
	protected LinearLayout getSeriesCheckbox(int seriesIndex) {
		// Returns null for any index outside 0..3, which the base class getter then fails to
		// unbox.
		switch (seriesIndex) {
		case PRODUCED:
			return checkBoxProduced;
		case CONSUMED:
			return checkBoxConsumed;
		case INTAKEN:
			return checkBoxIntaked;
		case WITHDRAWN:
			return checkBoxWithdrawn;
		default:
			return null;
		}
	}
}
