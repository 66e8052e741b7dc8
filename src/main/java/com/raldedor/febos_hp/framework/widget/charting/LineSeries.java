package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Paint;

/**
 * Series drawn as a line by LineChart.
 */
public class LineSeries extends Series {

	private int lineColor;
	private int lineWidth;
	private String name;

	/**
	 * @param lineColor colour of the line
	 * @param lineWidth width of the line on a 600-wide chart
	 * @param name      name of the series
	 */
	public LineSeries(int lineColor, int lineWidth, String name)
	{
		super();

		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		this.name = name;
	}

	/**
	 * The chart canvases are scaled by the view width, so the width is given against a 600-wide
	 * view through scaleMultiplier (XYChart.getScaleMultiplier).
	 */
	public Paint getLinePaint(float scaleMultiplier)
	{
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(this.lineWidth * scaleMultiplier);
		linePaint.setColor(this.lineColor);

		return linePaint;
	}

	/**
	 * No series of the app marks its points.
	 */
	public boolean isShowSeriesPointSymbol()
	{
		return false;
	}
}
