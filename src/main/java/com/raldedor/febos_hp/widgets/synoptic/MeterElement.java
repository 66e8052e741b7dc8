/*
 * Meter tile showing a value made of two summed parts, with min, middle and max labels and an
 * energy gauge, plus optional plus and minus touch zones. An attribute picks a single or double
 * gauge, and onFinishInflate binds the child views. The setters for min, max and the values skip
 * work when the new number is within 0.01 of the stored one and was set before. updateValue shows
 * either the formatted reading or "--", depending on validValue, and a touch on the left or right
 * half reports a decrement or increment to the listener.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.widgets.energy.EnergyLevelGauge;

public abstract class MeterElement extends SynopticElement implements IMeterElement {
    public static final String TAG = "MeterElement";

    public static final int ACTION_DECREMENT = 0;
    public static final int ACTION_INCREMENT = 1;

    /**
     * Read from attribute index 0; selects the DOUBLE or SINGLE gauge type at inflate.
     */
    protected boolean doubleValue = false;

    /**
     * Patterns for String.format, which uses the default locale, so the decimal separator follows
     * it.
     */
    protected String smallValuesNoDecimals = "%.0f";
    protected String smallValuesFormat = "%.1f";
    protected String valueFormat = "%.2f";
    protected String valueLargeMetric = "kW";
    protected String valueSmallMetric = "W";
    protected boolean useScaledText = true;
    /**
     * Text sizes as fractions of the size passed to adjustInnerViewSize.
     */
    protected float tevtViewValueSizePerc = 0.13f;
    protected float tevtViewScaleSizePerc = 0.08f;

    protected TextView textViewValue;
    protected TextView textViewMin;
    protected TextView textViewMid;
    protected TextView textViewMax;
    private TextView textViewTitle;

    private ImageView imageViewIncrease;
    private ImageView imageViewDecrease;

    protected EnergyLevelGauge energyGauge;

    protected boolean validValue = false;
    /**
     * Two parts, index 0 and 1, whose sum is the shown value; the *Set flags force the first
     * setter call through even when the number equals the 0 default.
     */
    protected float[] values = new float[]{0f, 0f};
    protected boolean valueSet = false;
    protected float min = 0;
    protected boolean minSet = false;
    protected float max = 0;
    protected boolean maxSet = false;

    /**
     * A tolerance of 0.01 means 1.004 and 1.0 count as equal, so an update between them is
     * dropped.
     */
    private static boolean floatEqual(float a, float b) {
        return Math.abs(a - b) < 0.01f;
    }

    public MeterElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeterElement);
        parseAttributes(a);
    }

    private void parseAttributes(TypedArray a) {
        this.doubleValue = a.getBoolean(0, false);

        a.recycle();
    }

    /**
     * Every id looked up here must exist among the descendants, since each view is used without a
     * null check; the title is filled from the text attribute.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(getText());
        energyGauge = (EnergyLevelGauge) findViewById(R.id.gaugeEnergy);
        if (doubleValue) {
            energyGauge.setType(EnergyLevelGauge.GaugeType.DOUBLE);
        } else {
            energyGauge.setType(EnergyLevelGauge.GaugeType.SINGLE);
        }
        textViewValue = (TextView) findViewById(R.id.textViewValue);
        textViewMin = (TextView) findViewById(R.id.textViewMinValue);
        textViewMax = (TextView) findViewById(R.id.textViewMaxValue);
        textViewMid = (TextView) findViewById(R.id.textViewMiddleValue);

        imageViewIncrease = (ImageView) findViewById(R.id.imageViewIncrease);
        SystemUtilities.setImageViewLayerType(imageViewIncrease);
        imageViewIncrease.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.icon_plus, Color.BLACK, Color.GRAY));
        imageViewDecrease = (ImageView) findViewById(R.id.imageViewDecrease);
        SystemUtilities.setImageViewLayerType(imageViewDecrease);
        imageViewDecrease.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.icon_minus, Color.BLACK, Color.GRAY));
    }

    /**
     * Sizes are in pixels: for size 400 the value text gets 52 px and each scale label 32 px. The
     * labels become visible only once sized.
     */
    @Override
    public void adjustInnerViewSize(float size) {
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueSizePerc * size);
        textViewMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewScaleSizePerc * size);
        textViewMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewScaleSizePerc * size);
        textViewMid.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewScaleSizePerc * size);

        textViewValue.setVisibility(VISIBLE);
        textViewMin.setVisibility(VISIBLE);
        textViewMax.setVisibility(VISIBLE);
        textViewMid.setVisibility(VISIBLE);
    }

    /**
     * Valid readings go to the gauge unchanged; otherwise the gauge is zeroed. setText is skipped
     * when the text already matches.
     */
    protected void updateValue() {
        String valueString;
        if (this.validValue) {
            valueString = getFormmattedValue();
            energyGauge.setValues(values);
        } else {
            valueString = "--";
            energyGauge.setValues(0, 0);
        }

        if (!textViewValue.getText().equals(valueString))
            textViewValue.setText(valueString);
    }

    /**
     * Shows (max - min) / 2: min 0 and max 6 give "3", min 0 and max 5 give "2.5", so a whole half
     * drops its decimals.
     */
    private void updateMiddleValue() {
        // for small values should approximate at 1 decimal
        if (Math.ceil((max - min) / 2f) == (max - min) / 2f)
            textViewMid.setText(String.format(smallValuesNoDecimals, ((max - min) / 2f)));
        else
            textViewMid.setText(String.format(smallValuesFormat, ((max - min) / 2f)));
    }

    public boolean getValidValue() {
        return false;
    }

    /**
     * While settable, down, up and cancel are consumed, and only down acts: x at or left of the
     * centre reports ACTION_DECREMENT, otherwise ACTION_INCREMENT, e.g. width 200 and x 100
     * decrements. When not settable, the default handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isValueSettable()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float startX = event.getX();
                if (startX <= getWidth() / 2.f) {
                    onElementActionListener(ACTION_DECREMENT);

                } else if (startX >= getWidth() / 2.f) {
                    onElementActionListener(ACTION_INCREMENT);
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                return true;

            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Before inflation finishes the title view is null, so only the stored text changes.
     */
    @Override
    public void setText(String text) {
        super.setText(text);

        if (textViewTitle != null)
            if (!textViewTitle.getText().equals(text))
                textViewTitle.setText(text);
    }

    @Override
    public float getMin() {
        return min;
    }

    /**
     * Min always prints with no decimals, so 0.6 reads "1"; the middle label and gauge follow.
     */
    @Override
    public void setMin(float value) {
        if (floatEqual(min, value) && minSet) return;
        min = value;
        textViewMin.setText(String.format(smallValuesNoDecimals, value));
        updateMiddleValue();
        energyGauge.setMin(value);
        minSet = true;
    }

    @Override
    public float getMax() {
        return max;
    }

    /**
     * A whole max such as 6.0 shows "6", otherwise one decimal, e.g. 6.25 shows "6.3".
     */
    @Override
    public void setMax(float value) {
        if (floatEqual(max, value) && maxSet) return;
        max = value;
        if (Math.ceil(max) == max)
            textViewMax.setText(String.format(smallValuesNoDecimals, max));
        else
            textViewMax.setText(String.format(smallValuesFormat, max));

        updateMiddleValue();
        energyGauge.setMax(value);
        maxSet = true;
    }

    @Override
    public float getValue() {
        return values[0] + values[1];
    }

    /**
     * Sets the first part and clears the second.
     */
    public void setValue(float value) {
        setValues(value, 0f);
    }

    public void setValues(float[] values) {
        setValues(values[0], values[1]);
    }

    /**
     * The early return applies only after a first set, so the initial call always redraws, even
     * for 0 and 0.
     */
    private void setValues(float coldValue, float warmValue) {
        if (floatEqual(values[0], coldValue) && floatEqual(values[1], warmValue) && valueSet)
            return;
        values[0] = coldValue;
        values[1] = warmValue;
        updateValue();
        valueSet = true;
    }

    /**
     * Sums of 1 or more print as kW with two decimals, e.g. 1.5 + 0.25 gives "1.75 kW". Smaller
     * sums are multiplied by 1000 and print as whole W, e.g. 0.4 gives "400 W".
     */
    public String getFormmattedValue() {
        String valueString = "";
        float value = 0;
        for (float f : values) {
            value += f;
        }
        if (value >= 1f) {
            valueString = String.format(valueFormat, value);
            if (this.valueLargeMetric.length() > 0 && this.valueLargeMetric != null)
                valueString += " " + this.valueLargeMetric;

        } else {
            valueString = String.format("%.0f", value * 1000f);
            if (this.valueSmallMetric != "" && this.valueSmallMetric != null)
                valueString += " " + this.valueSmallMetric;
        }

        return valueString;
    }

    public EnergyLevelGauge getGauge() {
        return this.energyGauge;
    }

    public void setValidValue(boolean validValue) {
        if (this.validValue != validValue) {
            this.validValue = validValue;
            updateValue();
        }
    }

    /**
     * The increase icon's visibility is the only store of the settable state.
     */
    public boolean isValueSettable() {
        return imageViewIncrease.getVisibility() == VISIBLE;
    }

    /**
     * INVISIBLE keeps the icons' layout space, so the other views do not shift.
     */
    public void setValueSettable(boolean valueSettable) {
        imageViewIncrease.setVisibility(valueSettable ? VISIBLE : INVISIBLE);
        imageViewDecrease.setVisibility(valueSettable ? VISIBLE : INVISIBLE);
    }
}
