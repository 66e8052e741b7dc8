/*
 * Shows and edits seven registers, 16459 to 16465, as four set points and three start times on a
 * screen with its own layout. OK is enabled only while the code field matches a fixed code.
 * onCreate attaches the listener and disables OK, then either builds demo variables and calls
 * updateUI or starts readModBusVariable(6). The set fields here use format argument 0 in both
 * directions, where the sibling screens use 2.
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

public class ActivityFebos_HP_1_1_3_3 extends ModBusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_febos_hp_1_1_3_3);

        ((EditText)findViewById(R.id.editTextCode)).addTextChangedListener(new TextWatcher() {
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

        // OK stays disabled until a text change matches the code.
        findViewById(R.id.textViewButtonOk).setEnabled(false);

        // Demo variables take a third constructor argument, and the UI is filled without reading
        // the device.
        if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled() == true){
            addVariable(new Variable(16459, 1, 100));
            addVariable(new Variable(16460, 1, 360));
            addVariable(new Variable(16461, 1, 100));
            addVariable(new Variable(16462, 1, 570));
            addVariable(new Variable(16463, 1, 100));
            addVariable(new Variable(16464, 1, 1020));
            addVariable(new Variable(16465, 1, 100));

            updateUI();
        } else {
            addVariable(new Variable(16459, 1));
            addVariable(new Variable(16460, 1));
            addVariable(new Variable(16461, 1));
            addVariable(new Variable(16462, 1));
            addVariable(new Variable(16463, 1));
            addVariable(new Variable(16464, 1));
            addVariable(new Variable(16465, 1));

            readModBusVariable(6);
        }
    }

    @Override
    public void updateUI() {
        // The set fields use format argument 0 and the start fields use 1. updateVariables passes
        // the same argument for each field, which keeps the two directions matched.
        setEditTextValue(R.id.editTextP1Set, getVariable(16459), 0);
        setEditTextValue(R.id.editTextP2Set, getVariable(16461), 0);
        setEditTextValue(R.id.editTextP3Set, getVariable(16463), 0);
        setEditTextValue(R.id.editTextP4Set, getVariable(16465), 0);

        // There are start registers only for P2 to P4. P1Start is set to fixed text below and is
        // not read back.
        setEditTextValue(R.id.editTextP2Start, getVariable(16460), 1);
        setEditTextValue(R.id.editTextP3Start, getVariable(16462), 1);
        setEditTextValue(R.id.editTextP4Start, getVariable(16464), 1);

        ((EditText)findViewById(R.id.editTextP1Start)).setText("0:00", TextView.BufferType.EDITABLE);
    }

    @Override
    public boolean updateVariables() {
        try {
            // Parsing stops at the first InvalidFormatException and false is returned, with
            // earlier registers already updated.
            setVariable(16459, getValueFromEditText(R.id.editTextP1Set, 0));
            setVariable(16461, getValueFromEditText(R.id.editTextP2Set, 0));
            setVariable(16463, getValueFromEditText(R.id.editTextP3Set, 0));
            setVariable(16465, getValueFromEditText(R.id.editTextP4Set, 0));

            setVariable(16460, getValueFromEditText(R.id.editTextP2Start, 1));
            setVariable(16462, getValueFromEditText(R.id.editTextP3Start, 1));
            setVariable(16464, getValueFromEditText(R.id.editTextP4Start, 1));

        } catch (InvalidFormatException e) {
            return false;
        }

        return true;
    }

}
