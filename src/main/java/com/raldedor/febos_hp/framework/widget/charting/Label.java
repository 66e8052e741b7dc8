/*
 * Pairs a text string with a PointF position; both stay replaceable through the setters after
 * construction.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.PointF;

public class Label {
	
	String text;
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public PointF getPoint() {
		return point;
	}

	public void setPoint(PointF point) {
		this.point = point;
	}

	PointF point;
	
	public Label(String text, PointF point)
	{
		this.text = text;
		this.point = point;
	}
}
