/*
 * Shows and edits five registers, 16493 to 16497, as request time and set fields on one screen,
 * using the ModBusActivity hooks. onCreate registers the variables. In demo mode each variable is
 * built with a fixed third argument and the fields are filled at once by updateUI; otherwise
 * readModBusVariable(3) is started instead. updateVariables copies the fields back into the same
 * registers with the same format argument that updateUI used for each field, so every value makes
 * the round trip.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import android.os.Bundle;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;

public class ActivityFebos_HP_1_1_2 extends ModBusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_febos_hp_1_1_2);

        if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled() == true) {
            addVariable(new Variable(16493, 1, 420));
            addVariable(new Variable(16494, 1, 450));
            addVariable(new Variable(16495, 1, 1200));
            addVariable(new Variable(16496, 1, 520));
            addVariable(new Variable(16497, 1, 300));

            updateUI();
        } else {

            addVariable(new Variable(16493, 1));
            addVariable(new Variable(16494, 1));
            addVariable(new Variable(16495, 1));
            addVariable(new Variable(16496, 1));
            addVariable(new Variable(16497, 1));

            readModBusVariable(3);
        }
    }


    @Override
    public void updateUI() {
        setEditTextValue(R.id.editTextFirstRequestTime, getVariable(16493), 1);
        setEditTextValue(R.id.editTextFirstRequestSet, getVariable(16494), 2);
        setEditTextValue(R.id.editTextSecondRequestTime, getVariable(16495), 1);
        setEditTextValue(R.id.editTextSecondRequestSet, getVariable(16496), 2);
        setEditTextValue(R.id.editTextKeepSet, getVariable(16497), 2);
    }

    @Override
    public boolean updateVariables() {
        try {
            // Each field is parsed and stored in turn. If a later field throws
            // InvalidFormatException, the registers set before it keep their new values and false
            // is returned.
            setVariable(16493, getValueFromEditText(R.id.editTextFirstRequestTime, 1));
            setVariable(16494, getValueFromEditText(R.id.editTextFirstRequestSet, 2));
            setVariable(16495, getValueFromEditText(R.id.editTextSecondRequestTime, 1));
            setVariable(16496, getValueFromEditText(R.id.editTextSecondRequestSet, 2));
            setVariable(16497, getValueFromEditText(R.id.editTextKeepSet, 2));
        } catch (InvalidFormatException e) {
            return false;
        }

        return true;
    }

}
