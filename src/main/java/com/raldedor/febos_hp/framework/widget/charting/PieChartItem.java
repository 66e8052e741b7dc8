package com.raldedor.febos_hp.framework.widget.charting;

/**
 * Slice of the pie chart: its value, the label drawn beside it and its colour.
 */
public class PieChartItem {

	private float value;
	private String label;
	private int color;

	public PieChartItem(float value, String label, int color) {
		this.value = value;
		this.label = label;
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public int getColor() {
		return color;
	}
}
