package com.raldedor.febos_hp.framework.widget.charting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.utilities.Utilities;
import com.raldedor.febos_hp.framework.widget.MultilineText;

/**
 * Grafico a torta FebosHP.<br/>
 * Questa classe prevede una gestione personalizzata del disegno
 * {@link View#onDraw(Canvas)} e della dimensione
 * {@link View#onMeasure(int, int)} per ottenere il risultato migliore sia
 * portrait che landscape.<br/>
 * Definisce le operazioni di gestione del grafico:
 * <ul>
 * <li>operazioni con dati {@link #setData(PieChartItem[])}</li>
 * <li>ridisegna {@link #updatePie()}</li>
 * <li>visualizza progresso e messaggi a centro grafico</li>
 * </ul>
 */
public class PieChart extends View {

	private static final String TAG = PieChart.class.getSimpleName();

	private Bitmap bitmapBackground;
	protected String textWaitingData = "";
	protected String textNoData = "";
	protected String textIntervalTooLong = "";
	private Paint backgroundPaint;
	private Paint canvasPaint;
	/**
	 * Alpha 0x55 out of 0xFF, so the disc drawn behind the slices is a translucent dark circle
	 * rather than an opaque one.
	 */
	private int backgroundColor = 0x55000000;
	private PieChartItemExtended[ ] items;
	/**
	 * Start angle in degrees of the first slice; drawArc measures clockwise from the 3 o'clock
	 * direction.
	 */
	float pieRotation = 15;
	/**
	 * Sizes and distances here are fractions of the view width, because the chart canvas is scaled
	 * by getWidth(); e.g. 0.0055 on a 300 px view is about 1.65 px.
	 */
	float sliceStrokeWidth = (float) 0.0055;
	int sliceStrokeColor = 0xFF161616;
	float labelPercentageFontSize = (float) 0.056;
	float labelPercentageDistance = (float) 0.3;
	int labelPercentageColor = 0xFF212121;
	float labelTextFontSize = (float) 0.052;
	float labelTextDistance = (float) 0.46;
	int labelTextColor = 0xFFE2E2E2;
	private boolean drawSliceStroke = false;

	/**
	 * On low-profile displays one vertical unit becomes 0.96 of the width, and the pie is shifted
	 * down by (1 - 0.96) / 2 = 0.02 units.
	 */
	private final static float aspectRatioCorrection = (float) 0.96;
	Paint textProgressPaint;

	/**
	 * Costruttore ad inizializzazione singolo campo programmatica
	 * 
	 * @param context
	 */
	public PieChart(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Costruttore ad inizializzazione di tutti i campi programmatica da grafica
	 * 
	 * @param context
	 * @param attrs
	 */
	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
		    R.styleable.PieChart);
		// This constructor does not call initialize(); the paints are created in onFinishInflate,
		// so they stay null until inflation completes.
		parseAttributes(a);
	}

	private void parseAttributes(TypedArray a) {
		// Populate the attribute variables
		textWaitingData = a.getString(2);
		textNoData = a.getString(1);
		textIntervalTooLong = a.getString(0);

		// Release the TypedArray so that it can be reused.
		a.recycle();
	}
	/** Notify that the view is now fully constructed */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initialize();
	}
	/**
	 * Initialize your custom view
	 */
	private void initialize() {

		// In edit mode the paints are never created; regenerateBackground and updatePie return
		// early for the same reason.
		if (isInEditMode()) {
			// allow visualizer of this component
			return;
		}
		backgroundPaint = new Paint();
		backgroundPaint.setFilterBitmap(true);
		
		textProgressPaint = new Paint();
		textProgressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textProgressPaint.setColor(0xFFeeeeee);
		textProgressPaint.setAntiAlias(true);
		textProgressPaint.setTextAlign(Paint.Align.CENTER);
		textProgressPaint.setStyle(Paint.Style.FILL);
		// The size is in canvas units: displayProgress scales the canvas by the width, so on a 300
		// px view this is about 17 px.
		textProgressPaint.setTextSize(0.056f);
		textProgressPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textProgressPaint.setLinearText(true);
		
		// initialize paint
		canvasPaint = new Paint();
		canvasPaint.setAntiAlias(true);
		canvasPaint.setStyle(Paint.Style.FILL);
		canvasPaint.setColor(backgroundColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Try for a width based on our minimum
		int widthNeeded = chooseDimension(
		    MeasureSpec.getMode(widthMeasureSpec),
		    MeasureSpec.getSize(widthMeasureSpec));

		// Try for a height based on our minimum
		int heightNeeded = chooseDimension(
		    MeasureSpec.getMode(heightMeasureSpec),
		    MeasureSpec.getSize(heightMeasureSpec));

		// sceglo la dimensione minima
		int sizeNeeded = Math.min(widthNeeded, heightNeeded);

		// The view is always square, using the smaller of the two proposed sizes.
		setMeasuredDimension(sizeNeeded, sizeNeeded);
	}

	/** Choose a dimension based on a measure spec */
	private int chooseDimension(
	        int modeHorizontal, int horizontalSize) {

		int retVal = 0;
		// Only UNSPECIFIED reaches this branch and gets the fixed 300 px.
		if (modeHorizontal != MeasureSpec.AT_MOST
		    && modeHorizontal != MeasureSpec.EXACTLY) {
			// Use the ideal size
			retVal = getPreferredSize();
		} else { // (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY)
			retVal = horizontalSize;
		}
		return retVal;
	}

	/** Return the preferred size in pixels */
	private int getPreferredSize() {
		return 300;
	}

	/** disegna lo sfondo di questa mappa */
	private void drawBackground(Canvas canvas) {
		// Before the first onSizeChanged no bitmap exists and nothing is drawn.
		if (bitmapBackground == null) {
			LogBridge.d(TAG, "Background not created");
			return;
		}
		canvas.drawBitmap(bitmapBackground, 0, 0, backgroundPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The whole chart is cached in a bitmap of the view's size, so it must be rebuilt whenever
		// that size changes.
		regenerateBackground();
	}
	private void regenerateBackground() {
		if (isInEditMode()) {
			// allow visualizer of this component
			return;
		}

		// Frees the previous bitmap's pixels; on the first call the field is null and the
		// exception is ignored.
		try {
			bitmapBackground.recycle();
		}
		catch (Exception ex) {
		}

		bitmapBackground = Bitmap.createBitmap(getWidth(), getHeight(),
		    Bitmap.Config.ARGB_8888);

		Canvas chartCanvas = new Canvas(
		    bitmapBackground);
		// x runs 0..1 across the width, and y uses the same unit, reduced to 0.96 on low-profile
		// displays; e.g. width 480 gives 480 px per x unit and 460.8 px per y unit.
		chartCanvas.scale(getWidth(), getWidth() *
		    (isLowProfileGraphic(getContext()) ? aspectRatioCorrection : 1));

		// With no data the new bitmap stays fully transparent.
		if (items != null) {
			// adding the background to the grid
			drawPie(chartCanvas);
			// adding new labels to the grid
			drawLabels(chartCanvas);
		}
	}
	/**
	 * esegue setting dei dati sulle variabili interne di questa componente con
	 * una rappresentazione ottimizzata a partire dai dati grezzi.
	 */
	public void setData(PieChartItem[ ] items) {
		// Null only clears the data; the chart changes after updatePie or a size change.
		if (items == null) {
			this.items = null;
			return;
		}
		this.items = new PieChartItemExtended[items.length];

		// Angles are value / total * 360; e.g. values 30 and 10 give 270 and 90 degrees. A zero
		// total makes zero values NaN, which the drawing loops skip.
		float total = 0;
		for (int i = 0; i < items.length; i++) {
			total += items[i].getValue();
		}

		for (int i = 0; i < items.length; i++) {
			this.items[i] = new PieChartItemExtended(items[i], total);
		}
	}

	/**
	 * esegue disegno della torta su un canvas
	 * 
	 * @param canvas
	 */
	private void drawPie(Canvas canvas) {
	
		// Any exception ends drawing silently, leaving whatever slices were already painted.
		try{
			// initialize pie chart
			Paint paintObj = new Paint();
			paintObj.setFlags(Paint.ANTI_ALIAS_FLAG);
			paintObj.setColor(0xFF00FFFF);
			paintObj.setAntiAlias(true);
			paintObj.setStyle(Paint.Style.FILL);
			
			Paint strokePaintObj = new Paint();
			strokePaintObj.setAntiAlias(true);
			strokePaintObj.setStyle(Paint.Style.STROKE);
			strokePaintObj.setColor(sliceStrokeColor);
			strokePaintObj.setStrokeWidth(sliceStrokeWidth);
			strokePaintObj.setStrokeJoin(Paint.Join.BEVEL);
	
			RectF sliceArea = new RectF(0, 0, 1, 1);
			RectF pieArea = new RectF();
			// scale for shadow
			float scalePieArea = 0.04f;
			sliceArea.set(sliceArea.left + scalePieArea, sliceArea.top
			    + scalePieArea, sliceArea.right - scalePieArea, sliceArea.bottom
			        - scalePieArea);
	
			RectF rect = new RectF(0, 0, 1, 1);
			pieArea = new RectF();
			pieArea.set(rect.left + scalePieArea, rect.top + scalePieArea,
			    rect.right - scalePieArea, rect.bottom - scalePieArea);
			if (isLowProfileGraphic(getContext()))
				pieArea.offset(0, (float) (1 - aspectRatioCorrection) / 2);
	
			// Radius 0.46 + 0.02, so the dark disc shows 0.02 units beyond the slices.
			canvas.drawCircle(pieArea.centerX(), pieArea.centerY(), pieArea.width()
			    / 2 + .02f, canvasPaint);
	
			float startAngle = pieRotation;
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					paintObj.setColor(items[i].getColor());
					float angle = items[i].getAngle();
					// skip empty or undefined slices
					if (angle > 0 && !Float.isNaN(angle)) {
						canvas.drawArc(pieArea, startAngle, angle, true, paintObj);
						startAngle += angle;
					}
				}
	
				if (drawSliceStroke) {
					startAngle = pieRotation;
					for (int i = 0; i < items.length; i++) {
						// NaN > 0 is false, so NaN slices are skipped here too, keeping outlines
						// aligned with the fills.
						if (items[i].getAngle() > 0)
						{
							canvas.drawArc(pieArea, startAngle, items[i].getAngle(), true,
							    strokePaintObj);
							startAngle += items[i].getAngle();
						}
	
					}
				}
			}
		}catch(Exception exDraw){}
	}
	/**
	 * esegue disegno di tutte le descrizioni a partire dai dati della torta in
	 * modo da distribuirle correttamente sul cerchio
	 * 
	 * @param canvas
	 */
	private void drawLabels(Canvas canvas) {

		RectF labelPoint = new RectF();
		RectF rect = getDrawingRect();
		// Inset from 0.15..0.85 by 0.3 leaves 0.45..0.55, centred on 0.5 like the pie.
		labelPoint.set(rect.left + labelPercentageDistance, rect.top
		    + labelPercentageDistance, rect.right - labelPercentageDistance,
		    rect.bottom - labelPercentageDistance);
		float startAngle = pieRotation;
		if (isLowProfileGraphic(getContext()))
			labelPoint.offset(0, (float) (1 - aspectRatioCorrection) / 2);

		if (items != null) {
			// Counts the same slices drawPie draws, so label placement matches the slices shown.
			int numWithValues = 0;
			for (int currentIndex = 0; currentIndex < items.length; currentIndex++) {
				if (items[currentIndex].getAngle() > 0 &&
				    !Float.isNaN(items[currentIndex].getAngle()))
					numWithValues++;
			}

			for (int currentIndex = 0; currentIndex < items.length; currentIndex++) {
				float angle = items[currentIndex].getAngle();
				// skip empty or undefined slices
				if (angle <= 0 || Float.isNaN(angle)) {
					continue;
				}

				// Draw the label in the middle of each slice.
				float percentageXLoc;
				float percentageYLoc;
				// A single slice is the whole disc, so its label goes in the middle rather than on
				// a radius.
				if (numWithValues == 1 || numWithValues == 0) {
					// place the label in the center if there is only one slice
					percentageXLoc = labelPoint.centerX();
					percentageYLoc = labelPoint.centerY();
				} else {
					// Label sits 0.3 units from the centre on the slice's mid angle; e.g. start 15
					// and angle 90 give mid angle 60 and x = 0.5 + 0.3 * cos 60 = 0.65.
					percentageXLoc = (float) (labelPoint.centerX() + labelPercentageDistance
					    * Math.cos(Math.toRadians(startAngle + items[currentIndex].getAngle() / 2)));
					percentageYLoc = (float) (labelPoint.centerY() + labelPercentageDistance
					    * Math.sin(Math.toRadians(startAngle + items[currentIndex].getAngle() / 2)));
				}
				String label = items[currentIndex].getLabel();
				MultilineText percentageMLT = new MultilineText(label);

				MultilineText mlt = new MultilineText(label);
				mlt.setXScale(getWidth());
				mlt.setYScale(getWidth());
				mlt.setAnchorPoint(new PointF(percentageXLoc, percentageYLoc));
				mlt.draw(canvas);
				// Advanced only for drawn slices, matching the angles used in drawPie.
				startAngle += items[currentIndex].getAngle();
			}
			// Non-null items with nothing drawable, such as an empty array or all-zero values,
			// show textNoData at the centre.
			if (numWithValues == 0) {
				float percentageXLoc = labelPoint.centerX();
				float percentageYLoc = labelPoint.centerY();

				MultilineText mlt = new MultilineText(textNoData);
				mlt.setXScale(getWidth());
				mlt.setYScale(getWidth());
				mlt.setAnchorPoint(new PointF(percentageXLoc, percentageYLoc));
				mlt.draw(canvas);
			}

		}
	}

	/**
	 * disegna la torta a partire dai dati. Richiede che in memoria siano
	 * disponibili i dati del grafico altrimenti il grafico conterrà una
	 * parte di torta sola o vuota.
	 */
	public void updatePie() {
		if (isInEditMode()) {
			// allow visualizer of this component
			return;
		}
		try{
			
			// invalidate makes onDraw copy the new bitmap; exceptions from rebuilding are ignored.
			regenerateBackground();
			invalidate();
			
		}catch(Exception exUpdate){
			
		}
	}

	/**
	 * mostra il progresso con percentuale in testa
	 *
	 * @param percentage progresso in percentuale completata ad esempio 55 (%)oppure
	 *          0
	 */
	public void displayProgress(float percentage) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			// not laid out yet, nothing to draw on
			return;
		}
		try {
			// The progress text replaces the cached pie until the next updatePie or size change.
			// This canvas is scaled without the low-profile correction.
			bitmapBackground.recycle();
		}
		catch (Exception ex) {
		}
		bitmapBackground = Bitmap.createBitmap(getWidth(), getHeight(),
		    Bitmap.Config.ARGB_8888);

		// update background , no data
		Canvas chartCanvas = new Canvas(
		    bitmapBackground);
		chartCanvas.scale(getWidth(), getWidth());
		// Rounded to whole percent with the default locale; e.g. 55.6 gives "56 %".
		Utilities.drawTextOnCanvasWithMagnifier(chartCanvas,
			      String.format("%.0f", percentage)+" %", 0.5f, 0.3f,
			      textProgressPaint);
		invalidate();
	}
	/** restituisce coordinate per disegno dei dati */
	public RectF getDrawingRect() {
		// A new rectangle on each call, so callers may modify it without affecting later calls.
		return new RectF((float)0.15, (float)0.15, (float)0.85, (float)0.85);
	}
	/**
	 * Helper for examining the layout that provides the support. This varies with
	 * platform.
	 */
	public static boolean isLowProfileGraphic(Context aContext) {
		WindowManager myWin =
		    (WindowManager) aContext.getSystemService(
		        android.content.Context.WINDOW_SERVICE);
		Display d = myWin.getDefaultDisplay();
		int myCurrentHeight = d.getHeight();
		int myCurrentWidth = d.getWidth();

		DisplayMetrics myDm = new DisplayMetrics();
		d.getMetrics(myDm);
		// Is it droid display ?
		if (myCurrentWidth == 480 && myCurrentHeight <= 800
		    && myDm.density < 1.5)
			return true;
		return false;
	}
}
