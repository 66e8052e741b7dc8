/*
 * Provides the x axis that BarChart installs after inflation. Its scale range is taken as given
 * rather than recomputed. Its scale rectangle is narrowed so that the first and last time labels
 * fit inside the axis drawing area.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.RectF;
import android.text.format.DateFormat;

import com.raldedor.febos_hp.framework.utilities.Utilities;

public class BarChartXAxis extends XAxis {
	
	private float additivePaddingLeft = 0.0f;
	private float additivePaddingRight = 0.0f;

	public BarChartXAxis(XYChart chart) {
		super(chart);
	}

	/**
	 * Always reports false and leaves the axis range untouched, so the existing min and max stay
	 * as the scale.
	 */
	@Override
	public boolean recalcScale()  // Override a vuoto poichè la scala è data
	{
		return false;
	}

	/**
	 * Padding is stored unscaled and multiplied by the chart's scale multiplier on each read.
	 */
	public float getAdditiveScaledPaddingLeft() {
		return additivePaddingLeft * this.chart.getScaleMultiplier();
	}
	
	public float getAdditiveScaledPaddingRight() {
		return additivePaddingRight * this.chart.getScaleMultiplier();
	}
	
	@Override
	public RectF getScaleRect()
	{
		RectF rect = new RectF();
		
		RectF drawingRect = this.getDrawingRect();
		
		String stringToTestMax = (String)DateFormat.format(this.labelTimeFormat, this.getValueMax());
		String stringToTestMin = (String)DateFormat.format(this.labelTimeFormat, this.getValueMin());
		
		// Calcolo larghezza etichetta intervallo per dimensionare rect che contiene
		// la scala dell'asse
		float textWidthMax = Utilities.getTextWidthByBounds(stringToTestMax, this.scalePaint, this.chart.getWidth());
		float textWidthMin = Utilities.getTextWidthByBounds(stringToTestMin, this.scalePaint, this.chart.getWidth());

		// Inset by padding plus half of each end label's width, so half a label fits past each end
		// of the scale; e.g. left 0, padding 0.02 and a min label width of 0.08 give a left edge
		// of 0.06.
		rect.set(drawingRect.left + this.getPaddingLeft() + (textWidthMin/2), 
				drawingRect.top + this.getPaddingTop(), 
				drawingRect.right - this.getPaddingRight() - (textWidthMax/2), 
				drawingRect.bottom - this.getPaddingBottom());
		
		return rect;
	}
	
}
