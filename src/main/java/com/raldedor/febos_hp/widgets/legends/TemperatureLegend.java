/*
 * Shows a four-row temperature chart legend (external, internal, sanitaries, DWP) in which each
 * row shows or hides a series. Selection lives in each row's Boolean view tag. The shared click
 * listener negates it, recolors the swatches and forwards the four flags, in index order, to
 * onSeriesVisibilityChanged. onFinishInflate finds the views and sets every flag to true, and the
 * other methods depend on that setup.
 */
package com.raldedor.febos_hp.widgets.legends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;

public class TemperatureLegend extends AbstractLegend {

    /**
     * Rows that behave as checkboxes; the Boolean tag on each one is its selection flag.
     */
    private LinearLayout itemExternal;
    private LinearLayout itemInternal;
    private LinearLayout itemSanitaries;
    private LinearLayout itemDWP;
    /**
     * Swatches recolored from the flags by updateCheckBoxStatus.
     */
    private ImageView imageViewColorExternal;
    private ImageView imageViewColorInternal;
    private ImageView imageViewColorSanitaries;
    private ImageView imageViewColorDWP;

    /**
     * Index constants that fix where each series sits in the flag array and which row
     * getSeriesCheckbox returns.
     */
    public static final int EXTERNAL_TEMPERATURE=0;
    public static final int INTERNAL_TEMPERATURE=1;
    public static final int SANITARIES_TEMPERATURE=2;
    public static final int DWP=3;


    public TemperatureLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's views become direct children of this legend, so onFinishInflate can look
        // them up by id.
        inflater.inflate(R.layout.ui_chart_legend_temperature, this, true);

    }



    /**
     * For each row, a true tag gives the swatch its series drawable and a false tag gives the void
     * drawable. All eight fields come from onFinishInflate, so this cannot run before that method
     * has completed outside edit mode.
     */
    public void updateCheckBoxStatus() {
        if((boolean)itemExternal.getTag()){
            imageViewColorExternal.setBackgroundResource(R.drawable.chart_legend_item_background_produced);
        }else{
            imageViewColorExternal.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
        if((boolean)itemInternal.getTag()){
            imageViewColorInternal.setBackgroundResource(R.drawable.chart_legend_item_background_withdrawn);
        }else{
            imageViewColorInternal.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
        if((boolean)itemSanitaries.getTag()){
            imageViewColorSanitaries.setBackgroundResource(R.drawable.chart_legend_item_background_consumed);
        }else{
            imageViewColorSanitaries.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
        if((boolean)itemDWP.getTag()){
            imageViewColorDWP.setBackgroundResource(R.drawable.chart_legend_item_background_intaken);
        }else{
            imageViewColorDWP.setBackgroundResource(R.drawable.chart_legend_item_background_void);
        }
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Nothing is wired in edit mode, so updateCheckBoxStatus is never reached there.
        if (isInEditMode()) {
            return;
        }

        OnClickListener checkBoxClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast unboxes the Boolean tag; a row without a tag would fail here, which is
                // why every row is tagged before it gets the listener.
                view.setTag(!(boolean)view.getTag());
                updateCheckBoxStatus();
                // The order must follow EXTERNAL_TEMPERATURE through DWP. For example, hiding
                // internal from the all-selected state sends true, false, true, true.
                boolean[] seriesSelected = {(boolean)itemExternal.getTag(),
                        (boolean)itemInternal.getTag(),
                        (boolean)itemSanitaries.getTag(),
                        (boolean)itemDWP.getTag()};
                onSeriesVisibilityChanged(seriesSelected);
            }
        };

        // The listener, although created above, reads these fields only on a click, after they are
        // set.
        itemExternal = (LinearLayout) findViewById(R.id.legendItemExternalTemperature);
        itemExternal.setTag(true);
        itemExternal.setOnClickListener(checkBoxClickListener);
        itemInternal = (LinearLayout) findViewById(R.id.legendItemInternalTemperature);
        itemInternal.setTag(true);
        itemInternal.setOnClickListener(checkBoxClickListener);
        itemSanitaries = (LinearLayout) findViewById(R.id.legendItemSanitariesTemperature);
        itemSanitaries.setTag(true);
        itemSanitaries.setOnClickListener(checkBoxClickListener);
        itemDWP = (LinearLayout) findViewById(R.id.legendItemDWP);
        itemDWP.setTag(true);
        itemDWP.setOnClickListener(checkBoxClickListener);
        imageViewColorExternal = (ImageView) findViewById(R.id.imageViewColorExternalTemperature);
        imageViewColorInternal = (ImageView) findViewById(R.id.imageViewColorInternalTemperature);
        imageViewColorSanitaries = (ImageView) findViewById(R.id.imageViewColorSanitariesTemperature);
        imageViewColorDWP = (ImageView) findViewById(R.id.imageViewColorDWP);

        // Runs after both the rows and the swatches are found, drawing every swatch in its
        // selected color.
        updateCheckBoxStatus();
    }

    @Override
    protected LinearLayout getSeriesCheckbox(int seriesIndex) {
        switch(seriesIndex){
            case EXTERNAL_TEMPERATURE:
                return itemExternal;
            case INTERNAL_TEMPERATURE:
                return itemInternal;
            case SANITARIES_TEMPERATURE:
                return itemSanitaries;
            case DWP:
                return itemDWP;
            default:
                return null;
        }
    }
}
