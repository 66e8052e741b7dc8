/*
 * Shows a house-consumption reading and an appliance socket's power and state as one tappable
 * synoptic element. Data arrives through update, which pulls named values from a DataSet, derives
 * the socket state from the relay mode and relay state, and refreshes the text views through
 * updateValues. setValidValue switches the display between real values and placeholders. Power is
 * shown in kW when it is at least 1 and in W otherwise, and a tap is routed to one of two actions
 * depending on which half of the view was touched.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.widgets.energy.EnergyLevelGauge;

public class Febos2Element extends SynopticElement implements IMeterElement {
    public final static String TAG = "Febos2Element";

    /**
     * State, mode and action codes, compared with the integers read in update or passed to
     * onElementActionListener.
     */
    public final static int RELAY_STATE_OFF = 0;
    public final static int RELAY_STATE_ON = 1;

    public final static int SOCKET_STATE_OFF = 0;
    public final static int SOCKET_STATE_ON = 1;
    public final static int SOCKET_STATE_AUTO = 2;

    public final static int ACTION_HEAT_PUMP_CLICK = 1;
    public final static int ACTION_RELAY_CLICK     = 2;

    public final static int RELAY_MODE_MANUAL = 0;
    public final static int RELAY_MODE_AUTO   = 1;
    public final static int RELAY_MODE_TIMER  = 2;

    public final static int HEAT_PUMP_STATE_OFF = 0;
    public final static int HEAT_PUMP_STATE_ON  = 1;

    protected boolean doubleValue = false;

    private TextView textViewConsumptionTitle;
    private TextView textViewConsumptionValue;
    private ImageView imageViewIconConsumption;

    private TextView textViewSocketValue;
    private TextView textViewSocketState;
    private ImageView imageViewSocket;

    private int iconSvgResourceId;

    /**
     * getFormmattedValue labels these values in kW, or multiplies them by 1000 and labels them in
     * W.
     */
    protected float overallValue;

    protected float heatPumpValue;
    protected float socketValue;
    protected String smallValuesNoDecimals = "%.0f";
    protected String smallValuesFormat = "%.1f";
    protected String valueFormat = "%.2f";
    protected String valueLargeMetric = "kW";
    protected String valueSmallMetric = "W";
    protected boolean useScaledText = true;

    /**
     * Text sizes are these fractions of the base size passed to adjustInnerViewSize.
     */
    protected float tevtViewValueSizePerc = 0.13f;
    protected float tevtViewScaleSizePerc = 0.08f;

    /**
     * Starts false, so placeholders are shown until setValidValue(true) is called.
     */
    protected boolean validValue = false;


    /**
     * Indexed by socketState, which is only ever assigned 0, 1 or 2, matching the three entries.
     */
    protected CharSequence[] socketStates = {"Off", "On", "Auto"};
    protected CharSequence[] heatPumpStates = {"Off", "On"};
    protected int heatPumpState = HEAT_PUMP_STATE_OFF;
    protected int socketState = SOCKET_STATE_OFF;

    protected int relayState = RELAY_STATE_OFF;
    protected int relayMode = RELAY_MODE_MANUAL;

    public Febos2Element(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_synoptic_febos2_item, this, true);

        // The layout is inflated before the attributes are read; parseAttributes only recycles the
        // array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Febos2Element);
        parseAttributes(a);
    }

    private void parseAttributes(TypedArray a) {
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are found only outside the layout editor; in edit mode these fields stay
        // null.
        if (!isInEditMode()) {
            textViewConsumptionTitle = (TextView)findViewById(R.id.textViewConsumptionTitle);
            textViewConsumptionValue = (TextView)findViewById(R.id.textViewConsumptionValue);
            imageViewIconConsumption = (ImageView)findViewById(R.id.imageViewIconConsumption);

            textViewSocketValue = (TextView)findViewById(R.id.textViewSocketValue);
            textViewSocketState = (TextView)findViewById(R.id.textViewSocketState);
            imageViewSocket = (ImageView)findViewById(R.id.imageViewSocket);

            SystemUtilities.setImageViewLayerType(imageViewIconConsumption);
            imageViewIconConsumption.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.house, Color.BLACK, 0xFFE0E0E0));
            SystemUtilities.setImageViewLayerType(imageViewSocket);
            imageViewSocket.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_socket));
        }
    }

    /**
     * Adjusts the used dimensions according to Element's size
     *
     * @param size New inner view base size
     */
    @Override
    public void adjustInnerViewSize(float size) {
        // Sizes are in pixels: a base size of 200 gives 200 × 0.13 = 26 px for all three values.
        textViewSocketValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * tevtViewValueSizePerc);
        textViewSocketState.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * tevtViewValueSizePerc);
        textViewConsumptionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * tevtViewValueSizePerc);
    }

    @Override
    public void update(DataSet dataSet) {
        super.update(dataSet);

        overallValue = dataSet.getFloat("consumedPower");
        // The heat pump state and power are read from numeric keys. The power is divided by 1000
        // and kept only while the state equals HEAT_PUMP_STATE_ON; otherwise it is zero.
        heatPumpState = dataSet.getInt("16384");
        if (heatPumpState == HEAT_PUMP_STATE_ON) {
            heatPumpValue = dataSet.getFloat("9018") / 1000.f;
        } else {
            heatPumpValue = 0.f;
        }
        socketValue = dataSet.getFloat("socket_power");
        relayState = dataSet.getInt("relay_state");
        relayMode = dataSet.getInt("relay_mode");

        // In manual mode the socket shows the relay's own state, with any relay state other than
        // off counting as on. In auto mode it shows Auto. In timer or any other mode, socketState
        // keeps its value from the previous update.
        if (relayMode == RELAY_MODE_MANUAL) {
            if (relayState == RELAY_STATE_OFF) {
                socketState = SOCKET_STATE_OFF;
            } else {
                socketState = SOCKET_STATE_ON;
            }
        } else if (relayMode == RELAY_MODE_AUTO) {
            socketState = SOCKET_STATE_AUTO;
        }

        // update always refreshes the text, unlike setValidValue, which refreshes only when
        // validity changes.
        updateValues();
    }

    protected void updateValues() {
        if (getValidValue()) {
            setTextViewValueIfChanged(textViewConsumptionValue, getFormmattedValue(overallValue));
            setTextViewValueIfChanged(textViewSocketValue, getFormmattedValue(socketValue));
            setTextViewValueIfChanged(textViewSocketState, (String)socketStates[socketState]);
        } else {
            setTextViewValueIfChanged(textViewConsumptionValue, "--");
            setTextViewValueIfChanged(textViewSocketValue, "--");
            setTextViewValueIfChanged(textViewSocketState, "");
        }
    }

    /**
     * Calls setText only when the view's current CharSequence is not equal to val.
     */
    private static void setTextViewValueIfChanged(TextView textView, String val) {
        if (!textView.getText().equals(val)) {
            textView.setText(val);
        }
    }

    /**
     * Values of 1 or more use valueFormat with the large unit, so 2.5 becomes "2.50 kW". Smaller
     * values, including zero and negatives, are multiplied by 1000 and rounded with no decimals,
     * so 0.35 becomes "350 W". String.format uses the default locale, so the decimal separator
     * follows the device.
     */
    public String getFormmattedValue(double value) {
        String s;

        if (value >= 1.0f) {
            s = String.format(valueFormat, value);
            if ((valueLargeMetric != null) && (valueLargeMetric.length() > 0)) {
                s += " " + valueLargeMetric;
            }
        } else {
            s = String.format("%.0f", value * 1000.0);
            if ((valueSmallMetric != null) && (valueSmallMetric != "")) {
                s += " " + valueSmallMetric;
            }
        }

        return s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN is what lets this view receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX(); /* Event X, relative to the view */
            // The tap is split at half the width. On a 200 px wide view, x = 100 sends
            // ACTION_HEAT_PUMP_CLICK and x = 100.5 sends ACTION_RELAY_CLICK.
            if (x <= getWidth() / 2.f) {
                onElementActionListener(ACTION_HEAT_PUMP_CLICK);
            }  else if (x >= getWidth() / 2.f) {
                onElementActionListener(ACTION_RELAY_CLICK);
            }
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
        // Refreshing only on a real change means that setting the same validity repeatedly leaves
        // the text views untouched.
        if (this.validValue != value) {
            this.validValue = value;
            updateValues();
        }
    }

    @Override
    public void setValues(float[] v) {

    }

    @Override
    public float getValue() {
        return 0;
    }

    @Override
    public void setValue(float value) {

    }

    @Override
    public float getMin() {
        return 0;
    }

    @Override
    public void setMin(float value) {

    }

    @Override
    public float getMax() {
        return 0;
    }

    @Override
    public void setMax(float value) {

    }

    @Override
    public EnergyLevelGauge getGauge() {
        return null;
    }
}
