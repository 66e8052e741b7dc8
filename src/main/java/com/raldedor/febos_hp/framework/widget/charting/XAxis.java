/*
 * Draws the horizontal time scale of an XYChart: epoch-millisecond values from valueMin to
 * valueMax are stepped by an increment chosen from dataGranularity, formatted with
 * labelTimeFormat, and drawn as labels with tick lines in a band below the plot. The band's
 * geometry comes from the owning chart: it starts at the right edge of the Y axis drawing rect,
 * ends above the chart canvas bottom padding, and is as tall as the label text plus padding.
 * Subclasses supply getScaleRect and recalcScale, and the chart's updateChart calls recalcScale
 * before it redraws. Paddings and text size are stored in chart units and converted through the
 * chart's scale multiplier.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A class to be used along with the compact chart control to draw the scale
 * serving as one of the two axes for the chart plot.
 * <p>
 * This abstract class covers the main properties of the axis and is intended to be overridden for implementing it in
 * different modes (e.g. values of dates).
 */

public abstract class XAxis {

    /**
     * <code>long</code> predefined duration value for 1 quarter of an hour.
     */
    public static final long A_QUARTER_OF_HOUR = 15 * 60 * 1000;
    /**
     * <code>long</code> predefined duration value for 1 hour.
     */
    public static final long A_HOUR = 60 * 60 * 1000;
    /**
     * <code>long</code> predefined duration value for 1 day.
     */
    public static final long A_DAY = 1 * 24 * 60 * 60 * 1000;

    /**
     * Chooses the step returned by getTimeIncrement, and so the spacing of label candidates in
     * draw.
     */
    public DataGranularity dataGranularity = DataGranularity.QUARTER_OF_HOUR;
    /**
     * Added to each timestamp only when computing its x position, so labels and ticks shift along
     * the axis while the text still shows the undisplaced time.
     */
    public long labelDisplacement = 0;

    /**
     * SimpleDateFormat pattern, applied with Locale.US in draw and in getScaleTextHeight.
     */
    public String labelTimeFormat = "HH:mm";

    /**
     * Multiplies only the half-width used by the overlap and right-edge tests in draw; the drawn
     * text size is unchanged.
     */
    public float labelsSizeScale = 1.0f;

    public Boolean forceLabelOnGrid = true;

    // if true, labels are printed only with no overlap
    public boolean preventLabelOverlay = true;

    /**
     * Axis bounds in epoch milliseconds; translatePoint maps valueMin to the content rect's left
     * edge and valueMax to its right edge, with their difference as the divisor.
     */
    protected long valueMin = 0;
    protected long valueMax = 1;

    public boolean getDebugMode() {return chart.getDebugMode();}

    public long getValueMin() {
        return valueMin;
    }
    public void setValueMin(long valueMin) {
        this.valueMin = valueMin;
    }
    public long getValueMax() {
        return valueMax;
    }
    public void setValueMax(long valueMax) {
        this.valueMax = valueMax;
    }

    /**
     * Raw sizes in chart units: scaleTextSize 20 becomes 20/600 of the view width, which is 36
     * pixels on a 1080-pixel-wide view.
     */
    protected float scaleTextSize = 20.f;
    /**
     * Widens each measured label by 25% before the edge tests, which leaves a gap between
     * neighbouring labels.
     */
    protected float labelGrowFactor = 1.25f;
    protected int scaleTextColor = 0xFFE0E0E0;
    protected float paddingLeft = 10.f;
    protected float paddingRight = 10.f;
    protected float paddingTop = 10.f;
    protected float paddingBottom = 0.f;
    /**
     * Each padding getter scales the raw value by the chart multiplier, so 10 becomes 10/600 of
     * the width in the width-scaled canvas.
     */
    public float getPaddingLeft() {
        return paddingLeft * chart.getScaleMultiplier();
    }
    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }
    public float getPaddingRight() {
        return paddingRight * chart.getScaleMultiplier();
    }
    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }
    public float getPaddingTop() {
        return paddingTop * chart.getScaleMultiplier();
    }
    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }
    public float getPaddingBottom() {
        return paddingBottom * chart.getScaleMultiplier();
    }
    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    XYChart chart;

    protected Paint areaPaint;
    protected Paint scalePaint;

    /**
     * Creates a compact scale for the X axis
     *
     * @param chart The chart which the axis is assigned to.
     */
    public XAxis(XYChart chart) {
        this.chart = chart;

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(0xFF00FF00);

        scalePaint = new Paint();
        scalePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setColor(scaleTextColor);
        scalePaint.setAntiAlias(true);
        // Centre alignment makes x the label's midpoint, which the half-width edge calculations in
        // draw rely on.
        scalePaint.setTextAlign(Paint.Align.CENTER);
        scalePaint.setStyle(Paint.Style.FILL);
        // The text size is read only here, so scaleTextSize must hold its final value before
        // construction.
        scalePaint.setTextSize(chart.getScaleMultiplier() * scaleTextSize);
        scalePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * @return the area of the axis scale including the paddings size.
     */
    public abstract RectF getScaleRect();

    /**
     * Returns the step in milliseconds from timestamp f to the next candidate. Only MONTH depends
     * on f: it uses the day count of f's month in the default time zone, so any instant in a
     * 30-day month gives 30 × 86,400,000 = 2,592,000,000 ms. Granularities not listed give 0.
     */
    public long getTimeIncrement(long f) {
        switch (dataGranularity) {
            case QUARTER_OF_HOUR:
                return A_QUARTER_OF_HOUR;
            case HOUR:
                return A_HOUR;
            case DAY:
                return A_DAY;
            case MONTH:
                Date d = new Date(f);
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                return c.getActualMaximum(Calendar.DAY_OF_MONTH) * A_DAY;
        }

        return 0;
    }

    /**
     * Draws the axis on the provided canvas.
     *
     * @param canvas the canvas on which the axis will be drawn.
     */
    public void draw(Canvas canvas) {

        // With no data nothing is drawn, not even the debug rectangles.
        if (!chart.hasData()) {
            return;
        }

        RectF drawingRectangle = getDrawingRect();
        RectF scaleRect = getScaleRect();
        RectF chartContentRect = chart.getChartArea().getContentRect();

        if (getDebugMode()) {
            areaPaint.setColor(0xffff0000);
            canvas.drawRect(drawingRectangle, areaPaint);

            areaPaint.setColor(0xffaa0000);
            canvas.drawRect(scaleRect, areaPaint);
        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat(labelTimeFormat, Locale.US);
        // Text height is measured on strings the current pattern actually produces, not on font
        // metrics alone.
        String dateFormatGoodBounds = formatLabelValue(valueMax, dateFormatter) + formatLabelValue(valueMax, dateFormatter);

        float textHeight = Utilities.getTextHeightByBounds(dateFormatGoodBounds, scalePaint, chart.getWidth());
        // Right edge of the last drawn label; starting at 0 lets the first label pass the overlap
        // test whenever its left edge is not negative.
        long dateLoc = valueMin;
        double prevRight = 0;
        // Starting at drawUnitCount makes the first pass reach drawUnitCount + 1, so a label is
        // always attempted at valueMin. After that i restarts at 0, so with drawUnitCount 4 labels
        // are attempted at steps 0, 4, 8 and so on.
        int i = chart.getVerticalGrid().drawUnitCount;

        while (dateLoc <= chart.getXAxis().getValueMax()) {
            i++;

            if (i >= chart.getVerticalGrid().drawUnitCount) {

                String label = formatLabelValue(dateLoc, dateFormatter);
                float x = translatePoint(chartContentRect, dateLoc + chart.getXAxis().labelDisplacement);

                float textWidth = Utilities.getTextWidthByBounds(label, scalePaint, chart.getWidth());
                textWidth *= labelGrowFactor;

                // Left edge of the label's scaled half-width box around its centre x.
                float labelLeftEdge = x - (textWidth / 2) * labelsSizeScale;

                if (preventLabelOverlay) {

                    // A label is drawn only if it starts at or after the right edge of the last
                    // one drawn; skipped labels do not move prevRight.
                    if (labelLeftEdge >= prevRight) {

                        float labelRightEdge = x + (textWidth / 2) * labelsSizeScale;

                        // A label whose right edge reaches the drawing rect's right boundary is
                        // skipped, but the loop goes on.
                        if (labelRightEdge < drawingRectangle.right) {

                            Utilities.drawTextOnCanvasWithMagnifier(canvas, label, x, scaleRect.top + textHeight, scalePaint);
                            // The tick runs vertically at x, from the scale top up to the drawing
                            // rect top, which spans the top padding.
                            canvas.drawLine(x, scaleRect.top, x, drawingRectangle.top, scalePaint);

                            prevRight = labelRightEdge;

                        }
                    }

                } else {

                    float labelRightEdge = x + (textWidth / 2) * labelsSizeScale;

                    if (labelRightEdge < drawingRectangle.right) {

                        Utilities.drawTextOnCanvasWithMagnifier(canvas, label, x, scaleRect.top + textHeight, scalePaint);
                        canvas.drawLine(x, scaleRect.top, x, drawingRectangle.top, scalePaint);

                        prevRight = labelRightEdge;
                    }

                }

                // The counter is reset even when the label was skipped, so spacing is counted from
                // the last attempt, not the last label drawn.
                i = 0;
            }

            dateLoc += getTimeIncrement(dateLoc);

        }

    }


    /**
     * Recalculates the value limits of the scale.
     *
     * @return true if the scale has been successfully recalculated
     */
    public abstract boolean recalcScale();

    /**
     * Measures the height of the valueMin and valueMax labels joined, so it follows the current
     * pattern and bounds.
     */
    private float getScaleTextHeight() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(labelTimeFormat, Locale.US);
        String dateFormatGoodBounds = formatLabelValue(valueMin, dateFormatter) + formatLabelValue(valueMax, dateFormatter);
        return Utilities.getTextHeightByBounds(dateFormatGoodBounds, scalePaint, chart.getWidth());
    }
    public float getHeight() {
        return (getScaleTextHeight()
                + getPaddingTop()
                + getPaddingBottom());
    }

    /**
     * The left edge comes from the Y axis drawing rect, and YAxis in turn calls getHeight for its
     * own bottom; getHeight does not call back, so the two rects resolve without a cycle.
     */
    public RectF getDrawingRect() {
        RectF rect = new RectF();
        RectF chartCanvasArea = chart.getChartCanvas().getDrawingRect();

        rect.set(
                chart.getYAxis().getDrawingRect().right,
                chartCanvasArea.bottom
                        - chart.getChartCanvas().getPaddingBottom()
                        - getHeight(),
                chartCanvasArea.right
                        - chart.getChartCanvas().getPaddingRight(),
                chartCanvasArea.bottom
                        - chart.getChartCanvas().getPaddingBottom());

        return rect;
    }

    /**
     * Linear map from timestamp to canvas x: with content left 0.1, width 0.8, range 0..100 and x
     * 25, it gives 0.1 + 0.8 × 25/100 = 0.3.
     */
    private float translatePoint(RectF chartContentRect, float x) {
        return chartContentRect.left
                + (chartContentRect.width() * (x - chart.getXAxis().getValueMin()) / (chart.getXAxis().getValueMax() - chart.getXAxis().getValueMin()));
    }

    /**
     * Both draw and getScaleTextHeight go through this method, so an override changes the drawn
     * labels and the measured band height together.
     */
    public String formatLabelValue(long v, SimpleDateFormat dateFormatter) {

        Date date = new Date(v);
        String dateStr = dateFormatter.format(date);
        return dateStr;
    }

}
