/*
 * Base Android view for a chart whose drawing is cached in two bitmaps: one holds the frame (chart
 * canvas, axes, plot area, grids and unit), and the other holds the series that a subclass draws
 * in drawSeries. onDraw only copies these bitmaps. Data changes therefore show through
 * updateChart, which recalculates the X scale and rebuilds both bitmaps, or through
 * updateChartSeries, which rebuilds only the series bitmap. The component objects are created in
 * onFinishInflate, and xAxis is left for the subclass to assign. Each bitmap canvas is scaled by
 * the view width on both axes, so components draw in fractions of the width.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Describes an abstract charting view formed by a plot area and axes.
 * It is intended to be implemented by concrete chart views.
 */
public abstract class XYChart extends View {

    /**
     * reset sets this to textWaitingData.
     */
    protected String currentText = "";
    public String getCurrentText() {
        return currentText;
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    protected long expectedSampleCount = 1;
    public long getExpectedSampleCount() {
        return expectedSampleCount;
    }

    public void setExpectedSampleCount(long expectedSampleCount) {
        this.expectedSampleCount = expectedSampleCount;
    }

    protected boolean invalidatedBySeries = false;
	protected ProgressIndicator progressIndicator;
    /**
     * Created in initialize, so it is null until the view has been inflated, and every series
     * accessor depends on it.
     */
    protected ArrayList<Series> series;
    public void addSeries(Series s)
    {
        series.add(s);
    }
    public Series[] getAllSeries()
    {
        // Returns a new array, but the Series objects are the same instances the chart holds.
        return series.toArray(new Series[0]);
    }
    public void removeSeries(int i){
        series.remove(i);
    }
    public Series getSeries(int i){
        return series.get(i);
    }
    /**
     * Empties each series' points but keeps the series, and starts no redraw; updateChart or
     * updateChartSeries has to follow for the change to show.
     */
    public void clearAllSeries(){

        for (Series s : series) {
            s.getPoints().clear();
        }

    }

    /**
     * With the width scaling of the bitmap canvases, 600 units span the full view width; a padding
     * of 10 is 10/600 of the width, or 18 pixels on a 1080-pixel-wide view.
     */
    public float getScaleMultiplier()
    {
        return 1.f/600.f;
    }


    protected String textWaitingData = "";
    protected String textNoData = "";
    protected String textIntervalTooLong = "";
    public String getTextWaitingData() {
        return textWaitingData;
    }
    public void setTextWaitingData(String textWaitingData) {
        this.textWaitingData = textWaitingData;
    }
    public String getTextNoData() {
        return textNoData;
    }
    public void setTextNoData(String textNoData) {
        this.textNoData = textNoData;
    }
    public String getTextIntervalTooLong() {return textIntervalTooLong; }
    public void setTextIntervalTooLong(String textIntervalTooLong) {
        this.textIntervalTooLong = textIntervalTooLong; }

    public void reset()
    {
        setCurrentText(textWaitingData);
        if(series == null)
            return;
        for (int i = 0; i < series.size(); i++)
        {
            series.get(i).getPoints().clear();
        }
        // With the points cleared, hasData is false, so regenerateSeriesBackground returns early
        // and seriesBackground stays null, leaving onDraw to paint only the frame bitmap.
        seriesBackground = null;
        updateChart();
    }
    public boolean getDebugMode()
    {
        return false;
    }

    /**
     * Written both by regenerateChartBackground and, through progressBackgroundCanvas, by
     * updateProgress; onDraw shows whichever drew last.
     */
    private Bitmap bitmapBackground;   // Bitmap for the background of the chart control
    Canvas progressBackgroundCanvas = null;

    /**
     * Replaces the frame bitmap with a fresh view-sized one and attaches progressBackgroundCanvas
     * to it, so progress frames take the place of the normal background.
     */
    public void initializeProgressIndicator() {

        recycleBitmap(bitmapBackground);
        try {
            bitmapBackground.recycle();
        } catch (Exception ignored) {
        }
        bitmapBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        progressBackgroundCanvas = new Canvas(bitmapBackground);
        progressBackgroundCanvas.scale(getWidth(), getWidth());

    }


    /**
     * Each call clears the bitmap to transparent, redraws only the chart canvas and the indicator
     * at percentage p, then invalidates, so axes and grids are not shown while progress is
     * displayed.
     */
    public void updateProgress(float p) {

        // regenerateSeriesBackground nulls this canvas, so the first update after a series rebuild
        // allocates a new bitmap.
        if(progressBackgroundCanvas == null) {
            initializeProgressIndicator();
        }

        progressBackgroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        chartCanvas.draw(progressBackgroundCanvas);
        progressIndicator.setPercentage(p);
        progressIndicator.draw(progressBackgroundCanvas);
        invalidate();

    }

    /**
     * Only the first series is checked; points in later series alone do not count as data.
     */
    public boolean hasData() {
        return (series != null
                && series.size() > 0
                && series.get(0).points.size() > 0 );
    }


    /** The chart background canvas */
    protected ChartCanvas chartCanvas;

    /** The chart plot area  */
    protected ChartArea chartArea;

    /** The abscissa (X axis) */
    protected XAxis xAxis;

    /** The ordinate (Y axis) */
    protected YAxis yAxis;

    public Unit getUnit() {
        return unit;
    }

    protected Unit unit;

    public ChartCanvas getChartCanvas() {return chartCanvas;}
    public void setChartCanvas(ChartCanvas chartCanvas) {
        this.chartCanvas = chartCanvas;
    }

    /**
     * Gets the plot area of the chart.
     *
     * @return a {@code ChartArea}.
     */
    public ChartArea getChartArea() {return chartArea;}

    /**
     * Gets the Y axis of the chart.
     *
     * @return a {@code YAxis}.
     */
    public YAxis getYAxis() {return yAxis;}

    /**
     * Gets the X axis of the chart.
     *
     * @return a {@code XAxis}.
     */
    public XAxis getXAxis() {return xAxis;}

    /**
     * Gets the gridHorizontal of the chart.
     *
     * @return a {@code HorizontalGrid}.
     */
    public HorizontalGrid gethorizontalGrid() {return horizontalGrid;}

    /**
     * Gets the gridVertical of the chart.
     *
     * @return a {@code VerticalGrid}.
     */
    public VerticalGrid getVerticalGrid() {return verticalGrid;}

    /** The grid/ruling lines */
    protected HorizontalGrid horizontalGrid;
    protected VerticalGrid verticalGrid;


    /** Sets the plot area of this chart.
     *
     * @param chartArea a {@link ChartArea ChartArea} to be used as chart area.
     */
    public void setChartArea(ChartArea chartArea) { this.chartArea = chartArea;}

    public XYChart(Context context) {
        super(context);
    }

    public XYChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void drawSeries(Canvas canvas);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    /**
     * Runs only from onFinishInflate, so a chart built in code has no components until something
     * else creates them.
     */
    private void initialize() {

        series = new ArrayList<Series>();
        chartCanvas = new ChartCanvas(this);
        chartArea = new ChartArea(this);
        yAxis = new YAxis(this);
        horizontalGrid = new HorizontalGrid(this);
        verticalGrid = new VerticalGrid(this);

        progressIndicator = new ProgressIndicator(this);
        progressIndicator.initialize();

        unit = new Unit(this);

        // In the layout editor the components exist but chartCanvas is not initialised; every
        // drawing entry point also returns early there.
        if (isInEditMode()){
            return;
        }

        chartCanvas.initialize();
        initializeDrawingTools();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The bitmaps have the view's pixel size, so a size change has to rebuild them.
        regenerateChartBackground();
        updateChart();

    }

    private void regenerateSeriesBackground() {

        if (isInEditMode()){
            return;
        }

        // forces the progress canvas to be recreated on next use
        progressBackgroundCanvas = null;

        if(!hasData()){
            return;
        }

        // If unknown width or height do nothing
        if(getWidth() == 0 || getHeight() == 0){
            return;
        }

        try {
            seriesBackground.recycle();
        } catch (Exception ignored) {
        }

        // The bitmap matches the view's pixels; scaling by width alone makes y run from 0 to
        // height/width, which is 0 to 0.5 on a 1000×500 view.
        seriesBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(seriesBackground);
        canvas.scale(getWidth(), getWidth());

        drawSeries(canvas);
    }

    private void regenerateChartBackground() {

        if (isInEditMode()){
            return;
        }

        // If unknown width or height do nothing
        if(getWidth() == 0 || getHeight() == 0){
            return;
        }

        try {
            bitmapBackground.recycle();
        } catch (Exception ignored) {
        }

        bitmapBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapBackground);
        canvas.scale(getWidth(), getWidth());

        // Later components paint over earlier ones, so the chart canvas is the backdrop and the
        // grids and unit end up above the plot area.
        chartCanvas.draw(canvas);
        xAxis.draw(canvas);
        yAxis.draw(canvas);
        chartArea.draw(canvas);
        horizontalGrid.draw(canvas);
        verticalGrid.draw(canvas);
        unit.draw(canvas);

    }

    protected void drawSeriesBackground(Canvas canvas) {

        if (seriesBackground != null) {
            canvas.drawBitmap(seriesBackground, 0, 0, seriesBackgroundPaint);
        }

    }


    protected void drawBackground(Canvas canvas){
        if (bitmapBackground != null) {
            canvas.drawBitmap(bitmapBackground, 0, 0, controlBackgroundPaint);
        }
    }

    /**
     * The frame is drawn first and the series bitmap on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (isInEditMode()){
            return;
        }

        drawBackground(canvas);
        drawSeriesBackground(canvas); // Draw series

    }


    public void updateChartSeries() {

        if (isInEditMode()){
            return;
        }

        regenerateSeriesBackground();
        invalidate();
    }

    public void updateChart() {

        if (isInEditMode()){
            return;
        }

        // Recalculating first means the axis geometry and labels in the rebuilt bitmaps use the
        // new bounds.
        xAxis.recalcScale();

        regenerateChartBackground();
        regenerateSeriesBackground();

        invalidate();

    }

    private Paint controlBackgroundPaint;                           // Sets the "look" of the control
    private void initializeDrawingTools() {
    }

    /**
     * Any exception, including the one from a null bitmap, is swallowed, so it can be called
     * before a bitmap exists.
     */
    public static void recycleBitmap(Bitmap bmp) {
        try {
            bmp.recycle();
        } catch (Exception ignored) {
        }

   }

    private Bitmap seriesBackground;   // Bitmap holding the drawn series
    private Paint seriesBackgroundPaint;                           // Sets the "look" of the series bitmap

}
