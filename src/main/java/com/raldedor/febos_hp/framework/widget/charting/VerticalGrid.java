package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Griglia verticale del grafico.
 * <br/>Implementa le linee del asse orizzontale, o x, permettendo
 * di disegnarne solo una ogni <code>drawUnitCount</code> passi, per non produrre
 * disturbi visivi.
 */
public class VerticalGrid {
    Paint gridPaint;
    XYChart chart;
    /**
     * permettere di cambiare il colore della linea di divisione verticale
     */
	private int color = 0xFF606060;

	/**
	 * Permette di disegnare solo una linea ogni <code>drawUnitCount</code>
	 * incrementi di x
	 */
	public int drawUnitCount = 1;

	/**
	 * costruzione a pieno carico
	 * 
	 * @param chart riferimento al grafico
	 */
	public VerticalGrid(XYChart chart) {
		this.chart = chart;
	}
	/** inizializza le risorse per il disegno , indicato per un campo aggiustamento style dopo esecuzione operazioni impostazioni a runtime nel grafico*/
	public void initialize() {
		gridPaint = new Paint();
		// Smooths out edges of what is drawn without affecting shape.
		gridPaint.setAntiAlias(true);
		// Makes the bars hollow
		gridPaint.setStyle(Paint.Style.STROKE);
		// Dashes the curve at 0.003*canvas.getWidth()
		gridPaint.setPathEffect(new DashPathEffect(new float[] { 0.003f,
		    0.003f }, 0));
		gridPaint.setColor(color);
	}
	/**
	 * disegna le linee verticali. Accede ai settaggi e alle impostazioni attuali del
	 * grafico , per ottenere la griglia di valori su cui disegnare.
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		if (!chart.hasData())
			return;

		// The paint is rebuilt on every draw, so colour changes apply at once.
		initialize();

		RectF aDrawingSize = getDrawingRect();
		RectF aDrawingRect = chart.getChartArea().getContentRect();
		long ix = chart.getXAxis().getValueMin();
		// Starting at drawUnitCount makes the first step draw at valueMin; with 3, lines fall on
		// steps 0, 3, 6 and so on.
		int i = drawUnitCount;
		// Runs one increment past valueMax, so the last line lies at or beyond the maximum. The
		// increment depends on ix and must be positive for the loop to end.
		while (
			ix <= chart.getXAxis().getValueMax() 
		      + chart.getXAxis().getTimeIncrement(ix)) {

			if (++i < drawUnitCount) {
				ix += chart.getXAxis().getTimeIncrement(ix);
				continue;
			}
			i = 0;
			// x comes from the content rect, while the vertical span comes from getDrawingRect.
			canvas.drawLine(translatePoint(aDrawingRect, ix), aDrawingSize.bottom,
			    translatePoint(aDrawingRect, ix), aDrawingSize.top, gridPaint);
			ix += chart.getXAxis().getTimeIncrement(ix);
		}

	}

	/**
	 * restituisce le cordinate reali di area disponibile per disegnare le linee
	 * verticali
	 * 
	 * @return coordinate rettangolo con misure del grafico rapportate a quelle
	 *         canvas disponibili
	 */
	public RectF getDrawingRect() {
		RectF aFullRect = new RectF();
		RectF aChartRect = chart.getChartCanvas().getContentRect();
		RectF aClearRect = chart.getYAxis().getDrawingRect();
		RectF aClearRectUP = chart.getYAxis().getScaleRect();
		// The band runs from the y axis's right edge to the chart's right edge, and from the chart
		// top to the bottom of the y scale.
		aFullRect.set(aClearRect.right, aChartRect.top, aChartRect.right,
		    aClearRectUP.bottom);
		return aFullRect;
	}
	/**
	 * Scala un valore a partire da valore scala asse , a partire dalla posizione
	 * su grafico reale dipendentemente dall'area di disegno disponibile
	 * <code>aCanvasRect</code>
	 * 
	 * @param aCanvasRect Rettangolo con misure del grafico rapportate a quelle
	 *          canvas disponibili
	 * @param aValue Valore X relativo alla scala del grafico
	 * @return
	 */
	private float translatePoint(RectF aCanvasRect, float aValue) {
		// Linear map from min..max to left..right; e.g. min 0, max 100, value 25, left 10 and
		// width 200 give 60.
		float ris = aCanvasRect.left + aCanvasRect.width()
		    * (aValue - chart.getXAxis().getValueMin())
		    / (chart.getXAxis().getValueMax() - chart.getXAxis().getValueMin());
		return ris;
	}
}
