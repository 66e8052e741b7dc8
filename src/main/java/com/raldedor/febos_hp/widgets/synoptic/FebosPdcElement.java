/*
 * Shows a heat pump element with on/off state, frequency mode, set temperature, consumed power,
 * and a gauge showing the working frequency on a fixed 0 to 100 range. update reads five values
 * from the DataSet, clamps the two state indexes to their label arrays and calls updateValues.
 * updateValues writes text or dashes according to getValidValue() and moves the gauge only when
 * the data is valid. setValidValue reruns updateValues when the flag flips. adjustInnerViewSize
 * scales the icon, the state texts, the scale labels and the value texts from a base size supplied
 * by the caller.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.widgets.energy.EnergyLevelGauge;

public class FebosPdcElement extends SynopticElement implements IMeterElement {
    public static final String TAG = "PdcElement";

    /**
     * Indexes into pdcStates.
     */
    public static final int PDC_STATE_OFF = 0;
    public static final int PDC_STATE_ON = 1;

    /**
     * Indexes into freqStates: 0 is "Programmata" and 1 is "Limitata".
     */
    public static final int FREQ_STATE_PROGR = 0;
    public static final int FREQ_STATE_LIMIT = 1;

    private ImageView imageViewIcon;
    private TextView textViewPdcState;
    private TextView textViewFreqState;
    private TextView textViewSetTemperature;
    private TextView textViewConsumedPower;

    protected EnergyLevelGauge gauge;
    protected TextView textViewMin, textViewMax;
    protected TextView textViewMid;

    protected boolean doubleValue = false;
    protected float setTemperature;
    protected float consumedPower;
    protected float workingFrequency;

    // formmatters
    protected String smallValuesNoDecimals = "%.0f";
    protected String smallValuesFormat = "%.1f";
    protected String valueFormat = "%.2f";
    protected String valueLargeUnit = "kW";
    protected String valueSmallUnit = "W";

    protected boolean useScaledText = true;
    protected float tevtViewValueBigSizePerc = .11f;
    protected float tevtViewValueMediumSizePerc = .11f;
    /**
     * Text fraction for the gauge's min, mid and max labels.
     */
    protected float tevtViewScaleSizePerc = .075f;

    protected CharSequence[] pdcStates = { "Off", "On" };
    protected int pdcState = 0;

    protected CharSequence[] freqStates = { "Programmata", "Limitata" };
    protected int freqState = 0;

    public FebosPdcElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_synoptic_pdc_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        textViewPdcState = (TextView) findViewById(R.id.textViewPdcState);
        textViewFreqState = (TextView) findViewById(R.id.textViewFreqState);
        textViewSetTemperature = (TextView) findViewById(R.id.textViewSetTemperature);
        textViewConsumedPower = (TextView) findViewById(R.id.textViewConsumedPower);

        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);

        // The gauge and its min, mid and max labels come from the inflated layout.
        gauge = (EnergyLevelGauge) findViewById(R.id.gauge);

        textViewMin = (TextView) findViewById(R.id.textViewMinValue);
        textViewMax = (TextView) findViewById(R.id.textViewMaxValue);
        textViewMid = (TextView) findViewById(R.id.textViewMiddleValue);
        // setup ranges
        gauge.setMin(0f);
        // The range is fixed here rather than taken from data, and workingFrequency is passed to
        // the gauge unchanged.
        gauge.setMax(100f);

        SystemUtilities.setImageViewLayerType(imageViewIcon);
        imageViewIcon.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_heat_pump));
    }

    public void adjustInnerViewSize(float baseSize) {
        ViewGroup.LayoutParams iconLayoutParams = imageViewIcon.getLayoutParams();
        // With a baseSize of 400 the icon is 200 px, the state texts are 44 px, the scale labels
        // are 30 px and the value texts are 44 px.
        iconLayoutParams.height = (int) (baseSize / 2f);

        textViewPdcState.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueMediumSizePerc * baseSize);
        textViewFreqState.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueMediumSizePerc * baseSize);

        textViewMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewScaleSizePerc * baseSize);
        textViewMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewScaleSizePerc * baseSize);
        textViewMid.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewScaleSizePerc * baseSize);

        textViewSetTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
        textViewConsumedPower.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
    }

    public void update(DataSet data) {
        super.update(data);
        consumedPower = data.getFloat("consumedPower");
        setTemperature = data.getFloat("setTemperature");
        workingFrequency = data.getFloat("workingFrequency");

        // A new state is stored only when it differs from the current one. An out-of-range value
        // such as 4 falls back to PDC_STATE_OFF, which keeps pdcStates[pdcState] in bounds.
        int pdcStateNew = data.getInt("pdcState");
        if (pdcState != pdcStateNew) {
            pdcState = pdcStateNew;
            if ((pdcState < PDC_STATE_OFF) || (pdcState > PDC_STATE_ON)) {
                pdcState = PDC_STATE_OFF;
            }
        }

        // The frequency mode follows the same rule, so an out-of-range value becomes
        // FREQ_STATE_PROGR.
        int freqStateNew = data.getInt("frequencyState");
        if (freqState != freqStateNew) {
            freqState = freqStateNew;
            if ((freqState < FREQ_STATE_PROGR) || (freqState > FREQ_STATE_LIMIT)) {
                freqState = FREQ_STATE_PROGR;
            }
        }

        updateValues();
    }

    protected void updateValues() {
        if (getValidValue()) {
            setTextViewValueIfChanged(textViewSetTemperature, getFormmattedValue(setTemperature, "°C"));
            setTextViewValueIfChanged(textViewConsumedPower, getFormmattedValue(consumedPower, valueSmallUnit, valueLargeUnit));
            setTextViewValueIfChanged(textViewPdcState, pdcStates[pdcState]);
            setTextViewValueIfChanged(textViewFreqState, freqStates[freqState]);

            // The gauge moves only for valid data. In the invalid branch it keeps its last value
            // while the texts show "--".
            gauge.setValue(workingFrequency);
        } else {
            setTextViewValueIfChanged(textViewSetTemperature, "--");
            setTextViewValueIfChanged(textViewConsumedPower, "--");
            setTextViewValueIfChanged(textViewPdcState, "--");
            setTextViewValueIfChanged(textViewFreqState, "--");
        }
    }

    /**
     * The cast needs a String, which the literals in pdcStates and freqStates are.
     */
    private static void setTextViewValueIfChanged(TextView tevtView, CharSequence value) {
        setTextViewValueIfChanged(tevtView, (String) value);
    }

    private static void setTextViewValueIfChanged(TextView tevtView, String value) {
        if (!tevtView.getText().equals(value)) {
            tevtView.setText(value);
        }
    }

    /**
     * Temperatures here use the two-decimal valueFormat, so 45.5 with "°C" gives "45.50 °C".
     */
    public String getFormmattedValue(double value, String unit) {
        String ris = String.format(valueFormat, value);
        if (unit.length() > 0 && unit != null) {
            ris += " " + unit;
        }
        return ris;
    }

    /**
     * Values of 1 or more print as "1.50 kW" style. Values below 1 are multiplied by 1000 and
     * printed without decimals, so 0.25 gives "250 W".
     */
    public String getFormmattedValue(double value, String smallUnit, String largeUnit) {
        String ris;
        if (value >= 1.0) {
            ris = String.format(valueFormat, value);
            if (largeUnit.length() > 0 && largeUnit != null) {
                ris += " " + largeUnit;
            }
        } else {
            ris = String.format("%.0f", value * 1000.0);
            if (smallUnit != "" && smallUnit != null) {
                ris += " " + smallUnit;
            }
        }
        return ris;
    }

    /**
     * DOWN is consumed so that UP is delivered. UP reports action 1, CANCEL is swallowed, and any
     * other action goes to the superclass.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            onElementActionListener(1);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public boolean getValidValue() {
        return validValue;
    }

    /**
     * Refreshes the display only when the flag actually changes.
     */
    public void setValidValue(boolean validValue) {
        if (this.validValue != validValue) {
            this.validValue = validValue;
            updateValues();
        }
    }

    /**
     * These IMeterElement members leave the gauge alone. Its range and value are set directly in
     * onFinishInflate and updateValues.
     */
    @Override
    public void setValue(float value) {
    }

    @Override
    public void setValues(float[] values) {
    }

    @Override
    public float getValue() {
        return 0;
    }

    @Override
    public void setMax(float max) {

    }

    @Override
    public float getMax() {
        return 0;
    }

    @Override
    public void setMin(float min) {

    }

    @Override
    public float getMin() {
        return 0;
    }

    @Override
    public EnergyLevelGauge getGauge() {
        return null;
    }

}
