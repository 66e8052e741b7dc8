package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Dashed horizontal lines at the y-axis tick positions, drawn only when the chart has data.
 */
public class HorizontalGrid {
	
	/// <summary>
	/// Chart controller
	/// </summary>
	XYChart chart;
	
	/// <summary>
    /// Paint che disegna la griglia del controllo
    /// </summary>
	Paint gridPaint;
	
	/// <summary>
    /// Disegna la linea con valore 0
    /// </summary>
    private boolean drawZeroLine = false;
        
    /// <summary>
    /// Colore delle linee della griglia
    /// </summary>
    private int color = 0xFF606060;
	
	public HorizontalGrid(XYChart chart)
	{
		this.chart = chart;
	}
			
	// Inizalizza paint
	public void initialize()
	{
		this.gridPaint = new Paint();
		this.gridPaint.setAntiAlias(true);
		this.gridPaint.setStyle(Paint.Style.STROKE); 
		// Dash and gap lengths are in the same normalised units as the drawing rects.
		this.gridPaint.setPathEffect(new DashPathEffect(new float[] { 0.003f, 0.003f }, 0));
		this.gridPaint.setColor(this.color);
	}

	public void draw(Canvas canvas)
	{
		if(this.chart.hasData() == false)
			return;
		
		// The paint is rebuilt on every draw.
		this.initialize();
		
		RectF drawingRect = this.getDrawingRect();
		
		float[] yValues = this.chart.getYAxis().getScaleNickPositions();
		
		for(int i=0 ; i<yValues.length ; i++)
		{
            // The first tick line is drawn only when drawZeroLine is set. It is false in this
            // class, so that line is skipped.
            if(this.drawZeroLine || i != 0)
			    canvas.drawLine(drawingRect.left, yValues[i], drawingRect.right, yValues[i], this.gridPaint) ;
		}
	}
	
	/// <summary>
    /// Restituisce il rettangolo in cui disegnare la griglia, questo
    /// rettangolo è uguale all'area contenuti tranne che sul margine sinistro
    /// </summary>
    /// <returns>RectF</returns>
    public RectF getDrawingRect()
    {
        // The left edge is the y axis right edge and the right edge is the canvas content right.
        // Top and bottom come from the y-axis scale rect.
        RectF rect = new RectF();

        RectF rectContent = this.chart.getChartCanvas().getContentRect();
        RectF rectYScale = this.chart.getYAxis().getDrawingRect();
        RectF rectYScaleMarkers = this.chart.getYAxis().getScaleRect();

        rect.set(rectYScale.right, rectYScaleMarkers.top, rectContent.right, rectYScaleMarkers.bottom);

        return rect;
    }

}
