/*
 * Draws a horizontal bar from child views weighted within a LinearLayout: one or two value
 * segments, then an off segment filling the rest up to max. Setters store values, type and colours
 * and call updateMetrics. updateMetrics rebuilds each segment's layout params with zero width and
 * a weight of ten times its value, truncated to int. In SINGLE mode the second segment is hidden.
 * onAttachedToWindow applies that hiding and the first layout for the default type, and the
 * lookups in onFinishInflate must have run before any setter is used.
 */
package com.raldedor.febos_hp.widgets.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;

public class EnergyLevelGauge extends LinearLayout {

    public enum GaugeType {SINGLE, DOUBLE}

    ;

    private GaugeType type = GaugeType.SINGLE;

    private float min = 0;
    /**
     * Upper end of the scale; the off segment's weight is ten times max, minus ten times each
     * value.
     */
    private float max = 3;

    /**
     * One value per segment; SINGLE mode relies on the second being 0, which setValue passes.
     */
    private float[] values = new float[]{0, 0};
    private int[] colors = new int[]{0xff52cc52, 0xffff0000};

    private View viewBarValue1;
    private View viewBarValue2;
    private View viewBarOff;

    private boolean firstRun = true;

    public EnergyLevelGauge(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_horizontal_gauge, this, true);
    }

    public float getMin() {
        return min;
    }

    public void setMin(float value) {
        this.min = value;
        updateMetrics();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        updateMetrics();
    }

    public GaugeType getType() {
        return type;
    }

    /**
     * GONE removes the second segment from the weighted row, so in SINGLE mode only the first
     * segment and the off segment share the width.
     */
    public void setType(GaugeType type) {
        this.type = type;
        if (this.type == GaugeType.SINGLE)
            viewBarValue2.setVisibility(View.GONE);
        else
            viewBarValue2.setVisibility(View.VISIBLE);
        updateMetrics();
    }

    /**
     * Sum of both segments; when the gauge is set through setValue this is just the single value.
     */
    public float getValue() {
        return values[0] + values[1];
    }

    public void setValue(float value) {
        setValues(value, 0);
    }

    /**
     * Reads only the first two entries, so the array needs at least two.
     */
    public void setValues(float[] values) {
        setValues(values[0], values[1]);
    }

    public void setValues(float value1, float value2) {
        // Skips the layout rebuild when neither value changed, using exact float comparison.
        if (values[0] == value1 && values[1] == value2)
            return;

        values[0] = value1;
        values[1] = value2;
        updateMetrics();
    }

    /**
     * Sets only the first segment's colour; updateMetrics also reapplies both stored colours.
     */
    public void setColor(int color) {
        this.colors[0] = color;
        viewBarValue1.setBackgroundColor(colors[0]);
    }

    public void setColors(int color1, int color2) {
        this.colors[0] = color1;
        this.colors[1] = color2;

        viewBarValue1.setBackgroundColor(colors[0]);
        viewBarValue2.setBackgroundColor(colors[1]);
    }

    public void setColors(int[] colors) {
        this.colors[0] = colors[0];
        this.colors[1] = colors[1];

        viewBarValue1.setBackgroundColor(colors[0]);
        viewBarValue2.setBackgroundColor(colors[1]);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
			// Do not execute the following code during rendering in
			/* the layout designer */
            return;
        }

        // Runs only on the first attach. The default SINGLE type never passes through setType, so
        // the second segment is hidden here.
        if (firstRun) {
            firstRun = false;

            if (type == GaugeType.SINGLE)
                viewBarValue2.setVisibility(View.GONE);

            updateMetrics();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        viewBarValue1 = (View) findViewById(R.id.viewBarValue1);
        viewBarValue2 = (View) findViewById(R.id.viewBarValue2);
        viewBarOff = (View) findViewById(R.id.viewBarOff);
    }

    public void updateMetrics() {
        viewBarValue1.setBackgroundColor(colors[0]);
        viewBarValue2.setBackgroundColor(colors[1]);

        // The weight is cast to int before use, so a value of 1.25 gives a weight of 12 rather
        // than 12.5.
        viewBarValue1.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (int) (values[0] * 10)));

        // In SINGLE mode the second segment keeps its earlier params; being GONE, it takes no
        // space.
        if (getType() == GaugeType.DOUBLE)
            viewBarValue2.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (int) (values[1] * 10)));

        // Example: max 3 with values 1.25 and 0.5 gives weights 12, 5 and int(30 - 12.5 - 5) = 12,
        // so the off part fills 12 of 29 weight units.
        viewBarOff.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (int) ((max * 10) - (values[0] * 10) - (values[1] * 10))));
    }
}
