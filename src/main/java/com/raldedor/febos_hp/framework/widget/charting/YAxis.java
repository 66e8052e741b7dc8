/*
 * Draws the vertical value scale of an XYChart: the range from valueMin to valueMax is split into
 * 1 to maxDivisions equal steps, and each step boundary gets a right-aligned numeric label. Its
 * drawing rect sits at the left of the chart canvas and ends above the X axis band, so it depends
 * on the X axis height, while the X axis takes its left edge from this rect. getScaleRect insets
 * that rect by padding and by half the end-label heights. draw and getScaleNickPositions both
 * place marks by dividing that height the same way, so labels and returned positions line up.
 */
package com.raldedor.febos_hp.framework.widget.charting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.raldedor.febos_hp.framework.utilities.Utilities;

/** A class to be used along with the compact chart control to draw the
 * scale serving as one of the two axes for the chart plot.
 */
public class YAxis {

    /**
     * When true, the division count is 10 regardless of mainUnit, before the maxDivisions cap.
     */
    private boolean scaleLabelsAuto = false;

    public boolean isScaleLabelsAuto() {
        return scaleLabelsAuto;
    }

    public void setScaleLabelsAuto(boolean scaleLabelsAuto) {
        this.scaleLabelsAuto = scaleLabelsAuto;
    }

    private float valueMin = 0.f;

    public boolean getDebugMode() {return chart.getDebugMode();}

    public float getValueMin() {
        return valueMin;
    }

    public void setValueMin(float valueMin) {
        this.valueMin = valueMin;
    }

    private float valueMax = 3.f;

    public float getValueMax() {
        return valueMax;
    }

    public void setValueMax(float valueMax) {
        this.valueMax = valueMax;
    }

    /**
     * Step size used to derive the division count when labels are not automatic.
     */
    private float mainUnit = .5f;

    public float getMainUnit() {
        return mainUnit;
    }

    public void setMainUnit(float mainUnit) {
        this.mainUnit = mainUnit;
    }

    private int maxDivisions = 10;

    /**
     * When true, labels whose value is an exact integer are printed without decimals.
     */
    private boolean showRoundedIntegerValues = true;
    private boolean showZero = true;
    /**
     * String.format is called without a locale, so the decimal separator follows the device
     * default.
     */
    private String scaleValueFormat = "%.1f";
    private float scaleTextSize = 20.f;
    private int scaleTextColor = 0xFFE0E0E0;

    private float paddingLeft = 0.f;
    private float paddingRight = 10.f;
    private float paddingTop = 10.f;
    private float paddingBottom = 0.f;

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

    private Paint areaPaint;
    private Paint scalePaint;

    /**
     * Creates a compact scale for the Y axis
     *
     * @param chart The chart which the axis is assigned to.
     */
    public YAxis(XYChart chart) {
        this.chart = chart;

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(0xFFFF0000);

        scalePaint = new Paint();
        scalePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        scalePaint.setColor(scaleTextColor);
        scalePaint.setAntiAlias(true);
        // Right alignment lets draw pass scaleRect.right, so labels end at the scale's right edge.
        scalePaint.setTextAlign(Paint.Align.RIGHT);
        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setTextSize(chart.getScaleMultiplier() * scaleTextSize);
        scalePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }


    /** Draws the axis on the provided canvas.
     *
     * @param canvas the canvas on which the axis will be drawn.
     */
    public void draw(Canvas canvas) {

        if (!chart.hasData()) {
            return;
        }

        RectF drawingRectangle = getDrawingRect();
        RectF scaleRect = getScaleRect();

        if (getDebugMode()) {
            areaPaint.setColor(0xffff0000);
            canvas.drawRect(drawingRectangle, areaPaint);

            areaPaint.setColor(0xffaa0000);
            canvas.drawRect(scaleRect, areaPaint);
        }

        // A zero-width range gets no labels, which also avoids dividing by it below.
        if (valueMax == valueMin) return;

        float textHeight = Utilities.getTextHeight(scalePaint);
        // With 0..3 and mainUnit 0.5 this gives 6 divisions and 7 labels; 0..10 gives 20, capped
        // to 10; a range smaller than mainUnit truncates to 0 and is raised to 1.
        int numGrans = scaleLabelsAuto ? 10 : (int) ((valueMax - valueMin) / mainUnit);

        if (numGrans > maxDivisions) numGrans = maxDivisions;
        if (numGrans == 0) numGrans = 1;

        if (valueMin >= 0) {

            for (int i = 0; i <= numGrans; i++) {
                String label;
                // With showZero the first label uses scaleValueFormat only, never integer
                // rounding, so it reads 0.0 with the default format; with showZero off it goes
                // through the else branch and reads 0.
                if (showZero && i == 0)
                    label = String.format(scaleValueFormat, valueMin);
                else {
                    float f = valueMin + i * (valueMax - valueMin) / numGrans;
                    label = String.format(scaleValueFormat, f);
                    // Exact comparison: 2.0 prints as 2 while 1.5 keeps 1.5.
                    if (showRoundedIntegerValues && f == (int) f)
                        label = String.format("%.0f", f);
                }
                // The mark height for step i, measured up from the bottom, less half the text
                // height, so each baseline sits half a text height below its mark and the digits
                // are roughly centred on it.
                float yCoord = scaleRect.height() * i /numGrans - textHeight / 2;
                Utilities.drawTextOnCanvasWithMagnifier(canvas, label, scaleRect.right, scaleRect.bottom - yCoord, scalePaint);
            }

        } else {

            // Here each value is computed from valueMin and the step index, and there is no
            // special case for the first label.
            float labelValue = valueMin;

            for (int i = 0; i <= numGrans; i++) {

                String label = String.format(scaleValueFormat, labelValue);

                if (showRoundedIntegerValues && labelValue == (int) labelValue)
                    label = String.format("%.0f", labelValue);

                // Prepares the value for the next step; the current label was already formatted
                // from the previous value.
                labelValue = valueMin + (i + 1) * (valueMax - valueMin) / numGrans;

                float yCoord = scaleRect.height() * i /numGrans - textHeight / 2;
                Utilities.drawTextOnCanvasWithMagnifier(canvas, label, scaleRect.right, scaleRect.bottom - yCoord, scalePaint);

            }

        }

    }

    /**
     * Returns numGrans + 1 y positions, starting at the scale bottom and evenly spaced up to its
     * top, using the same division count as draw; a zero-width range gives an empty array.
     */
    public float[] getScaleNickPositions()
    {
        if (valueMax == valueMin) return new float[0];

        int numGrans = scaleLabelsAuto ? 10 : (int) ((valueMax - valueMin) / mainUnit);

        if (numGrans > maxDivisions) numGrans = maxDivisions;
        if (numGrans == 0) numGrans = 1;

        RectF scaleRect = getScaleRect();
        float[] Y = new float[numGrans + 1];

        for (int i = 0; i <= numGrans; i++) {
            float yCoord = scaleRect.height() * i /numGrans;
            Y[i] = scaleRect.bottom - yCoord;
        }

        return Y;
    }

    /**
     * Width is measured on the valueMax label in the current format.
     */
    private float getScaleTextWidth() {

        String dateFormatGoodBounds = String.format(scaleValueFormat, valueMax);
        return Utilities.getTextWidthByBounds(
                dateFormatGoodBounds,
                scalePaint,
                chart.getWidth());

    }

    private float getScaleWidth() {
        return (getScaleTextWidth()
                + getPaddingLeft()
                + getPaddingRight());
    }

    public RectF getDrawingRect() {
        RectF rect = new RectF();

        RectF chartCanvasArea = chart.getChartCanvas().getDrawingRect();

        // Half the valueMin label height is added below, so the rect reaches into the X axis band
        // far enough that the bottom label, centred on the lowest mark, keeps its lower half.
        float textHeight = Utilities.getTextHeightByBounds(String.format(scaleValueFormat, valueMin), scalePaint, chart.getWidth());

        rect.set(
                chartCanvasArea.left
                        + chart.getChartCanvas().getPaddingLeft(),
                chartCanvasArea.top
                        + chart.getChartCanvas().getPaddingTop(),
                chartCanvasArea.left
                        + chart.getChartCanvas().getPaddingLeft()
                        + getScaleWidth(),
                chartCanvasArea.bottom
                        - chart.getChartCanvas().getPaddingBottom()
                        - chart.getXAxis().getHeight()
                        + textHeight / 2
                        + getPaddingBottom());

        return rect;
    }


    /** @return the area of the axis scale including the paddings size.
     */
    public RectF getScaleRect() {
        // Insetting by half the top and bottom label heights keeps the labels at both ends, which
        // are centred on their marks, inside the drawing rect.
        RectF drawingRectangle = getDrawingRect();
        RectF rect = new RectF();
        float dateTopHeight = Utilities.getTextHeightByBounds(String.format(scaleValueFormat, valueMax), scalePaint, chart.getWidth());
        float dateBottomHeight = Utilities.getTextHeightByBounds(String.format(scaleValueFormat, valueMin), scalePaint, chart.getWidth());

        rect.set(
                drawingRectangle.left
                        + getPaddingLeft(),
                drawingRectangle.top
                        + getPaddingTop()
                        + dateTopHeight / 2,
                drawingRectangle.right
                        - getPaddingRight(),
                drawingRectangle.bottom
                        - getPaddingBottom()
                        - dateBottomHeight / 2);

        return rect;
    }

}
