/*
 * Holds one bar series' points and colour, which BarChart reads when it fills each bar.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class BarSeries extends Series {

	private int barColor = Color.GREEN;
	
	public int getBarColor() {
		return this.barColor;
	}

	public void setBarColor(int lineColor) {
		this.barColor = lineColor;
	}
		
	public BarSeries(int barColor)
	{
		super();
		
		this.points = new ArrayList<>();
		this.barColor = barColor;
	}
	
	/**
	 * Builds a new anti-aliased fill Paint on every call, so a colour set through setBarColor
	 * applies at the next draw.
	 */
	public Paint getBarPaint()
	{
		Paint barPaint = new Paint();
		
		barPaint = new Paint();
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL); 
		barPaint.setColor(this.barColor);
		
		return barPaint;
	}
}
