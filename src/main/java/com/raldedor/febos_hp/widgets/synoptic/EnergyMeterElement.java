/*
 * Shows an SVG icon inside a meter item layout, with the icon resource taken from the element's
 * XML attributes. The constructor reads the resource ID and inflates the layout, and
 * onFinishInflate then finds the image view and draws the icon. For that reason setIcon can be
 * used only after inflation has finished. Meter values passed to setValues are ignored.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

public class EnergyMeterElement extends MeterElement {
    public final static String TAG = "EnergyMeterElement";

    private ImageView imageViewIcon;

    private int iconSvgResourceId;

    public EnergyMeterElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnergyMeterElement);
        parseAttributes(a);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_synoptic_meter_item, this, true);
    }

    private void parseAttributes(TypedArray a) {
        // Index 0 is the first attribute of R.styleable.EnergyMeterElement; -1 marks an absent
        // icon, which skips drawing in onFinishInflate. The array is recycled here, so it must not
        // be read after this call.
        iconSvgResourceId = a.getResourceId(0, -1);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the view is not looked up, so imageViewIcon stays null.
        if (!isInEditMode()) {
            imageViewIcon = (ImageView)findViewById(R.id.imageViewIcon);
            SystemUtilities.setImageViewLayerType(imageViewIcon);
            if (iconSvgResourceId != -1) {
                setIcon(SvgCache.getSvgPictureDrawable(getResources(), iconSvgResourceId, Color.BLACK, 0xFFEEEEEE));
            }
        }
    }

    @Override
    public void setValues(float[] v) {
        /* Nothing */
    }

    public void setIcon(PictureDrawable value) {
        imageViewIcon.setImageDrawable(value);
    }
}
