/*
 * Supplies the x axis for LineChart. Its range is never recomputed by recalcScale. Its scale
 * rectangle is the drawing rect inset by padding plus half of the formatted min and max time
 * labels.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.RectF;
import android.text.format.DateFormat;

import com.raldedor.febos_hp.framework.utilities.Utilities;

public class LineChartXAxis extends XAxis {

	public LineChartXAxis(XYChart chart) {
		super(chart);
		
	}

	@Override
	public RectF getScaleRect()
	{
		RectF rect = new RectF();
		
		RectF drawingRect = this.getDrawingRect();
		
		// Both extreme values are formatted with the axis time format so that their rendered
		// widths can be measured.
		String stringToTestMax = (String)DateFormat.format(this.labelTimeFormat, this.getValueMax());
		String stringToTestMin = (String)DateFormat.format(this.labelTimeFormat, this.getValueMin());
		
		// Larghezza delle etichette estreme per lasciare spazio a metà etichetta su ogni lato
		float textWidthMax = Utilities.getTextWidthByBounds(stringToTestMax, this.scalePaint, this.chart.getWidth());
		float textWidthMin = Utilities.getTextWidthByBounds(stringToTestMin, this.scalePaint, this.chart.getWidth());

		rect.set(drawingRect.left + this.getPaddingLeft() + (textWidthMin/2), 
				drawingRect.top + this.getPaddingTop(), 
				drawingRect.right - this.getPaddingRight() - (textWidthMax/2), 
				drawingRect.bottom - this.getPaddingBottom());
		
		return rect;
	}

	/**
	 * Returns false without touching the range, keeping whatever min and max the axis already
	 * holds.
	 */
	@Override
	public boolean recalcScale() 
	{
		return false;
	}

}
