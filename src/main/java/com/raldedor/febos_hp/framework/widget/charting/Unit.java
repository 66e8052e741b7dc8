package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.raldedor.febos_hp.framework.utilities.Utilities;

/**
 * Unità di misura del grafico.<br/>
 * Gestisce{@link XYChart} l'unità di misura che è relativa ai valori sull'asse
 * delle y , con la seguente modalità:<br/>
 * <ul>
 * <li>Testo sempre gestito in grassetto</li>
 * <li>Semplice disegno a partire dalla posizione del grafico {@link XYChart}</li>
 * </ul>
 * 
 */
public class Unit {
	private Paint textPaint;
	private Paint textBorderPaint;
	XYChart chart;
	/** il padding a sinistra dell'unità value che ci interessa */
	private float paddingLeft = 10;
	/** il padding a sopra dell'unità value a cui ci interessa */
	private float paddingTop = 10;
	/** unità di misura */
	private String unitText= "kW";
	/**
	 * Unscaled size; the chart's scale multiplier is applied when the paints are built.
	 */
	private float unitTextSize= 50f;
	private int textColor= 0x66FFFFFF;
	private int borderColor= 0x22000000;
	/**
	 * Unlike the text size, the outline width is not multiplied by the scale multiplier.
	 */
	private float borderWidth= 0.005f;
	
	/**
	 * a sommare a partire dal padding ottimale , il suo padding che serve ad
	 * aggiustare la particolare posizione rispetto all'asse y
	 * 
	 * @return
	 */
	public float getPaddingLeft() {
		// The stored value is unscaled; e.g. 10 with multiplier 2 returns 20.
		return paddingLeft*chart.getScaleMultiplier();
	}

	/**
	 * Permette di impostare
	 * 
	 * @param aPaddingLeft coordinate relative da sommare, con 1 come massimo alla
	 *          larghezza del grafico, e 0 come valore che non sposta il testo
	 */
	public void setPaddingLeft(float aPaddingLeft) {
		// Stored unscaled; getPaddingLeft applies the scale multiplier on every read.
		this.paddingLeft= aPaddingLeft;
	}

	/**
	 * a sommare a partire dal padding coordinate del pannello , alla partenza
	 * del draw dell' unità di misura
	 * 
	 * @return
	 */
	public float getPaddingTop() {
		return paddingTop*chart.getScaleMultiplier();
	}

	/**
	 * Permette di impostare
	 * 
	 * @param aPaddingTop coordinate relative da sommare, con 1 come massimo alla
	 *          altezza del grafico, e 0 come valore che non sposta il testo
	 */
	public void setPaddingTop(float aPaddingTop) {
		this.paddingTop= aPaddingTop;
	}
	/**
	 * restituisce il testo di identificazione delle unità scelte per il modello
	 *
	 * @return
	 */
	public String getUnitText() {
		return unitText;
	}
	/**
	 * Permette di impostare il testo di identificazione delle unità scelte per il
	 * modello
	 * 
	 * @param aUnitText
	 */
	public void setUnitText(final String aUnitText) {
		this.unitText= aUnitText;
	}
	/**
	 * @return font size del testo unit
	 */
	public float getUnitTextSize() {
		return unitTextSize;
	}

	/**
	 * @param aUnitTextSize font size , non tiene conto di eventuali
	 *          scale factor del grafico, i quali vengono
	 *          applicati automaticamente
	 */
	public void setUnitTextSize(float aUnitTextSize) {
		// Takes effect at the next draw, because draw rebuilds the paints.
		this.unitTextSize= aUnitTextSize;
	}
	/**
	 * @return colore del font usato per disegnare il testo unit
	 */
	public int getUnitTextColor() {
		return textColor;
	}

	/**
	 * @param aUnitTextColor font color , con alpha per
	 *          trasparenza
	 */
	public void setUnitTextColor(int aUnitTextColor) {
		this.textColor= aUnitTextColor;
	}
	/**
	 * costruttore a pieno carico informativo
	 * 
	 * @param chart riferimento al grafico parente
	 */
	public Unit(XYChart chart) {
		this.chart = chart;
	}
	/** inizializza le risorse per il disegno a partire dallo stile corrente utilizzato nel grafico */
	public void initialize() {
		textPaint= new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(unitTextSize * chart.getScaleMultiplier());
		textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// Gestione del bordo del testo di uscita
		textBorderPaint= new Paint();
		textBorderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textBorderPaint.setColor(borderColor);
		textBorderPaint.setStrokeWidth(borderWidth);
		textBorderPaint.setAntiAlias(true);
		textBorderPaint.setTextAlign(Paint.Align.LEFT);
		textBorderPaint.setStyle(Paint.Style.STROKE);
		textBorderPaint.setTextSize(unitTextSize * chart.getScaleMultiplier());
		textBorderPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

	}
	/**
	 * disegna il testo del'unità scelta
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {

		// Nothing is drawn while the chart has no data.
		if (!chart.hasData()) {
			return;
		}

		// Paints are rebuilt on every draw, so changes to the setters or the scale multiplier
		// apply without another call.
		initialize();
		RectF aDrawingArea=chart.getChartArea().getDrawingRect();

		// Adding the text height to the top puts the baseline below the padding, so the whole text
		// lies inside the area.
		float aHeight=Utilities.getTextHeightByBounds(unitText, textBorderPaint, chart.getWidth());

		// Fill first, then outline: in the reverse order the fill would cover the inner half of
		// the stroke.
		Utilities.drawTextOnCanvasWithMagnifier(canvas, unitText, aDrawingArea.left + getPaddingLeft(),
		      aDrawingArea.top + getPaddingTop()+aHeight, textPaint);
		Utilities.drawTextOnCanvasWithMagnifier(canvas, unitText, aDrawingArea.left + getPaddingLeft(),
		      aDrawingArea.top + getPaddingTop()+aHeight, textBorderPaint);
	}

}
