package com.raldedor.febos_hp.framework.widget.charting;

/**
 * Elemento fetta del grafico a torta.<br/>
 * Questa classe estende {@link PieChartItem} includendo il carico totale nelle
 * torta e misure proporzionali come l' angolo di rotazione e la percentuale.
 * Tale dato viene utilizzato nel disegno della torta
 */
public class PieChartItemExtended extends PieChartItem {

	private float total = 0;

	public PieChartItemExtended(float total, float value, String label, int color) {
		super(value, label, color);
		this.total = total;
	}

	public PieChartItemExtended(PieChartItem item, float total) {
		super(item.getValue(), item.getLabel(), item.getColor());
		this.total = total;
	}

	/**
	 * @return rotazione in gradi di questa fetta rispetto al carico totale
	 *         sottoforma di angolo
	 */
	public float getAngle() {
		// E.g. value 30 of total 120 gives 90 degrees; a zero total gives NaN for a zero value,
		// which PieChart skips.
		return (getValue() / total) * 360;
	}

	/**
	 * @return percentuale in carico di questa fetta rispetto al totale della
	 *         torta
	 */
	public float getPercentage() {
		return (getValue() / total) * 100;
	}

}
