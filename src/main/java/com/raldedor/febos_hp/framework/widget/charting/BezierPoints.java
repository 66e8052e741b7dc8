package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.PointF;

/**
 * For n+1 knots, each control point array holds n entries, one per segment.
 */
public class BezierPoints {
	
	/// <summary>
	/// Punti di base
	/// </summary>
	public PointF[] knots;
	
	/// <summary>
	/// Punti di controllo sulla prima linea
	/// </summary>
	public PointF[] firstControlPoints;
	
	/// <summary>
	/// Punti di controllo sulla seconda linea
	/// </summary>
	public PointF[] secondControlPoints;

}
