package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.widget.MultilineText;

/**
 * Plot background between the axes. When the chart has no data, it also prints the chart's current
 * text at the centre.
 */
public class ChartArea {
	
	/// <summary>
	/// Chart controller
	/// </summary>
	XYChart chart;
	
	/// <summary>
    /// Brush che disegna il colore di background del controllo
    /// </summary>
	Paint areaPaint;
	
	/// <summary>
    /// Colore border
    /// </summary>
    private int borderColor = Color.TRANSPARENT;
    public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	/// <summary>
    /// Spessore border
    /// </summary>
    private float borderWidth = 0.0f;
    public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}
	
	/// <summary>
    /// Colore di background del controllo
    /// </summary>
    private int backgroundColor = 0x55000000;
	
	public ChartArea(XYChart chart)
	{
		this.chart = chart;
	}
	
	
	// Inizializza paint
	private void initialize()
	{
		this.areaPaint = new Paint();
		this.areaPaint.setAntiAlias(true);
		this.areaPaint.setStyle(Paint.Style.FILL); 
		this.areaPaint.setColor(this.backgroundColor);
	}
		
	public void draw(Canvas canvas) 
	{
		try
		{
			// The paint is rebuilt on every draw.
			this.initialize();
		
			RectF drawingRect = this.getDrawingRect();
		
			// Draw area background
			canvas.drawRect(drawingRect, this.areaPaint);
			
			// With data only the background is drawn; the message is only for the empty case.
			if(this.chart.hasData())
				return;
			
			// Se non ci sono dati si stampa il messaggio corrente del grafico
			float centerX = drawingRect.centerX();
			float centerY = drawingRect.centerY();
			
			MultilineText multiText = new MultilineText(chart.getCurrentText());
			multiText.setXScale(chart.getWidth());
			multiText.setYScale(chart.getWidth());
			multiText.setAnchorPoint(new PointF(centerX, centerY));
			
			multiText.draw(canvas);
		}
		catch(Exception ex)
		{
			LogBridge.d("ChartArea", "Error drawing chart area: " + ex.getMessage());
			
		}
	}
	
	/// <summary>
    /// Restituisce il rettangolo in cui disegnare l'area. Va dal bordo destro della scala y
    /// al bordo destro della scala x e dal bordo superiore della scala y a quello superiore della scala x.
    /// </summary>
    /// <returns>RectF</returns>
    public RectF getDrawingRect()
    {
        // Spans from the y axis right edge to the x axis right edge, and from the y axis top down
        // to the x axis top. Both axes must exist before this is called.
        RectF rect = new RectF();

        RectF rectYScale = this.chart.getYAxis().getDrawingRect();
        RectF rectXScale = this.chart.getXAxis().getDrawingRect();

        // Assegnamento di Rect
        rect.set(rectYScale.right, rectYScale.top, rectXScale.right, rectXScale.top);

        return rect;
    }

	// Calcola il rettangolo dei contenuti
    public RectF getContentRect()
    {
        // Horizontal extent comes from the x-axis scale rect and vertical extent from the y-axis
        // scale rect. This is the rect the series points are mapped into.
        RectF rect = new RectF();
        
        RectF rectYScale = this.chart.getYAxis().getScaleRect();
        RectF rectXScale = this.chart.getXAxis().getScaleRect();
        
        rect.set(rectXScale.left, rectYScale.top, rectXScale.right, rectYScale.bottom);

        return rect;
    }

}
