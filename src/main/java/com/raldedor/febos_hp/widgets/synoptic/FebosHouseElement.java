/*
 * Shows a house icon with the comfort or attenuation mode, a temperature profile, and external,
 * set and internal temperatures. update reads five values from the DataSet, forces the mode into
 * range and calls updateValues. updateValues renders each temperature as a coloured HTML label
 * followed by the value, or shows dashes while the valid flag is false. setValidValue reruns
 * updateValues only when the flag changes. adjustInnerViewSize scales the icon and texts from a
 * base size supplied by the caller.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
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

public class FebosHouseElement extends SynopticElement {

    public static final String TAG = "FebosHouseElement";

    /**
     * These state values are indexes into pdcComfAttStates.
     */
    public static final int PDC_STATE_COMFORT = 0;
    public static final int PDC_STATE_ATTENUATION = 1;

    protected ImageView imageViewHouseIcon;
    protected TextView textViewComfAttState;
    protected TextView textViewProfile;
    protected TextView textViewSetTemperature;
    protected TextView textViewExternalTemperature;
    protected TextView textViewInternalTemperature;

    protected float setTemperature;
    protected float externalTemperature;
    protected float internalTemperature;
    protected int temperatureProfile;

    protected boolean useScaledText = true;
    protected float tevtViewValueBigSizePerc = .11f;
    protected float tevtViewValueMediumSizePerc = .11f;
    protected float tevtViewScaleSizePerc = .08f;

    protected boolean validValue = false;

    /**
     * Labels indexed by pdcComfAttState, so there must be one entry for each state constant.
     */
    protected CharSequence[] pdcComfAttStates = {"Comfort", "Attenuazione"};
    protected int pdcComfAttState = 0;

    public FebosHouseElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_synoptic_febos_house_item, this, true);
    }

    protected void onFinishInflate() {

        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        textViewComfAttState = (TextView) findViewById(R.id.textViewComfAttState);
        textViewProfile = (TextView) findViewById(R.id.textViewProfile);
        textViewSetTemperature = (TextView) findViewById(R.id.textViewSetTemperature);
        textViewExternalTemperature = (TextView) findViewById(R.id.textViewExternalTemperature);
        textViewInternalTemperature = (TextView) findViewById(R.id.textViewInternalTemperature);
        textViewSetTemperature = (TextView) findViewById(R.id.textViewSetTemperature);

        imageViewHouseIcon = (ImageView) findViewById(R.id.imageViewHouseIcon);

        SystemUtilities.setImageViewLayerType(imageViewHouseIcon);
        imageViewHouseIcon.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_house));

    }

    public void adjustInnerViewSize(float baseSize) {

        ViewGroup.LayoutParams iconLayoutParams = imageViewHouseIcon.getLayoutParams();
        // The icon height is half the base size. With a baseSize of 400 the icon is 200 px, and
        // the mode and profile texts are 44 px.
        iconLayoutParams.height = (int) (baseSize / 2f);

        textViewComfAttState.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueMediumSizePerc * baseSize);
        textViewProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueMediumSizePerc * baseSize);
        // The set temperature ends at the big size, because the two later calls on the same view
        // replace this 8% value with 11%.
        textViewSetTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewScaleSizePerc * baseSize);
        textViewExternalTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
        textViewInternalTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
        textViewSetTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
        textViewSetTemperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
    }

    public void update(DataSet data) {
        super.update(data);

        // out-of-range states fall back to comfort
        pdcComfAttState = data.getInt("pdcComfAttState");
        if ((pdcComfAttState < PDC_STATE_COMFORT) || pdcComfAttState > PDC_STATE_ATTENUATION) {
            pdcComfAttState = PDC_STATE_COMFORT;
        }
        // The profile is shown as "P" followed by the number, so 3 gives "P3".
        temperatureProfile = data.getInt("temperatureProfile");
        setTemperature = data.getFloat("setTemperature");
        externalTemperature = data.getFloat("externalTemperature");
        internalTemperature = data.getFloat("internalTemperature");

        updateValues();
    }

    protected void updateValues() {
        if (getValidValue()) {
            Spanned setText;

            // Html.fromHtml draws the label in #eeeeee while the value keeps the view's own
            // colour, giving for example "Est: 5.0 °C".
            setText = Html.fromHtml("<font color=\"#eeeeee\">Est: </font>" + getFormmattedValue(externalTemperature, "°C"));
            setSpannableTextViewValueIfChanged(textViewExternalTemperature, setText);
            setText = Html.fromHtml("<font color=\"#eeeeee\">Set: </font>" + getFormmattedValue(setTemperature, "°C"));
            setSpannableTextViewValueIfChanged(textViewSetTemperature, setText);
            setText = Html.fromHtml("<font color=\"#eeeeee\">Int: </font>" + getFormmattedValue(internalTemperature, "°C"));
            setSpannableTextViewValueIfChanged(textViewInternalTemperature, setText);

            setTextViewValueIfChanged(textViewComfAttState, pdcComfAttStates[pdcComfAttState]);
            setTextViewValueIfChanged(textViewProfile, "P" + String.valueOf(temperatureProfile));

        } else {
            // The labels stay when the data is not valid. Only the values turn into "-- °C", and
            // the mode and profile become "--".
            Spanned setText;
            setText = Html.fromHtml("<font color=\"#eeeeee\">Est: </font>-- °C");
            setSpannableTextViewValueIfChanged(textViewExternalTemperature, setText);
            setText = Html.fromHtml("<font color=\"#eeeeee\">Set: </font>-- °C");
            setSpannableTextViewValueIfChanged(textViewSetTemperature, setText);
            setText = Html.fromHtml("<font color=\"#eeeeee\">Int: </font>-- °C");
            setSpannableTextViewValueIfChanged(textViewInternalTemperature, setText);

            setTextViewValueIfChanged(textViewComfAttState, "--");
            setTextViewValueIfChanged(textViewProfile, "--");
        }
    }

    /**
     * The cast accepts only CharSequences that are Strings, such as the literals in
     * pdcComfAttStates. Any other type throws ClassCastException.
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
     * Sets the text as a spannable buffer, and only when the current text differs from the new
     * Spanned.
     */
    private static void setSpannableTextViewValueIfChanged(TextView tevtView, Spanned value) {
        if (!tevtView.getText().equals(value)) {
            tevtView.setText(value, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Prints one decimal plus the unit, so 21.4 with "°C" gives "21.4 °C".
     */
    public String getFormmattedValue(double value, String unit) {
        String ris = String.format("%.1f", value);
        if (unit.length() > 0 && unit != null) {
            ris += " " + unit;
        }
        return ris;
    }

    /**
     * Consuming DOWN lets the UP arrive. UP reports action 1, CANCEL is swallowed, and any other
     * action goes to the superclass.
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
     * Refreshes the texts only when the flag actually changes.
     */
    public void setValidValue(boolean validValue) {
        if (this.validValue != validValue) {
            this.validValue = validValue;
            updateValues();
        }
    }


}
