package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.raldedor.febos_hp.framework.utilities.Utilities;

/**
 * Indicatore di progresso del grafico.<br/>
 * Disegna sul grafico {@link XYChart} la percentuale di progresso completata.
 */
public class ProgressIndicator {
    /** riferimento al grafico parente */
    XYChart chart;
    /**
     * Stored as given, with no clamping; draw rounds it to a whole number.
     */
    float percentage = 0;
	Paint textProgressPaint;
	Paint gridPaint;
	private int color = 0xFF404040;
	/**
	 * costruttore a pieno carico informativo
	 *
	 * @param chart riferimento al grafico parente
	 */
	public ProgressIndicator(XYChart chart) {
		this.chart = chart;
	}

	/**
	 * utile per il draw del grafico , imposta in percentuale completata
	 *
	 * @param percentage
	 */
	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public float getPercentage() {
		return percentage;
	}
	/** inizializza le risorse per il disegno sul canvas del testo percentuale al centro del grafico */
	public void initialize() {
		// Must run before draw, since draw uses textProgressPaint without checking it.
		textProgressPaint = new Paint();
		textProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textProgressPaint.setColor(0xFFeeeeee);
		textProgressPaint.setAntiAlias(true);
		textProgressPaint.setTextAlign(Paint.Align.CENTER);
		textProgressPaint.setStyle(Paint.Style.FILL);
		// Text size follows the chart's scale multiplier, e.g. 50 with multiplier 2 gives 100.
		textProgressPaint.setTextSize(50.f * chart.getScaleMultiplier());
		textProgressPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Paint.Style.STROKE);

		gridPaint.setColor(color);
	}
	/**
	 * disegna il testo della percentuale di progresso completata.
	 *
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		// Anchored at (0.5, 0.3) like PieChart.displayProgress; e.g. 99.6 shows as "100 %".
		Utilities.drawTextOnCanvasWithMagnifier(canvas,
		      String.format("%.0f", percentage)+" %", 0.5f, 0.3f,
		      textProgressPaint);
	}


	/**
	 * restituisce le cordinate reali di area disponibile per il disegno
	 * 
	 * @return coordinate rettangolo con misure del grafico rapportate a quelle
	 *         canvas disponibili
	 */
	public RectF getDrawingRect() {
		RectF rect = new RectF();
		rect.set(0, 0, 1, 1);
		return rect;
	}

}
