/*
 * Base view for synoptic elements: it reads a name and display text from XML attributes and keeps
 * an optional action listener. It also offers no-op update and sizing hooks for subclasses to
 * override. The name is the key a container uses to find an element, and actions reach the
 * listener through onElementActionListener.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;

public class SynopticElement extends RelativeLayout {
    public static final String TAG = "SynopticElement";

    /**
     * Same value as MeterElement.ACTION_INCREMENT, so the code alone does not tell the two apart.
     */
    public static final int ACTION_CLICK = 1;

    protected String name;
    protected String text;
    protected boolean validValue = false;

    public SynopticElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SynopticElement);
        parseAttributes(a);
    }

    private OnElementActionListener elementActionListener = null;

    public void setOnElementClickListener(OnElementActionListener listener) {
        elementActionListener = listener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    protected void onElementActionListener(int actionType) {
        if (elementActionListener != null)
            elementActionListener.onElementAction(this, actionType);
    }

    private void parseAttributes(TypedArray a) {
        // Indexes 0 and 1 follow the SynopticElement styleable; each is null when its attribute is
        // absent.
        name = a.getString(0);
        text = a.getString(1);
        a.recycle();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void update(DataSet dataSet) {
    }

    public void setValidValue(boolean validValue) {
        this.validValue = validValue;
    }

    public boolean getValidValue() {
        return this.validValue;
    }

    public void adjustInnerViewSize(float size) {

    }
}
