package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.PointF;

/**
 * Computes cubic Bezier control points for a smooth curve through every knot. Segment i joins
 * knots[i] and knots[i+1] using firstControlPoints[i] and secondControlPoints[i].
 */
public class BezierDrawHelper {
	
	/**
	 * Returns null for a null array or fewer than two knots. The knots array is stored by
	 * reference.
	 */
	public static BezierPoints GetCurveControlPoints(PointF[] knots) {
		if(knots == null)
			return null;
		
		int n = knots.length - 1;
		
		if(n<1) 
			return null;
			
		BezierPoints bezierPoints = new BezierPoints();
		
	    // Caso speciale per n = 1
	    if (n == 1)
	    {
	        // A single segment is handled apart because rhs[0] and rhs[n-1] would be the same
	        // entry. Controls sit at one and two thirds, giving a straight line. Example: x 0 and
	        // 3 give 1 and 2.
	        bezierPoints.knots = knots;
	        
	        bezierPoints.firstControlPoints = new PointF[1];
	        bezierPoints.firstControlPoints[0] = new PointF();
	        bezierPoints.firstControlPoints[0].x = (2 * knots[0].x + knots[1].x) / 3;
	        bezierPoints.firstControlPoints[0].y = (2 * knots[0].y + knots[1].y) / 3;

	        bezierPoints.secondControlPoints = new PointF[1];
	        bezierPoints.secondControlPoints[0] = new PointF();
	        bezierPoints.secondControlPoints[0].x = 2 * bezierPoints.firstControlPoints[0].x - knots[0].x;
	        bezierPoints.secondControlPoints[0].y = 2 * bezierPoints.firstControlPoints[0].y - knots[0].y;
	        
	        return bezierPoints;
	    }

	    // Calcola i punti per n + 1
	    
	    // Lettura knots
	    bezierPoints.knots = knots;
	    
	    // Calcola le prime linee di punti di controllo
	    // Non si usa PointF perchè le coordinate sono double
	    
	    // Coordinate x dei primi punti di controllo
	    double[] xControlPoints;
	    
	    // Coordinate y dei primi punti di controllo
	    double[] yControlPoints;
	    
	    // Vettore dei termini noti per le coordinate x
	    double[] rhsX = new double[n];

	    // Vettore dei termini noti per le coordinate y
	    double[] rhsY = new double[n];
	    
	    // Create righthand side vector
	    for (int i = 1; i < n - 1; i++)
	    {
	        rhsX[i] = 4 * knots[i].x + 2 * knots[i + 1].x;
	    }
	    
	    rhsX[0] = knots[0].x + 2 * knots[1].x;
	    // The last row uses the natural end condition, which matches the 3.5 diagonal in the
	    // solver.
	    rhsX[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0;
	    
	    // Get first control points X-values
	    xControlPoints = GetFirstControlPoints(rhsX);
	    
	    // Creazione vettore membro destro
	    for (int i = 1; i < n - 1; ++i)
	    {
	        rhsY[i] = 4 * knots[i].y + 2 * knots[i + 1].y;
	    }

	    rhsY[0] = knots[0].y + 2 * knots[1].y;
	    rhsY[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0;

	    // Calcola il primo punto di controllo nella coordinata Y
	    yControlPoints = GetFirstControlPoints(rhsY);

	    bezierPoints.firstControlPoints = new PointF[n];
	    bezierPoints.secondControlPoints = new PointF[n];
	    	    
	    // Calcolo punti di controllo restanti
	    for (int i = 0; i < n; i++)
	    {
	        // Prima punto di controllo
	    	PointF firstControlPoint = new PointF((float)xControlPoints[i], (float)yControlPoints[i]);
	    	
	    	bezierPoints.firstControlPoints[i] = firstControlPoint;
	        
	        // Seconda punto di controllo
	        if (i < n - 1)
	            bezierPoints.secondControlPoints[i] = new PointF((float)(2*knots[i + 1].x - xControlPoints[i + 1]), (float)(2*knots[i + 1].y - yControlPoints[i + 1]));
	        else
	        	bezierPoints.secondControlPoints[i] = new PointF((float)((knots[n].x + xControlPoints[n - 1]) / 2), (float)((knots[n].y + yControlPoints[n - 1]) / 2));
	    }

	    return bezierPoints;
		
	}
	
	/// <summary>
	/// Soluzione per i punti di controllo iniziali usando l'algoritmo di Thomas.
	/// </summary>
	/// <param name="rhs">Vettore dei termini noti</param>
	/// <returns>Vettore soluzione</returns>
	private static double[] GetFirstControlPoints(double[] rhs) 
	{
	    // Thomas algorithm for a tridiagonal system with 1 off the diagonal. The diagonal is 2 in
	    // the first row, 4 inside and 3.5 in the last row. One entry returns rhs[0]/2.
	    int n = rhs.length;
	    double[] x = new double[n]; // Solution vector.
	    double[] tmp = new double[n]; // Temp workspace.

	    double b = 2.0;
	    x[0] = rhs[0] / b;
	    
	    for (int i = 1; i < n; i++) // Decomposition and forward substitution.
	    {
	        tmp[i] = 1 / b;
	        b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
	        x[i] = (rhs[i] - x[i - 1]) / b;
	    }
	    
	    for (int i = 1; i < n; i++)
	        x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.

	    return x;
	}

}
