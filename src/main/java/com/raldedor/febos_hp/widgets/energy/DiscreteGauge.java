package com.raldedor.febos_hp.widgets.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;

/*
Discrete gauge 0 to 10

Each bar is a value from 1 to 10.

If value is 0, all bars are hidden
If value is 3, only the first 3 bars are visible

Properties:
- value: 0 to 10 (int)
- color: color to apply to all bars

*/
public class DiscreteGauge extends LinearLayout {

    private int value = 0;
    private boolean firstRun = true;
    /**
     * Ten bars, ordered from viewBar1 to viewBar10.
     */
    private View[] views;

    public DiscreteGauge(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The array is created even in edit mode, but there it stays filled with nulls.
        views = new View[10];

        if (isInEditMode()) {
            // Do not execute the following code during rendering in
			/* the layout designer */
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_horizontal_discrete_gauge, this, true);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        updateMetrics();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            // Do not execute the following code during rendering in
			/* the layout designer */
            return;
        }

        // Draws the value once, on the first attach, for a value set before the view was attached.
        if (firstRun) {
            firstRun = false;
            updateMetrics();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            // Do not execute the following code during rendering in
			/* the layout designer */
            return;
        }

        views[0] = (View) findViewById(R.id.viewBar1);
        views[1] = (View) findViewById(R.id.viewBar2);
        views[2] = (View) findViewById(R.id.viewBar3);
        views[3] = (View) findViewById(R.id.viewBar4);
        views[4] = (View) findViewById(R.id.viewBar5);
        views[5] = (View) findViewById(R.id.viewBar6);
        views[6] = (View) findViewById(R.id.viewBar7);
        views[7] = (View) findViewById(R.id.viewBar8);
        views[8] = (View) findViewById(R.id.viewBar9);
        views[9] = (View) findViewById(R.id.viewBar10);
    }

    public void updateMetrics() {
        // Hide every bar
        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }

        // Value 0 leaves every bar hidden.
        if (value == 0) {
            return;
        }

        // Show all visible bars
        for (int i = 0; i < value; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    public void setColor(int color) {
        // Set the color to all bars
        for (View v : views) {
            v.setBackgroundColor(color);
        }
    }


}
