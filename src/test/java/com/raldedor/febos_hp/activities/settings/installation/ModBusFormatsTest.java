/*
 * Checks how the heat pump settings screens show and parse register values, on a demo-mode screen
 * that needs no device. Values go into one field through setEditTextValue and come back through
 * getValueFromEditText for three display types; bad text must throw InvalidFormatException, and a
 * bad field on OK must keep the screen open with an error dialog.
 */
package com.raldedor.febos_hp.activities.settings.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.monitor.MonitorTest;
import com.raldedor.febos_hp.framework.comm.modbus.Variable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The formats of the heat pump's registers on its settings screens: minutes shown as h:mm,
 * tenths of a degree as degrees, raw numbers; and what the fields take back.
 */
public class ModBusFormatsTest extends MonitorTest {

    /**
     * Writes the text into one field and parses it as the given type; shown fills the same field
     * from a value.
     */
    private static int read(ModBusActivity screen, String text, int type) throws InvalidFormatException {
        ((EditText) screen.findViewById(R.id.editTextKeepSet)).setText(text);
        return screen.getValueFromEditText(R.id.editTextKeepSet, type);
    }

    private static String shown(ModBusActivity screen, int value, int type) {
        screen.setEditTextValue(R.id.editTextKeepSet, new Variable(16497, 1, value), type);
        return text(screen, R.id.editTextKeepSet);
    }

    @Test
    public void valuesShowAsTimesDegreesOrNumbersAndOnlyValidTextIsTaken() throws Exception {
        // the demo screen shows its own values without a device
        saveSettings("demoModeEnabled", true);
        // Demo mode lets the screen fill its fields without a device, giving 7:00 and 45.0.
        ModBusActivity screen = (ModBusActivity) start(new Intent(context(), ActivityFebos_HP_1_1_2.class));
        assertEquals("7:00", text(screen, R.id.editTextFirstRequestTime));
        assertEquals("45.0", text(screen, R.id.editTextFirstRequestSet));

        // Times are minutes, so 425 = 7 × 60 + 5 shows 7:05; degrees are tenths, so 215 shows
        // 21.5.
        assertEquals("7:05", shown(screen, 425, ModBusActivity.TYPE_TIME_H_MM));
        assertEquals("0:00", shown(screen, 0, ModBusActivity.TYPE_TIME_H_MM));
        assertEquals("21.5", shown(screen, 215, ModBusActivity.TYPE_DEGREE_C));
        assertEquals("-2.5", shown(screen, -25, ModBusActivity.TYPE_DEGREE_C));
        assertEquals("215", shown(screen, 215, ModBusActivity.TYPE_RAW));

        assertEquals(425, read(screen, "7:05", ModBusActivity.TYPE_TIME_H_MM));
        assertEquals(1439, read(screen, "23:59", ModBusActivity.TYPE_TIME_H_MM));
        assertEquals(213, read(screen, "21.3", ModBusActivity.TYPE_DEGREE_C));
        // Digits past the tenths are dropped, not rounded: 21.57 gives 215.
        assertEquals(215, read(screen, "21.57", ModBusActivity.TYPE_DEGREE_C));
        assertEquals(-25, read(screen, "-2.5", ModBusActivity.TYPE_DEGREE_C));
        assertEquals(12, read(screen, "12", ModBusActivity.TYPE_RAW));
        // Each pair holds a text and the type code as it stands; hours past 23, minutes past 59, a
        // missing colon, letters, empty text, and 1.5 under code 0 must each throw.
        String[][] wrong = {{"24:00", "1"}, {"7:60", "1"}, {"7", "1"}, {"7:xx", "1"}, {"", "2"}, {"warm", "2"}, {"1.5", "0"}};
        for (String[] text : wrong) {
            try {
                read(screen, text[0], Integer.parseInt(text[1]));
                fail(text[0]);
            } catch (InvalidFormatException expected) {
            }
        }

        // a field that does not parse keeps the screen open and says so
        ((EditText) screen.findViewById(R.id.editTextSecondRequestTime)).setText("25:00");
        // 25:00 does not parse, so OK shows the invalid-data dialog and the screen stays open.
        click(screen, R.string.activity_dialog_ok);
        assertEquals(screen.getText(R.string.activity_invalid_edit_data),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(screen.isFinishing());
    }
}
