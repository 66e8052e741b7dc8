/*
 * A legend with three toggleable rows for the socket, aux and PDC series, where each row's tag
 * holds its visibility. All rows start visible. A click flips the clicked row's tag, repaints
 * every color swatch and reports the three flags, ordered by the index constants, through the base
 * class listener.
 */
package com.raldedor.febos_hp.widgets.legends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;

public class ConsumedLegend extends AbstractLegend {
	/**
	 * The index constants also give each series' position in the reported flag array.
	 */
	public static final int SOCKET = 0;
	public static final int AUX = 1;
	public static final int PDC = 2;

	private LinearLayout itemSocket;
	private LinearLayout itemAux;
	private LinearLayout itemPdc;

	private ImageView imageViewColorSocket;
	private ImageView imageViewColorAux;
	private ImageView imageViewColorPdc;

	public ConsumedLegend(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ui_chart_legend_consumed, this, true);
	}

	/**
	 * Each swatch shows its series background when the row's tag is true and the void background
	 * otherwise; the tags must already be set, because a null tag fails on unboxing.
	 */
	public void updateCheckBoxStatus() {
		if ((boolean)(Boolean)itemSocket.getTag()) {
			imageViewColorSocket.setBackgroundResource(R.drawable.chart_legend_item_background_produced);
		} else {
			imageViewColorSocket.setBackgroundResource(R.drawable.chart_legend_item_background_void);
		}

		if ((boolean)(Boolean)itemAux.getTag()) {
			imageViewColorAux.setBackgroundResource(R.drawable.chart_legend_item_background_withdrawn);
		} else {
			imageViewColorAux.setBackgroundResource(R.drawable.chart_legend_item_background_void);
		}

		if ((boolean)(Boolean)itemPdc.getTag()) {
			imageViewColorPdc.setBackgroundResource(R.drawable.chart_legend_item_background_consumed);
		} else {
			imageViewColorPdc.setBackgroundResource(R.drawable.chart_legend_item_background_void);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) return;

		// A single listener serves all rows; the clicked view v is the row whose tag is toggled.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag(!(boolean)(Boolean)v.getTag());
				updateCheckBoxStatus();

				boolean[] series = {
						(boolean)(Boolean)itemSocket.getTag(),
						(boolean)(Boolean)itemAux.getTag(),
						(boolean)(Boolean)itemPdc.getTag()
				};

				onSeriesVisibilityChanged(series);
			}
		};

		itemSocket = (LinearLayout) findViewById(R.id.legendItemSocket);
		// The tags are set before updateCheckBoxStatus() runs at the end, because it reads every
		// one of them.
		itemSocket.setTag(true);
		itemSocket.setOnClickListener(onClickListener);

		itemAux = (LinearLayout) findViewById(R.id.legendItemAux);
		itemAux.setTag(true);
		itemAux.setOnClickListener(onClickListener);

		itemPdc = (LinearLayout) findViewById(R.id.legendItemPdc);
		itemPdc.setTag(true);
		itemPdc.setOnClickListener(onClickListener);

		imageViewColorSocket = (ImageView) findViewById(R.id.imageViewColorSocket);
		imageViewColorAux = (ImageView) findViewById(R.id.imageViewColorAux);
		imageViewColorPdc = (ImageView) findViewById(R.id.imageViewColorPdc);

		updateCheckBoxStatus();
	}

	@Override
	protected LinearLayout getSeriesCheckbox(int seriesIndex) {
		// Returns null for any index other than the three constants.
		switch (seriesIndex) {
		case SOCKET:
			return itemSocket;
		case AUX:
			return itemAux;
		case PDC:
			return itemPdc;
		default:
			return null;
		}
	}
}
