/*
 * Draws a four-row chart legend (cooling, heating, pdc, cop/eer) in which each row toggles a
 * series on or off. A row stores its selected state as a Boolean view tag. A click negates that
 * tag, redraws the swatches and passes the four flags to onSeriesVisibilityChanged in the order of
 * the index constants. All views are found in onFinishInflate, which every other member relies on.
 */
package com.raldedor.febos_hp.widgets.legends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;

public class PdcLegend extends AbstractLegend {

    /**
     * Clickable rows whose Boolean tags hold the selection; all four start as true.
     */
    private LinearLayout itemCooling;
    private LinearLayout itemHeating;
    private LinearLayout itemPdc;
    private LinearLayout itemCopEer;
    /**
     * Swatches whose backgrounds mirror the matching row's flag.
     */
    private ImageView imageViewColorCooling;
    private ImageView imageViewColorHeating;
    private ImageView imageViewColorPdc;
    private ImageView imageViewColorCopEer;

    /**
     * The positions of the series in the flag array and the keys for getSeriesCheckbox.
     */
    public static final int COOLING=0;
    public static final int HEATING=1;
    public static final int PDC=2;
    public static final int COP_EER=3;


    public PdcLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated children are attached directly to this view, which is what lets
        // onFinishInflate find them by id.
        inflater.inflate(R.layout.ui_chart_legend_pdc_energy, this, true);

    }



    /**
     * Sets each swatch to its series drawable when its row's tag is true, otherwise to the void
     * drawable. The tags and swatches are only set in onFinishInflate, and not in edit mode, so
     * this needs that step done first.
     */
    public void updateCheckBoxStatus() {
        if((boolean)itemCooling.getTag()){
            imageViewColorCooling.setBackgroundResource(R.drawable.chart_legend_item_background_produced);
        }else{
            imageViewColorCooling.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
        if((boolean)itemHeating.getTag()){
            imageViewColorHeating.setBackgroundResource(R.drawable.chart_legend_item_background_withdrawn);
        }else{
            imageViewColorHeating.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
        if((boolean)itemPdc.getTag()){
            imageViewColorPdc.setBackgroundResource(R.drawable.chart_legend_item_background_consumed);
        }else{
            imageViewColorPdc.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
        if((boolean)itemCopEer.getTag()){
            imageViewColorCopEer.setBackgroundResource(R.drawable.chart_legend_item_background_intaken);
        }else{
            imageViewColorCopEer.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Edit mode stops here, leaving the rows untagged and without listeners.
        if (isInEditMode()) {
            return;
        }

        OnClickListener checkBoxClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unboxing the tag needs a Boolean, which setTag(true) below provides by
                // autoboxing.
                view.setTag(!(boolean)view.getTag());
                updateCheckBoxStatus();
                // Built fresh on each click from all four tags. For example, turning off cop/eer
                // alone yields true, true, true, false.
                boolean[] seriesSelected = {(boolean)itemCooling.getTag(), (boolean)itemHeating.getTag(), (boolean)itemPdc.getTag(), (boolean)itemCopEer.getTag()};
                onSeriesVisibilityChanged(seriesSelected);
            }
        };

        // The shared listener has already been created, but it touches these fields only later,
        // when a click arrives.
        itemCooling = (LinearLayout) findViewById(R.id.legendItemCooling);
        itemCooling.setTag(true);
        itemCooling.setOnClickListener(checkBoxClickListener);
        itemHeating = (LinearLayout) findViewById(R.id.legendItemHeating);
        itemHeating.setTag(true);
        itemHeating.setOnClickListener(checkBoxClickListener);
        itemPdc = (LinearLayout) findViewById(R.id.legendItemConsumedPdc);
        itemPdc.setTag(true);
        itemPdc.setOnClickListener(checkBoxClickListener);
        itemCopEer = (LinearLayout) findViewById(R.id.legendItemCopEer);
        itemCopEer.setTag(true);
        itemCopEer.setOnClickListener(checkBoxClickListener);
        imageViewColorCooling = (ImageView) findViewById(R.id.imageViewColorCooling);
        imageViewColorHeating = (ImageView) findViewById(R.id.imageViewColorHeating);
        imageViewColorPdc = (ImageView) findViewById(R.id.imageViewColorConsumedPdc);
        imageViewColorCopEer = (ImageView) findViewById(R.id.imageViewColorCopEer);

        // Paints the initial all-selected state once both the rows and the swatches exist.
        updateCheckBoxStatus();
    }

    @Override
    protected LinearLayout getSeriesCheckbox(int seriesIndex) {
        switch(seriesIndex){
            case COOLING:
                return itemCooling;
            case HEATING:
                return itemHeating;
            case PDC:
                return itemPdc;
            case COP_EER:
                return itemCopEer;
            default:
                return null;
        }
    }
}
