/*
 * Container for the synoptic: at inflate it gathers its direct SynopticElement children and hides
 * them. It routes actions from "pdc", "febosHouse" and "febosAcs" to one external listener and
 * shows the four named tiles. On a layout pass whose bounds changed it computes a shared tile
 * height from the available space, and on a later pass with unchanged bounds it reveals itself,
 * having started INVISIBLE. update pushes one DataSet and its validity to each named tile and to
 * the animation view.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;

import java.util.ArrayList;

public class SynopticFebos1 extends RelativeLayout implements ISynoptic {
    public static final String TAG = "SynopticFebos1";

    boolean itemsVisible = false;
    private OnElementActionListener elementActionListener = null;

    private DataSet dataSet;

    protected FebosAnimationElement synopticFebosAnimation;

    private ArrayList<SynopticElement> elements = new ArrayList<>();

    public SynopticFebos1(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stays hidden until onLayout sees a pass with unchanged bounds, so tiles are not shown
        // before they are sized.
        setVisibility(INVISIBLE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode())
            return;

        synopticFebosAnimation = (FebosAnimationElement) findViewById(R.id.synopticFebosAnimation);

        // Only direct children are collected, so nested elements are not found by getItem.
        for (int i = 0; i < getChildCount(); ++i) {
            View element = getChildAt(i);
            if (element instanceof SynopticElement)
                elements.add((SynopticElement) element);
        }


        for (SynopticElement element : elements) {
            element.setVisibility(INVISIBLE);
        }

        OnElementActionListener listener = new OnElementActionListener() {
            @Override
            public void onElementAction(SynopticElement element, int actionType) {
                onElementActionListener(element, actionType);
            }
        };

        // getItem returns null for an absent name, so the layout must contain elements with every
        // name used here and in initialize and update.
        getItem("pdc").setOnElementClickListener(listener);
        getItem("febosHouse").setOnElementClickListener(listener);
        getItem("febosAcs").setOnElementClickListener(listener);

        initialize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            if (isInEditMode())
                return;

            int measuredWidth = right - left;
            int measuredHeight = bottom - top;

            if (measuredHeight <= 0 || measuredWidth <= 0)
                return;


            //start the big icons size from half of the biggest available dimension
            float size = Math.max(measuredHeight, measuredWidth) / 2f;
            // then reduce the size until the available space is matched
            float minSpace = measuredHeight / 1.1f;
            // Each pass divides size by 1.05 until both limits hold. Example: width 1000 and
            // height 600 start at 500 with a height limit of 545; 2.645 × size must fit 545, which
            // takes 19 divisions and gives about 197.9, so each tile gets height 197.
            boolean fits = false;
            do {
                fits = 2f * size + size / 1.55f <= (int) (minSpace) &&
                        2f * size + size / 4f <= measuredWidth;
                if (!fits)
                    size = size / 1.05f;
            }
            while (!fits);

            SynopticElement element;

            element = getItem("pdc");
            ViewGroup.LayoutParams elementLp = element.getLayoutParams();
            elementLp.height = (int) size;
            element.adjustInnerViewSize(size);

            element = getItem("febosHouse");
            elementLp = element.getLayoutParams();
            elementLp.height = (int) size;
            element.adjustInnerViewSize(size);

            element = getItem("febosAcs");
            elementLp = element.getLayoutParams();
            elementLp.height = (int) size;
            element.adjustInnerViewSize(size);

            getItem("febosAcs").adjustInnerViewSize(size);
        } else {
            if (!itemsVisible) {
                setVisibility(VISIBLE);
                itemsVisible = true;
            }
        }
    }

    private void initialize() {
        getItem("pdc").setVisibility(VISIBLE);
        getItem("febosHouse").setVisibility(VISIBLE);
        getItem("febosAcs").setVisibility(VISIBLE);
        getItem("febosAux").setVisibility(VISIBLE);
        // Does nothing while no DataSet has been set, since update ignores null.
        update(dataSet);
    }

    @Override
    public SynopticElement getItem(String itemName) {
        for (SynopticElement element : elements) {
            if (element.getName() != null && element.getName().equals(itemName))
                return element;
        }

        return null;
    }

    @Override
    public void update(DataSet dataSet) {
        // A null DataSet leaves every tile as it is.
        if (dataSet == null)
            return;

        getItem("pdc").update(dataSet);
        getItem("pdc").setValidValue(dataSet.isValid());
        getItem("febosHouse").update(dataSet);
        getItem("febosHouse").setValidValue(dataSet.isValid());
        getItem("febosAcs").update(dataSet);
        getItem("febosAcs").setValidValue(dataSet.isValid());
        getItem("febosAux").update(dataSet);
        getItem("febosAux").setValidValue(dataSet.isValid());

        synopticFebosAnimation.update(dataSet);
        synopticFebosAnimation.setValidValue(dataSet.isValid());
    }

    @Override
    public void setOnElementClickListener(OnElementActionListener listener) {
        elementActionListener = listener;
    }

    /**
     * Forwards only when an external listener is set; the element passed is the tile that acted.
     */
    protected void onElementActionListener(SynopticElement element, int actionType) {
        if (elementActionListener != null)
            elementActionListener.onElementAction(element, actionType);
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Only stores the DataSet; tiles change only when update is called.
     */
    public void setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
    }
}
