package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Chart background in normalised units: width is always 1 and height is the view's height-to-width
 * ratio.
 */
public class ChartCanvas {
	
	/// <summary>
	/// Chart controller
	/// </summary>
	XYChart chart;
	
	/// <summary>
    /// Brush che disegna il colore di background del controllo
    /// </summary>
    Paint canvasPaint;
	
	/// <summary>
    /// Brush che disegna il colore di background del controllo in assenza di dati
    /// </summary>
    Paint canvasPaintNoData;

    /// <summary>
    /// Colore di background del controllo in assenza di dati
    /// </summary>
    private int backgroundColorNoData = Color.TRANSPARENT;

    /// <summary>
    /// Colore di background del controllo
    /// </summary>
    private int backgroundColor = Color.TRANSPARENT;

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
    private float borderWidth = 0;
    
	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	/// <summary>
    /// Margine sinistro del controllo
    /// </summary>
    private float paddingLeft = 10.0f;
	
	/**
	 * Paddings are stored unscaled, default 10, and multiplied by the chart's scale multiplier on
	 * read. The setters take unscaled values.
	 */
	public float getPaddingLeft() {
		return paddingLeft * this.chart.getScaleMultiplier();
	}

	public void setPaddingLeft(float paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	/// <summary>
    /// Margine destro del controllo
    /// </summary>
    private float paddingRight = 10.0f;
	
	public float getPaddingRight() {
		return paddingRight * this.chart.getScaleMultiplier();
	}

	public void setPaddingRight(float paddingRight) {
		this.paddingRight = paddingRight;
	}

	/// <summary>
    /// Margine in alto del controllo
    /// </summary>
    private float paddingTop = 10.0f;
	
	public float getPaddingTop() {
		return paddingTop * this.chart.getScaleMultiplier();
	}

	public void setPaddingTop(float paddingTop) {
		this.paddingTop = paddingTop;
	}

	/// <summary>
    /// Margine in basso del controllo
    /// </summary>
    private float paddingBottom = 10.0f;

	public float getPaddingBottom() {
		return paddingBottom * this.chart.getScaleMultiplier();
	}

	public void setPaddingBottom(float paddingBottom) {
		this.paddingBottom = paddingBottom;
	}
	
	public ChartCanvas(XYChart chart)
	{
		this.chart = chart;
	}
			
	// Inizalizza paint
	public void initialize()
	{
		// Must run before draw, because draw uses these paints and does not create them itself.
		this.canvasPaint = new Paint();
		this.canvasPaint.setAntiAlias(true);
		this.canvasPaint.setStyle(Paint.Style.FILL); 
		this.canvasPaint.setColor(this.backgroundColor);
		
		this.canvasPaintNoData = new Paint();
		this.canvasPaintNoData.setAntiAlias(true);
		this.canvasPaintNoData.setStyle(Paint.Style.FILL); 
		this.canvasPaintNoData.setColor(this.backgroundColorNoData);
	}
	
	public void draw(Canvas canvas) 
	{
		// Without data, a smaller inset rect is filled with the no-data colour.
		if(this.chart.hasData())
		{
			// Draw canvas background
			canvas.drawRect(getDrawingRect(), this.canvasPaint);
		}
		else
		{
			// Draw canvas background
			canvas.drawRect(getDrawingRectNoData(), this.canvasPaintNoData);
		}
	}
	
	/// <summary>
    /// Restituisce il rettangolo in cui disegnare il controllo, non sono veramente usati
    /// i valori del rettangolo assoluti, servono le rapporto tra altezza e e larghezza
    /// </summary>
    /// <returns>RectF</returns>
    public RectF getDrawingRect()
    {
        RectF rect = new RectF();

        // Example: a 400x200 view gives the rect 0, 0, 1, 0.5.
        rect.set(0.0f, 0.0f, 1.0f, 1/((float)this.chart.getWidth() / (float)this.chart.getHeight()));

        return rect;
    }

    /// <summary>
    /// Restituisce il rettangolo in cui disegnare il controllo in assenza di dati
    /// </summary>
    /// <returns>RectF</returns>
    public RectF getDrawingRectNoData()
    {
        RectF rect = new RectF();

        // Insets 5% on the left, top and right. The bottom is 0.95 of the normalised height.
        // Example: 400x200 gives 0.05, 0.05, 0.95, 0.475.
        rect.set(0.05f, 0.05f, 0.95f, (0.95f)/((float)this.chart.getWidth() / (float)this.chart.getHeight()));

        return rect;
    }

    // Calcola il rettangolo dei contenuti
    public RectF getContentRect()
    {
        RectF rect = new RectF();

        RectF rectDrawing = this.getDrawingRect();

        // The scaled paddings are subtracted in the same normalised units as the drawing rect.
        rect.set(rectDrawing.left + getPaddingLeft(), rectDrawing.top + getPaddingTop(), rectDrawing.right - getPaddingRight(), rectDrawing.bottom - getPaddingBottom());

        return rect;
    }

}
