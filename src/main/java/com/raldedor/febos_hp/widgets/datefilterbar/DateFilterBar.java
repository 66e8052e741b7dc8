/*
 * Shows six date-range preset buttons, tagged 0 to 5, in an inflated layout and marks the chosen
 * one as selected. A click or setDatePreset goes through selectAndDisableButton. That method
 * presses the chosen button, disables it unless it is the custom one, caches it as selectedButton
 * and resets the others. A click also reports the preset number to the registered
 * OnDatePresetListener before any button changes. A selection made before the first layout is only
 * cached, and onLayout replays it once so the other buttons are cleared at that point.
 */
package com.raldedor.febos_hp.widgets.datefilterbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.widget.OnDateFilterButtonClickListener;
import com.raldedor.febos_hp.framework.widget.StateButton;

public class DateFilterBar extends LinearLayout {
    // Date filter bar button controls
    private StateButton button1d;
    private StateButton button7d;
    private StateButton button1m;
    private StateButton button1y;
    private StateButton buttonAll;
    private StateButton buttonCustom;

    /**
     * Enabled state each button returns to when deselectAndEnableAll or enableBar re-enables it.
     */
    private boolean button1dEnabled = true;
    private boolean button7dEnabled = true;
    private boolean button1mEnabled = true;
    private boolean button1yEnabled = true;
    private boolean buttonAllEnabled = true;
    private boolean buttonCustomEnabled = true;

    // - Date filter bar display
    private StateButton selectedButton = null;
    /**
     * True until the first onLayout replays the cached selection; while it is true,
     * selectAndDisableButton only marks and caches a button and leaves the others alone.
     */
    private boolean initializeFirstButtonSelected = true;

    /**
     * Receives the preset number of each clicked button; while it is null, clicks only change the
     * selection.
     */
    private OnDatePresetListener onDatePresetListener = null;

    //-- Class methods
    // - Constructor
    public DateFilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_date_bar, this, true);
    }

    // -- event notification
    private void onDatePreset(int datePreset) {
        if (onDatePresetListener != null) {
            onDatePresetListener.onDatePreset(datePreset);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnDateFilterChangedListener(OnDatePresetListener onDatePresetListener) {
        this.onDatePresetListener = onDatePresetListener;
    }

    /**
     * Selects a preset by number, matching the tags set in onFinishInflate; unlike a click, it
     * does not notify the listener, and a number outside 0 to 5 is ignored.
     */
    public void setDatePreset(int datePreset) {
        switch (datePreset) {
            case 0:
                selectAndDisableButton(button1d);
                break;
            case 1:
                selectAndDisableButton(button7d);
                break;
            case 2:
                selectAndDisableButton(button1m);
                break;
            case 3:
                selectAndDisableButton(button1y);
                break;
            case 4:
                selectAndDisableButton(buttonAll);
                break;
            case 5:
                selectAndDisableButton(buttonCustom);
                break;
        }
    }

    // - View initialization
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout designer the buttons are never looked up, so the button fields stay null
        // there.
        if (isInEditMode()) {
            // Do not execute the following code during rendering in
			/* the layout designer */
            return;
        }

        // Add controls in order to use it later
        OnDateFilterButtonClickListener bListener = new OnDateFilterButtonClickListener() {
            @Override
            public void onDateFilterButtonClick(StateButton button) {
                // The tag holds the preset number set below, unboxed to int; the listener hears it
                // before the buttons change state, so clicking the 7d button reports 1.
                onDatePreset((int) button.getTag());

                selectAndDisableButton(button);
            }
        };

        // Each tag must match the case numbers in setDatePreset and the tag-5 check for the custom
        // button in selectAndDisableButton.
        button1d = (StateButton) findViewById(R.id.dateFilterButton1d);
        button1d.setOnDateFilterButtonClick(bListener);
        button1d.setTag(0);

        button7d = (StateButton) findViewById(R.id.dateFilterButton7d);
        button7d.setOnDateFilterButtonClick(bListener);
        button7d.setTag(1);

        button1m = (StateButton) findViewById(R.id.dateFilterButton1m);
        button1m.setOnDateFilterButtonClick(bListener);
        button1m.setTag(2);

        button1y = (StateButton) findViewById(R.id.dateFilterButton1y);
        button1y.setOnDateFilterButtonClick(bListener);
        button1y.setTag(3);

        buttonAll = (StateButton) findViewById(R.id.dateFilterButtonAll);
        buttonAll.setOnDateFilterButtonClick(bListener);
        buttonAll.setTag(4);

        buttonCustom = (StateButton) findViewById(R.id.dateFilterButtonCustom);
        buttonCustom.setOnDateFilterButtonClick(bListener);
        buttonCustom.setTag(5);
    }

    // - Command implementation
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs once. The flag is cleared before the call so that selectAndDisableButton goes on to
        // deselect the other buttons, which it skipped when the selection was made before layout.
        if (selectedButton != null && initializeFirstButtonSelected) {
            initializeFirstButtonSelected = false;
            selectAndDisableButton(selectedButton);
        }
    }

    private void selectAndDisableButton(StateButton button) {
        button.setPressed(true);
        // Only the custom preset button stays enabled while selected
        button.setEnabled((int) button.getTag() == 5);
        button.update();

        // Cache button preset selected
        selectedButton = button;

        // Before the first layout only the chosen button is updated; onLayout repeats this call
        // once the flag is cleared.
        if (initializeFirstButtonSelected) {
            return;
        }

        // Example: selecting 1m after 7d leaves 1m pressed and disabled, while 7d and the rest are
        // unpressed and set back to their own flags.
        deselectAndEnableAll(button);
    }

    /**
     * Disables every button without clearing its pressed state, so the current selection stays
     * marked.
     */
    public void disableBar() {
        button1d.setEnabled(false);
        button7d.setEnabled(false);
        button1m.setEnabled(false);
        button1y.setEnabled(false);
        buttonAll.setEnabled(false);
        buttonCustom.setEnabled(false);

        button1d.update();
        button7d.update();
        button1m.update();
        button1y.update();
        buttonAll.update();
        buttonCustom.update();
    }

    /**
     * Restores each button's own flag. The selected preset stays disabled, as
     * selectAndDisableButton left it, unless it is the custom one.
     */
    public void enableBar() {
        button1d.setEnabled(button1dEnabled && button1d != selectedButton);
        button7d.setEnabled(button7dEnabled && button7d != selectedButton);
        button1m.setEnabled(button1mEnabled && button1m != selectedButton);
        button1y.setEnabled(button1yEnabled && button1y != selectedButton);
        buttonAll.setEnabled(buttonAllEnabled && buttonAll != selectedButton);
        buttonCustom.setEnabled(buttonCustomEnabled);

        button1d.update();
        button7d.update();
        button1m.update();
        button1y.update();
        buttonAll.update();
        buttonCustom.update();
    }

    /**
     * Passes the view's own enabled state on to the buttons: disabling the bar disables each of
     * them, and enabling it goes through enableBar.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            enableBar();
        } else {
            disableBar();
        }
    }

    /*
     * Clears the DateFilterBar presets buttons and enables them except the given active button.
     * */
    private void deselectAndEnableAll(StateButton button) {
        // Deselect and enable previous selected button
        if (button != button1d) {
            // Only buttons other than the given one are reset; the given button keeps the state
            // selectAndDisableButton gave it.
            button1d.setPressed(false);
            button1d.setEnabled(button1dEnabled);
            button1d.update();
        }

        if (button != button7d) {
            button7d.setPressed(false);
            button7d.setEnabled(button7dEnabled);
            button7d.update();
        }

        if (button != button1m) {
            button1m.setPressed(false);
            button1m.setEnabled(button1mEnabled);
            button1m.update();
        }

        if (button != button1y) {
            button1y.setPressed(false);
            button1y.setEnabled(button1yEnabled);
            button1y.update();
        }

        if (button != buttonAll) {
            buttonAll.setPressed(false);
            buttonAll.setEnabled(buttonAllEnabled);
            buttonAll.update();
        }

        if (button != buttonCustom) {
            buttonCustom.setPressed(false);
            buttonCustom.setEnabled(buttonCustomEnabled);
            buttonCustom.update();
        }
    }

}
