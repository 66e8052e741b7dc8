/*
 * Shows and edits seven registers, 16444 to 16450, as four set points and three start times,
 * behind an OK button that is enabled only while the code field holds a fixed code. onCreate
 * attaches the code listener and disables OK. It then either builds the variables with demo
 * arguments and calls updateUI directly, or starts readModBusVariable(4). updateUI and
 * updateVariables map the same fields to the same registers with matching format arguments, so a
 * value shown is the value written back.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;

public class ActivityFebos_HP_1_1_3_1 extends ModBusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_febos_hp_1_1_3);
        ((TextView)findViewById(R.id.activityTitle)).setText(getText(R.string.activity_hp_1_1_3_1_title));

        // The OK button is enabled only once the unlock code has been typed
        ((EditText)findViewById(R.id.editTextCode)).addTextChangedListener(new TextWatcher() {
            // Runs after every change to the text, whether it comes from a hardware key or a
            // soft keyboard. The text already includes the new character.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("2014")){
                    findViewById(R.id.textViewButtonOk).setEnabled(true);
                } else {
                    findViewById(R.id.textViewButtonOk).setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // This is the starting state before any key is typed. The listener only changes it after a
        // text change.
        findViewById(R.id.textViewButtonOk).setEnabled(false);

        // Demo mode skips the device: each variable gets a third constructor argument and the UI
        // is drawn at once, with no read call.
        if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled() == true){
            addVariable(new Variable(16444, 1, 180));
            addVariable(new Variable(16445, 1, 360));
            addVariable(new Variable(16446, 1, 240));
            addVariable(new Variable(16447, 1, 570));
            addVariable(new Variable(16448, 1, 300));
            addVariable(new Variable(16449, 1, 1020));
            addVariable(new Variable(16450, 1, 200));

            updateUI();
        } else {
            addVariable(new Variable(16444, 1));
            addVariable(new Variable(16445, 1));
            addVariable(new Variable(16446, 1));
            addVariable(new Variable(16447, 1));
            addVariable(new Variable(16448, 1));
            addVariable(new Variable(16449, 1));
            addVariable(new Variable(16450, 1));

            readModBusVariable(4);
        }
    }

    /**
     * Registers alternate between set and start. The even addresses 16444, 16446, 16448 and 16450
     * go to the P1 to P4 set fields, and the odd ones 16445, 16447 and 16449 go to the P2 to P4
     * start fields.
     */
    @Override
    public void updateUI() {
        setEditTextValue(R.id.editTextP1Set, getVariable(16444), 2);
        setEditTextValue(R.id.editTextP2Set, getVariable(16446), 2);
        setEditTextValue(R.id.editTextP3Set, getVariable(16448), 2);
        setEditTextValue(R.id.editTextP4Set, getVariable(16450), 2);

        // Only P2 to P4 have start registers. P1Start is given fixed text afterwards and is never
        // read by updateVariables.
        setEditTextValue(R.id.editTextP2Start, getVariable(16445), 1);
        setEditTextValue(R.id.editTextP3Start, getVariable(16447), 1);
        setEditTextValue(R.id.editTextP4Start, getVariable(16449), 1);

        ((EditText)findViewById(R.id.editTextP1Start)).setText("0:00", TextView.BufferType.EDITABLE);
    }

    @Override
    public boolean updateVariables() {
        try {
            // An InvalidFormatException from any field stops the copy and returns false, and
            // registers set before it keep their new values.
            setVariable(16444, getValueFromEditText(R.id.editTextP1Set, 2));
            setVariable(16446, getValueFromEditText(R.id.editTextP2Set, 2));
            setVariable(16448, getValueFromEditText(R.id.editTextP3Set, 2));
            setVariable(16450, getValueFromEditText(R.id.editTextP4Set, 2));

            setVariable(16445, getValueFromEditText(R.id.editTextP2Start, 1));
            setVariable(16447, getValueFromEditText(R.id.editTextP3Start, 1));
            setVariable(16449, getValueFromEditText(R.id.editTextP4Start, 1));

        } catch (InvalidFormatException e) {
            return false;
        }

        return true;
    }

}
