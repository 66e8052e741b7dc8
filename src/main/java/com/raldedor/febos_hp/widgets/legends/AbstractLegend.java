/*
 * Base for chart legends in which each series is a row view whose tag holds a Boolean visibility
 * flag. Subclasses map series indexes to rows and call onSeriesVisibilityChanged() to pass all the
 * flags to the registered listener.
 */
package com.raldedor.febos_hp.widgets.legends;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbstractLegend extends LinearLayout {
	private OnSeriesVisibilityChangedListener onSeriesVisibilityChangedListener = null;

	public AbstractLegend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onSeriesVisibilityChanged(boolean[] series) {
		if (onSeriesVisibilityChangedListener != null) {
			onSeriesVisibilityChangedListener.onSeriesVisibilityChanged(series);
		}
	}

	public void setOnSeriesVisibilityChangedListener(OnSeriesVisibilityChangedListener onSeriesVisibilityChangedListener) {
		this.onSeriesVisibilityChangedListener = onSeriesVisibilityChangedListener;
	}

	/**
	 * Only stores the flag; the swatch colors and the listener are not updated.
	 */
	public void setSeriesVisible(int seriesIndex, boolean visible) {
		getSeriesCheckbox(seriesIndex).setTag(visible);
	}

	/**
	 * Returns the stored flag; an index with no row gives null and therefore a
	 * NullPointerException.
	 */
	public boolean setSeriesVisible(int seriesIndex) {
		return (boolean)(Boolean)getSeriesCheckbox(seriesIndex).getTag();
	}

	protected abstract LinearLayout getSeriesCheckbox(int seriesIndex);
}
