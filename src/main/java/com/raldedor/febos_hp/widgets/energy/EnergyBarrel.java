/*
 * Draws a barrel whose fill height and colour show the current power flow, with a formatted power
 * value and a state-dependent sentence next to it. onFinishInflate looks up the child views and
 * records the vertical margins of the level image. onMeasure sizes the barrel container from the
 * available height. update reads named values from a DataSet, picks a green or red fill and
 * computes a fill percentage. It then turns that percentage into a pixel height using the
 * container's current laid-out height.
 */
package com.raldedor.febos_hp.widgets.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.StatusDataSetHelper;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.SynopticState;

public class EnergyBarrel extends RelativeLayout {

    public static final String TAG = EnergyBarrel.class.getSimpleName();

    private FrameLayout barrelContainer;
    private ImageView imageViewLevel;
    private TextView textViewValue;
    private TextView textViewSuggestion;

    /**
     * Top plus bottom margin of the level image. It is subtracted from the container height so
     * that a 100% fill reaches the margins rather than the container edges.
     */
    private int imageViewLevelMargin;

    public EnergyBarrel(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_energy_barrel, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        barrelContainer = (FrameLayout) findViewById(R.id.barrelContainer);
        imageViewLevel = (ImageView) findViewById(R.id.imageViewLevel);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageViewLevel.getLayoutParams();
        this.imageViewLevelMargin = lp.topMargin + lp.bottomMargin;

        textViewValue = (TextView) findViewById(R.id.textViewValue);
        textViewSuggestion = (TextView) findViewById(R.id.textViewSuggestion);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Width is a third of the height and the container height is three fifths of it, with
        // integer division done first: a height of 500 gives 166 by 300, and a height of 7 gives 2
        // by 3.
        int layoutWidth = height / 3;
        int layoutHeight = height / 5 * 3;

        barrelContainer.getLayoutParams().width = layoutWidth;
        barrelContainer.getLayoutParams().height = layoutHeight;
    }

    public void update(DataSet dataSet) {
        float levelPercent;
        String levelValue;

        // Takes the green branch when consumption net of the power reducer is below production;
        // for example, consumed 3, reducer 1 and produced 4 give 2 < 4. Otherwise the red branch
        // shows withdrawal.
        if (dataSet.getFloat("consumedPower") - dataSet.getFloat("consumedPowerByPowerReducer") < dataSet.getFloat("producedPower")) {
            imageViewLevel.setBackgroundColor(getResources().getColor(R.color.theme_green));

            // Fill is reducer plus intake over generation capacity: reducer 1 and intake 0.5 with
            // capacity 3 give 50. A zero divisor gives an infinite or NaN height, which the int
            // cast below turns into Integer.MAX_VALUE or 0.
            levelPercent = (dataSet.getFloat("consumedPowerByPowerReducer") + dataSet.getFloat("intakenPower")) / dataSet.getFloat("generationCapacity") * 100;

            levelValue = StatusDataSetHelper.formatPowerValue(dataSet.getFloat("consumedPowerByPowerReducer") + dataSet.getFloat("intakenPower"), 2);
        } else {
            imageViewLevel.setBackgroundColor(getResources().getColor(R.color.theme_red));

            // Red fill is withdrawn power as a percentage of exchange power.
            levelPercent = dataSet.getFloat("withdrawnPower") / dataSet.getFloat("exchangePower") * 100;

            levelValue = StatusDataSetHelper.formatPowerValue(dataSet.getFloat("withdrawnPower"), 2);
        }

        textViewValue.setText(levelValue);

        SynopticState synopticState = StatusDataSetHelper.getSynopticState(dataSet);

        // The same formatted value replaces %1 in the sentence for the state; a state without a
        // case here leaves the previous sentence in place.
        switch (synopticState) {
            case IDLE:
            case ERROR:
            case NONE:
                textViewSuggestion.setText("");
                break;
            case PRODUCTION_CONSUMPTION:
                textViewSuggestion.setText(getResources().getString(R.string.activity_monitor_barrel_production_consumption).replace("%1", levelValue));
                break;
            case PRODUCTION_CONSUMPTION_INTAKE:
                textViewSuggestion.setText(getResources().getString(R.string.activity_monitor_barrel_production_intake_consumption).replace("%1", levelValue));
                break;
            case PRODUCTION_INTAKE:
                textViewSuggestion.setText(getResources().getString(R.string.activity_monitor_barrel_production_intake).replace("%1", levelValue));
                break;
            case PRODUCTION_CONSUMPTION_WITHDRAWAL:
                textViewSuggestion.setText(getResources().getString(R.string.activity_monitor_barrel_production_withdrawal_consumption).replace("%1", levelValue));
                break;
            case CONSUMPTION_WITHDRAWAL:
                textViewSuggestion.setText(getResources().getString(R.string.activity_monitor_barrel_withdrawal_consumption).replace("%1", levelValue));
                break;
        }

        // Scales the percentage to the usable height: a 300 px container with 20 px of margins at
        // 50% gives 140 px.
        float levelHeight = ((barrelContainer.getHeight() - imageViewLevelMargin) * levelPercent / 100);
        imageViewLevel.getLayoutParams().height = (int) levelHeight;

        // Needed because only the params object was changed; the new height is applied on the next
        // layout pass.
        imageViewLevel.requestLayout();
    }
}
