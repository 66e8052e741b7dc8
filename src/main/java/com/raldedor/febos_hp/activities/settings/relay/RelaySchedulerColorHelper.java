package com.raldedor.febos_hp.activities.settings.relay;

import android.content.Context;
import android.content.res.Resources;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayScheduleAction;

/**
 * Maps a schedule action's relay state (0 off, 1 on, 2 auto) to its color; any other state falls
 * back to the off color.
 */
public class RelaySchedulerColorHelper {

    public static int getColor(Context context, RelayScheduleAction relayScheduleAction) {
        Resources res = context.getResources();
        switch (relayScheduleAction.getRelayState()) {
            case 0:
                //action's relay state is TURN OFF, return off-color
                return res.getColor(R.color.relay_state_off);
            case 1:
                //action's relay state is TURN ON, return on-color
                return res.getColor(R.color.relay_state_on);
            case 2:
                //action's relay state is TURN AUTO, return auto-color
                return res.getColor(R.color.relay_state_auto);
            default:
                //action's relay state is an error state, return default color (off-color)
                return res.getColor(R.color.relay_state_off);
        }
    }

    /**
     * Same state-to-color mapping as getColor, taken from the inverse palette instead.
     */
    public static int getInverseColor(Context context, RelayScheduleAction relayScheduleAction) {
        Resources res = context.getResources();
        switch (relayScheduleAction.getRelayState()) {
            case 0:
                //action's relay state is TURN OFF, return off-color
                return res.getColor(R.color.relay_state_inverse_off);
            case 1:
                //action's relay state is TURN ON, return on-color
                return res.getColor(R.color.relay_state_inverse_on);
            case 2:
                //action's relay state is TURN AUTO, return auto-color
                return res.getColor(R.color.relay_state_inverse_auto);
            default:
                //action's relay state is an error state, return default color (off-color)
                return res.getColor(R.color.relay_state_inverse_off);
        }
    }

    /**
     * Array index equals the relay state, so for states 0 to 2 colors[state] matches getColor; any
     * other state would be out of bounds.
     */
    public static int[] getColors(Context context) {
        Resources res = context.getResources();
        int[] actionColors = new int[3];
        actionColors[0] = res.getColor(R.color.relay_state_off);
        actionColors[1] = res.getColor(R.color.relay_state_on);
        actionColors[2] = res.getColor(R.color.relay_state_auto);
        return actionColors;
    }

    /**
     * Indexed like getColors; for states 0 to 2 each entry matches getInverseColor.
     */
    public static int[] getContrastColors(Context context) {
        Resources res = context.getResources();
        int[] actionColors = new int[3];
        actionColors[0] = res.getColor(R.color.relay_state_inverse_off);
        actionColors[1] = res.getColor(R.color.relay_state_inverse_on);
        actionColors[2] = res.getColor(R.color.relay_state_inverse_auto);
        return actionColors;
    }
}
