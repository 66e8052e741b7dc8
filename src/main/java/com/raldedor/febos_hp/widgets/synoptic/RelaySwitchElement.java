/*
 * Relay tile that inflates its own layout and reads an icon and two label arrays from XML. On each
 * update it shows the mode and state labels picked by the integers "relay_mode" and "relay_state"
 * in the DataSet. Labels change only when the text differs, and a code with no usable label leaves
 * the previous text in place.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

public class RelaySwitchElement extends SynopticElement {
    public static final String TAG = "RelayElement";

    /**
     * Mode and state codes index directly into the modes and states arrays from the attributes.
     */
    public static final int RELAY_MODE_MANUAL = 0;
    public static final int RELAY_MODE_AUTO = 1;
    public static final int RELAY_MODE_TIMER = 2;

    public static final int RELAY_STATE_OFF = 0;
    public static final int RELAY_STATE_ON = 1;

    private CharSequence[] modes;
    private CharSequence[] states;

    private ImageView imageViewIcon;
    private TextView textViewTitle;
    private TextView textViewMode;
    private TextView textViewState;

    private int iconSvgResourceId;

    public RelaySwitchElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attaches the layout to this view, so the children exist when onFinishInflate looks them
        // up.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_synoptic_relay_item, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelayElement);
        parseAttributes(a);
    }

    private void parseAttributes(TypedArray a) {
        // -1 marks a missing icon, so no drawable is set.
        iconSvgResourceId = a.getResourceId(0, -1);
        modes = a.getTextArray(1);
        states = a.getTextArray(2);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the views stay unbound.
        if (isInEditMode())
            return;

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(getText());
        textViewState = (TextView) findViewById(R.id.textViewState);
        textViewMode = (TextView) findViewById(R.id.textViewMode);

        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        SystemUtilities.setImageViewLayerType(imageViewIcon);
        if (iconSvgResourceId != -1)
            setIcon(SvgCache.getSvgPictureDrawable(getResources(), iconSvgResourceId));

        imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
        SystemUtilities.setImageViewLayerType(imageViewIcon);
    }

    @Override
    public void update(DataSet dataSet) {
        super.update(dataSet);

        // Before onFinishInflate has bound the text views, setState and setMode end in their
        // caught exception and change nothing.
        setState(dataSet.getInt("relay_state"));
        setMode(dataSet.getInt("relay_mode"));
    }

    public void setIcon(PictureDrawable icon) {
        imageViewIcon.setImageDrawable(icon);
    }

    public void setState(int state) {
        // A missing array, an index outside it, a label that is not a String or an unbound view
        // all throw here and are ignored, leaving the old text.
        try {
            String stateName = (String) states[state];
            if (!textViewState.getText().equals(stateName))
                textViewState.setText(stateName);

        } catch (Exception ignore) {
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setMode(int mode) {
        try {
            String modeName = (String) modes[mode];
            if (!textViewMode.getText().equals(modeName))
                textViewMode.setText(modeName);

        } catch (Exception ignore) {
        }
    }

}
