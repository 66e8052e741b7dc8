/*
 * Shows and edits seven registers, 16451 to 16457, as four set points and three start times, with
 * OK enabled only while the code field matches a fixed code. onCreate attaches the listener and
 * disables OK. It then either builds demo variables and calls updateUI, or starts
 * readModBusVariable(5). updateUI and updateVariables use identical field-to-register pairs and
 * format arguments, so the values shown and written stay aligned.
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

public class ActivityFebos_HP_1_1_3_2 extends ModBusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is the same one used by ActivityFebos_HP_1_1_3_1, and the title set on the
        // next line is what tells the two screens apart.
        setContentView(R.layout.activity_febos_hp_1_1_3);
        ((TextView)findViewById(R.id.activityTitle)).setText(getText(R.string.activity_hp_1_1_3_2_title));
        ((EditText)findViewById(R.id.editTextCode)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // The OK button follows the text on every change. It turns off again as soon as
                // the text no longer matches exactly.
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

        // OK starts disabled until a text change enables it.
        findViewById(R.id.textViewButtonOk).setEnabled(false);

        // In demo mode the variables carry a third constructor argument and updateUI runs at once
        // instead of a device read.
        if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled() == true){
            addVariable(new Variable(16451, 1, 260));
            addVariable(new Variable(16452, 1, 360));
            addVariable(new Variable(16453, 1, 220));
            addVariable(new Variable(16454, 1, 570));
            addVariable(new Variable(16455, 1, 180));
            addVariable(new Variable(16456, 1, 1020));
            addVariable(new Variable(16457, 1, 240));

            updateUI();
        } else {
            addVariable(new Variable(16451, 1));
            addVariable(new Variable(16452, 1));
            addVariable(new Variable(16453, 1));
            addVariable(new Variable(16454, 1));
            addVariable(new Variable(16455, 1));
            addVariable(new Variable(16456, 1));
            addVariable(new Variable(16457, 1));

            readModBusVariable(5);
        }
    }

    @Override
    public void updateUI() {
        // Here the set registers are the odd addresses 16451, 16453, 16455 and 16457, and the even
        // ones 16452, 16454 and 16456 hold the P2 to P4 start times.
        setEditTextValue(R.id.editTextP1Set, getVariable(16451), 2);
        setEditTextValue(R.id.editTextP2Set, getVariable(16453), 2);
        setEditTextValue(R.id.editTextP3Set, getVariable(16455), 2);
        setEditTextValue(R.id.editTextP4Set, getVariable(16457), 2);

        // P1 has no start register. Its field receives fixed text below, and updateVariables skips
        // it.
        setEditTextValue(R.id.editTextP2Start, getVariable(16452), 1);
        setEditTextValue(R.id.editTextP3Start, getVariable(16454), 1);
        setEditTextValue(R.id.editTextP4Start, getVariable(16456), 1);

        ((EditText)findViewById(R.id.editTextP1Start)).setText("0:00", TextView.BufferType.EDITABLE);
    }

    @Override
    public boolean updateVariables() {
        try {
            // If any field fails to parse, false is returned, and the registers set before that
            // field already hold their new values.
            setVariable(16451, getValueFromEditText(R.id.editTextP1Set, 2));
            setVariable(16453, getValueFromEditText(R.id.editTextP2Set, 2));
            setVariable(16455, getValueFromEditText(R.id.editTextP3Set, 2));
            setVariable(16457, getValueFromEditText(R.id.editTextP4Set, 2));

            setVariable(16452, getValueFromEditText(R.id.editTextP2Start, 1));
            setVariable(16454, getValueFromEditText(R.id.editTextP3Start, 1));
            setVariable(16456, getValueFromEditText(R.id.editTextP4Start, 1));

        } catch (InvalidFormatException e) {
            return false;
        }

        return true;
    }

}
