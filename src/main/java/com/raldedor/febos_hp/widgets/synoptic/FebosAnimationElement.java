/*
 * Plays a frame animation and shows inlet water temperature, outlet water temperature and a power
 * reading, all fed from DataSet updates. The constructor inflates the child layout and hides the
 * whole element. onFinishInflate finds the child views and starts the animation. onLayout sizes
 * the image to the element's height and reveals the element on the first layout pass that reports
 * no change. update copies three floats and calls updateValues, which writes numbers or "--"
 * according to the validValue flag inherited from SynopticElement.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

public class FebosAnimationElement extends SynopticElement {

    public static final String TAG = "FebosAnimationElement";

    private ImageView imageViewFebosAnimation;
    protected TextView textViewInWaterTemp;
    protected TextView textViewOutWaterTemp;
    protected TextView textViewPotenzaResa;

    protected float waterInTemperature;
    protected float waterOutTemperature;
    protected float sanitariesPower;

    protected boolean useScaledText = true;
    /**
     * Fraction of the base size passed to adjustInnerViewSize, applied as a pixel text size.
     */
    protected float tevtViewValueBigSizePerc = .11f;

    // formmatters
    protected String smallValuesNoDecimals = "%.0f";
    protected String smallValuesFormat = "%.1f";
    protected String valueFormat = "%.2f";
    protected String valueLargeUnit = "kW";
    protected String valueSmallUnit = "W";

    /**
     * Set once onLayout has revealed the element, so later unchanged passes leave visibility
     * alone.
     */
    boolean itemsVisible = false;

    public FebosAnimationElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and
        // onFinishInflate can find them.
        inflater.inflate(R.layout.widget_synoptic_febos_animation_item, this, true);

        // stays hidden until the first layout pass has sized the animation
        this.setVisibility(View.INVISIBLE);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the lookups and the animation start are skipped, so every view
        // field stays null there.
        if (isInEditMode()) {
            return;
        }

        textViewInWaterTemp = (TextView) findViewById(R.id.textViewInWaterTemp);
        textViewOutWaterTemp = (TextView) findViewById(R.id.textViewOutWaterTemp);
        textViewPotenzaResa = (TextView) findViewById(R.id.textViewPotenzaResa);

        imageViewFebosAnimation = (ImageView) findViewById(R.id.imageViewFebosAnimation);
        imageViewFebosAnimation.setVisibility(View.INVISIBLE);
        imageViewFebosAnimation.setBackgroundResource(R.drawable.synoptic_fb_anim_frames);

        // The frames resource must inflate to an AnimationDrawable, or this cast throws.
        AnimationDrawable febosAnimation = (AnimationDrawable) imageViewFebosAnimation.getBackground();
        febosAnimation.start();

        imageViewFebosAnimation.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The layout params are edited in place. Height matches this element and width is height
        // divided by 1.4216868, so a height of 710 px gives (int) 499.4 = 499 px.
        if (changed) {
            if (isInEditMode()) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = imageViewFebosAnimation.getLayoutParams();
            layoutParams.height = getHeight();
            layoutParams.width = (int) ((float) getHeight() / 1.4216868f);
        } else if (!itemsVisible) {
            this.setVisibility(View.VISIBLE);
            itemsVisible = true;
        }
    }

    public void adjustInnerViewSize(float baseSize) {
        // Each text gets 11% of baseSize in pixels, so a baseSize of 400 gives 44 px.
        textViewInWaterTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
        textViewOutWaterTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
        textViewPotenzaResa.setTextSize(TypedValue.COMPLEX_UNIT_PX, tevtViewValueBigSizePerc * baseSize);
    }

    public void update(DataSet data) {
        super.update(data);

        waterInTemperature = data.getFloat("waterInTemperature");
        waterOutTemperature = data.getFloat("waterOutTemperature");
        sanitariesPower = data.getFloat("sanitariesPower");

        updateValues();
    }

    protected void updateValues() {
        // When the data is not valid, all three readings show "--" instead of old numbers.
        if (getValidValue()) {
            setTextViewValueIfChanged(textViewInWaterTemp, getFormmattedValue(waterInTemperature, "°C"));
            setTextViewValueIfChanged(textViewOutWaterTemp, getFormmattedValue(waterOutTemperature, "°C"));
            setTextViewValueIfChanged(textViewPotenzaResa, getFormmattedValue(sanitariesPower, valueSmallUnit, valueLargeUnit));
        } else {
            // qui dovrei mettere un messaggio d errore
            setTextViewValueIfChanged(textViewInWaterTemp, "--");
            setTextViewValueIfChanged(textViewOutWaterTemp, "--");
            setTextViewValueIfChanged(textViewPotenzaResa, "--");
        }
    }

    /**
     * A value of 1 or more prints with two decimals and the large unit, so 1.5 gives "1.50 kW".
     * Smaller values, negatives included, are multiplied by 1000 and printed without decimals with
     * the small unit, so 0.25 gives "250 W". The default locale sets the decimal separator.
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
     * setText runs only when the displayed text differs, so an unchanged reading does not reset
     * the view.
     */
    private static void setTextViewValueIfChanged(TextView tevtView, String value) {
        if (!tevtView.getText().equals(value)) {
            tevtView.setText(value);
        }
    }

    /**
     * Prints one decimal, then a space and the unit, so 21.4 with "°C" gives "21.4 °C".
     */
    public String getFormmattedValue(double value, String unit) {
        String ris = String.format("%.1f", value);
        if (unit.length() > 0 && unit != null) {
            ris += " " + unit;
        }
        return ris;
    }

    /**
     * Consuming ACTION_DOWN lets the view receive the following UP. Only UP fires
     * onElementActionListener(1). CANCEL is swallowed, and other actions go to the superclass.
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
     * Texts are rewritten only when the flag actually flips.
     */
    public void setValidValue(boolean validValue) {
        if (this.validValue != validValue) {
            this.validValue = validValue;
            updateValues();
        }
    }

}
