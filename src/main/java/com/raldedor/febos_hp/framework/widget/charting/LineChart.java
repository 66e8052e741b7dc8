/*
 * Draws each visible line series as a polyline inside the chart area's content rectangle, mapping
 * values linearly from the x and y axis ranges. The attribute constructor reads three status texts
 * from the LineChart styleable, and after inflation the x axis becomes a LineChartXAxis.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.raldedor.febos_hp.R;

public class LineChart extends XYChart {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
		
		parseAttributes(a);
	}

	/**
	 * Indexes 2, 1 and 0 give the waiting, no-data and interval-too-long texts; the array is
	 * recycled here, so it must not be read afterwards.
	 */
	private void parseAttributes(TypedArray a)
	{
		textWaitingData = a.getString(2);
		textNoData = a.getString(1);
		textIntervalTooLong = a.getString(0);
		
		a.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initialize();
	}

	/**
	 * Skipped in edit mode, so the layout preview never builds a LineChartXAxis.
	 */
	private void initialize()
	{
		if(isInEditMode())
			return;
		
		this.xAxis = new LineChartXAxis(this);	
	}
	
	@Override
	protected void drawSeries(Canvas canvas) 
	{
		RectF drawingRect = this.chartArea.getContentRect();
		
		for(int i=0; i<this.series.size(); i++) 
		{
			LineSeries series = (LineSeries)this.series.get(i);
			
			// Se la serie non è visibile passa alla prossima
			if(series.isVisible() == false)
				continue;
					
			Paint paint = series.getLinePaint(this.getScaleMultiplier());
			int pointNumber= series.getPoints().size(); 
			
			Path path = new Path(); 
			path.reset();
	
			// The first point opens the path with moveTo, and each later point adds a lineTo
			// segment, so a series needs at least one point.
			PointF p = translatePoint(drawingRect, new PointF(series.getPoints().get(0).x, series.getPoints().get(0).y));
			path.moveTo(p.x, p.y); 
			
			// Disegna simboli
    		if(series.isShowSeriesPointSymbol()) 
    			canvas.drawCircle(p.x, p.y, 0.01f, series.getLinePaint(this.getScaleMultiplier()));
			
			for (int j = 1; j < pointNumber; j++) 
			{
				p = translatePoint(drawingRect, new PointF(series.getPoints().get(j).x, series.getPoints().get(j).y));
				path.lineTo(p.x, p.y);
				
				// Disegna simboli
        		if(series.isShowSeriesPointSymbol()) 
        			canvas.drawCircle(p.x, p.y, 0.01f, paint);
			}
			
			canvas.drawPath(path, paint);
		}
		
	}

	/**
	 * Flips y because canvas y grows downward; e.g. x range 0..100, left 0.1, width 0.8, x = 25
	 * gives 0.1 + 0.8 × 0.25 = 0.3.
	 */
	private PointF translatePoint(RectF drawingAreaRect, PointF pointToTranslate)
	{
		float newX = drawingAreaRect.left + drawingAreaRect.width() * (pointToTranslate.x - this.xAxis.getValueMin()) / (this.xAxis.getValueMax() - this.xAxis.getValueMin());
		float newY = drawingAreaRect.bottom - drawingAreaRect.height() * (pointToTranslate.y - this.yAxis.getValueMin()) / (this.yAxis.getValueMax() - this.yAxis.getValueMin());
		
		PointF newPoint = new PointF(newX, newY);
		
		return newPoint;
	}
}
