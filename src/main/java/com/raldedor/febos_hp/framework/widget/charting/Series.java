package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Base of the chart series: the points to draw (x = epoch ms, y = value) and whether the series is
 * shown. Subclasses add their own paint.
 */
public class Series {

	/**
	 * Read directly by XYChart.hasData; subclasses may replace the list.
	 */
	protected ArrayList<PointF> points = new ArrayList<>();

	private boolean visible = true;

	public ArrayList<PointF> getPoints() {
		return points;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
