/*
 * Shows an acs temperature and an on/off state as a synoptic element that fires a single action
 * when tapped. update reads the values from a DataSet and refreshes the text views through
 * updateValues, which shows placeholders until setValidValue(true) is called. adjustInnerViewSize
 * scales all three text views by the same fraction of the element's size.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;

public class FebosAcsElement extends SynopticElement {
    public final static String TAG = "FebosAcsElement";

    public final static int PDC_ACS_STATE_OFF = 0;
    public final static int PDC_ACS_STATE_ON  = 1;

    protected TextView textViewSanitariesTemperature;
    protected TextView textViewSanitariesState;
    protected TextView textViewWidth;

    protected float acsTemperature;
    protected boolean useScaledText = true;

    /**
     * Fraction of the base size used for every text view; a size of 300 gives 33 px.
     */
    protected float tevtViewValueBigSizePerc = 0.11f;

    protected boolean validValue = false;

    /**
     * Indexed by acsState, which update clamps to 0 or 1.
     */
    protected CharSequence[] acsStates = {"Off", "On"};
    protected int acsState = PDC_ACS_STATE_OFF;

    public FebosAcsElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_synoptic_febos_acs_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are found only outside the layout editor, so in edit mode these fields stay null.
        if (!isInEditMode()) {
            textViewSanitariesTemperature = (TextView)findViewById(R.id.textViewSanitariesTemperature);
            textViewSanitariesState = (TextView)findViewById(R.id.textViewSanitariesState);
            textViewWidth = (TextView)findViewById(R.id.textViewWidth);
        }
    }
    /**
     * Adjusts the used dimensions according to Element's size
     *
     * @param size New inner view base size
     */
    @Override
    public void adjustInnerViewSize(float size) {
        textViewSanitariesTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * tevtViewValueBigSizePerc);
        textViewSanitariesState.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * tevtViewValueBigSizePerc);
        textViewWidth.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * tevtViewValueBigSizePerc);
    }

    @Override
    public void update(DataSet dataSet) {
        super.update(dataSet);

        // The state is read from the "acsState" key. Anything outside 0..1 is forced to off, so
        // acsStates is never indexed out of range; for example, 5 becomes off.
        acsState = (int)dataSet.getInt("acsState");
        if ((acsState < PDC_ACS_STATE_OFF) || (acsState > PDC_ACS_STATE_ON)) {
            acsState = PDC_ACS_STATE_OFF;
        }
        // The temperature is read as an integer and stored as a float, so its shown decimal is
        // zero; for example, 45 becomes "45.0 °C".
        acsTemperature = (int)dataSet.getInt("acsTemperature");

        updateValues();
    }

    protected void updateValues() {
        if (getValidValue()) {
            setTextViewValueIfChanged(textViewSanitariesTemperature, getFormmattedValue(acsTemperature, "°C"));
            setTextViewValueIfChanged(textViewSanitariesState, acsStates[acsState]);
        } else {
            // Placeholders are shown while the value is not valid, whatever the last update
            // stored.
            setTextViewValueIfChanged(textViewSanitariesTemperature, "--");
            setTextViewValueIfChanged(textViewSanitariesState, "--");
        }
    }

    /**
     * acsStates holds string literals, so this cast to String succeeds for the values passed from
     * updateValues.
     */
    private static void setTextViewValueIfChanged(TextView textView, CharSequence value) {
        setTextViewValueIfChanged(textView, (String)value);
    }

    /**
     * Calls setText only when the view's current text is not equal to val.
     */
    private static void setTextViewValueIfChanged(TextView textView, String val) {
        if (!textView.getText().equals(val)) {
            textView.setText(val);
        }
    }

    /**
     * Formats with one decimal in the default locale and appends the unit after a space unless it
     * is null or empty; 21.46 with "°C" gives "21.5 °C".
     */
    public String getFormmattedValue(double value, String valueMetric) {
        String s = String.format("%.1f", value);
        if ((valueMetric != null) && (valueMetric.length() > 0)) {
            s += " " + valueMetric;
        }
        return s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }  else if (event.getAction() == MotionEvent.ACTION_UP) {

            // Every completed tap fires action code 1 wherever it lands. The down event is
            // consumed so that this up event is delivered.
            onElementActionListener(1);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        }

        /* Default onTouchEvent */
        return super.onTouchEvent(event);
    }

    @Override
    public boolean getValidValue() {
        return this.validValue;
    }

    @Override
    public void setValidValue(boolean value) {
        // Updates the text only when validity actually flips; update refreshes the text on every
        // call.
        if (this.validValue != value) {
            this.validValue = value;
            updateValues();
        }
    }
}
