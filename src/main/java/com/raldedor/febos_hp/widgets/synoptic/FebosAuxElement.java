/*
 * Shows an auxiliary socket icon with a title and a power reading. onFinishInflate finds the
 * views, loads the socket SVG and hides the whole element. The first update writes the power text
 * and then makes the element visible. adjustInnerViewSize scales the icon and texts from the
 * element's own height.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

public class FebosAuxElement extends SynopticElement {

    public static final String TAG = "FebosAuxElement";

    protected ImageView imageViewAux;
    protected TextView textViewPower, textViewTitle;

    protected float auxPower;

    protected boolean useScaledText = true;
    protected float tevtViewValueBigSizePerc = 0.11f;
    /**
     * Title text size as a fraction of the element's height, applied in pixels.
     */
    protected float tevtViewValueTitleSizePerc = 0.09f;

    protected boolean validValue = false;

    // formmatters
    protected String smallValuesNoDecimals = "%.0f";
    protected String smallValuesFormat = "%.1f";
    protected String valueFormat = "%.2f";
    protected String valueLargeUnit = "kW";
    protected String valueSmallUnit = "W";

    public FebosAuxElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_synoptic_febos_aux_item, this, true);
    }

    protected void onFinishInflate() {

        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        textViewPower = (TextView) findViewById(R.id.textViewPower);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        imageViewAux = (ImageView) findViewById(R.id.imageViewAux);
        // The icon stays hidden while its layer type and SVG drawable are set up.
        imageViewAux.setVisibility(View.INVISIBLE);

        SystemUtilities.setImageViewLayerType(imageViewAux);
        imageViewAux.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.appliance_socket));

        textViewPower.setVisibility(View.VISIBLE);
        textViewTitle.setVisibility(View.VISIBLE);
        imageViewAux.setVisibility(View.VISIBLE);
        // The element stays hidden until update supplies its first reading.
        this.setVisibility(View.INVISIBLE);

    }

    public void adjustInnerViewSize(float baseSize) {

        // baseSize is not used here, and every size follows getHeight(). A height of 200 px gives
        // a 50 px icon, 22 px power text and an 18 px title.
        ViewGroup.LayoutParams iconLayoutParams = imageViewAux.getLayoutParams();
        iconLayoutParams.height = (int) (getHeight() / 4f);

        textViewPower.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * tevtViewValueBigSizePerc);
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * tevtViewValueTitleSizePerc);
    }

    public void update(DataSet data) {
        super.update(data);

        // update data
        auxPower = data.getFloat("auxPower");

        updateValues();
        // The element is revealed only after the power text has been written, so it never appears
        // with an empty value.
        this.setVisibility(View.VISIBLE);
    }

    protected void updateValues() {

        // getValidValue() is inherited from SynopticElement. When it reports false, the power
        // shows "--".
        if (getValidValue()) {
            setTextViewValueIfChanged(textViewPower, getFormmattedValue(auxPower, valueSmallUnit, valueLargeUnit));
        } else {
            setTextViewValueIfChanged(textViewPower, "--");
        }
    }

    /**
     * Values of 1 or more print two decimals with kW, so 2.0 gives "2.00 kW". Below 1 the value is
     * multiplied by 1000 and printed without decimals with W, so 0.04 gives "40 W".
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
     * Calls setText only when the current text differs from the new string.
     */
    private static void setTextViewValueIfChanged(TextView tevtView, String value) {
        if (!tevtView.getText().equals(value)) {
            tevtView.setText(value);
        }
    }

    /**
     * Prints one decimal plus the unit, so 5.0 with "°C" gives "5.0 °C".
     */
    public String getFormmattedValue(double value, String unit) {
        String ris = String.format("%.1f", value);
        if (unit.length() > 0 && unit != null) {
            ris += " " + unit;
        }
        return ris;
    }

    /**
     * DOWN is consumed so that UP arrives here. UP reports action 1, CANCEL is swallowed, and any
     * other action falls through to the superclass.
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

}
