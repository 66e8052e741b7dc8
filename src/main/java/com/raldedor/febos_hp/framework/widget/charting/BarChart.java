package com.raldedor.febos_hp.framework.widget.charting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.raldedor.febos_hp.R;

/**
 * Draws each visible series as filled columns, with one group of side-by-side bars per sample
 * interval. After inflation the x axis is replaced by a BarChartXAxis.
 */
public class BarChart extends XYChart {
	
	// Coefficiente che indica la percentuale dell'ampiezza dell'intervallo 
	// utilizzata per ogni gruppo di barre: la larghezza di ogni barra è pari 
	// all'ampiezza dell'intervallo moltiplicata per questo coefficiente 
	// e divisa per il numero di serie
	private final float groupSizeRatio = 0.8f;
	
	public float getGroupSizeRatio()
	{
		return this.groupSizeRatio;
	}
	
	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
		
		parseAttributes(a);
	}

	/**
	 * Reads the status texts by index: 0 interval too long, 1 no data, 2 waiting for data. The
	 * array is recycled here, so it must not be read afterwards.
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

	private void initialize()
	{
		// In the layout editor the x axis is not replaced.
		if(isInEditMode())
			return;
		
		this.xAxis = new BarChartXAxis(this);	
	}
	
	@Override
	protected void drawSeries(Canvas canvas) 
	{
		RectF drawingRect = this.chartArea.getContentRect();
		
		// Needs at least one series, and the first series needs at least one point. Example: width
		// 0.8 and 8 expected samples give 0.1 per interval and 0.08 per group; with 2 series each
		// bar is 0.04.
		float barWidth = (drawingRect.width()/this.expectedSampleCount)*groupSizeRatio;
		// La seguente formula suddivide in parti uguali la base per il numero di serie
		barWidth = barWidth / this.series.size();
		
		// Ricerca punto di partenza della base
		BarSeries firstSeries = (BarSeries)this.series.get(0);
		PointF firstPoint = firstSeries.getPoints().get(0);
		firstPoint = translatePoint(drawingRect, new PointF(firstPoint.x, firstPoint.y));

		// Hidden series do not advance the offset, so visible bars stay adjacent. The width is
		// still divided by all series, hidden ones included.
		float xOffset = 0.0f;  // Offset orizzontale da cui cominciare a disegnare
		for(int i=0; i<this.series.size(); i++) 
		{
			BarSeries series = (BarSeries)this.series.get(i);
			
			if(series.isVisible() == false)
				continue;
					
			Paint paint = series.getBarPaint();
			
			int pointNumber= series.getPoints().size(); 
	
			for (int j = 0; j < pointNumber; j++) 
			{
				// Values below the y minimum are placeholders and produce no bar.
				if(series.getPoints().get(j).y < this.getYAxis().getValueMin()) // Se è un valore fittizio non lo disegna
					continue;
				
				PointF transformedPoint = translatePoint(drawingRect, new PointF(series.getPoints().get(j).x, series.getPoints().get(j).y));
				
				// xOffset serve per shiftare le serie per disegnare le barre una 
				// accanto all'altra se sono più di una
				// garantendo così su ogni intervallo un fascio di N colonne con
				// N pari al numero delle serie
				RectF rect = new RectF();
				
				// The bar runs from the content bottom up to the point's y. Its left edge starts
				// at the sample x, so the group is not centred on the sample.
				rect.set(transformedPoint.x + xOffset, drawingRect.bottom, transformedPoint.x + barWidth + xOffset, transformedPoint.y);
				canvas.drawRect(rect, paint);
			}
			
			xOffset = xOffset + barWidth;
			
		}
		
	}

	/**
	 * Maps data values linearly into the rect, with y inverted because canvas y grows downward.
	 * Example: x axis 0..10, value 5, left 0.1, width 0.8 gives 0.5. Equal axis min and max divide
	 * by zero.
	 */
	private PointF translatePoint(RectF drawingAreaRect, PointF pointToTranslate)
	{
		float newX = drawingAreaRect.left + drawingAreaRect.width() * (pointToTranslate.x - this.xAxis.getValueMin()) / (this.xAxis.getValueMax() - this.xAxis.getValueMin());
		float newY = drawingAreaRect.bottom - drawingAreaRect.height() * (pointToTranslate.y - this.yAxis.getValueMin()) / (this.yAxis.getValueMax() - this.yAxis.getValueMin());
		
		PointF newPoint = new PointF(newX, newY);
		
		return newPoint;
	}
}
