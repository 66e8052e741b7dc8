/*
 * Names the three tariff time slots and maps each to its F1, F2 or F3 protocol token.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public enum EnergyTimeSlot {
    F1(1), F2(2), F3(3);

    private int code;

    private EnergyTimeSlot(int code) { this.code = code; }
    public int getCode() { return code; }
    /**
     * Maps from the numeric code, and the default is never reached by the three defined constants.
     */
    public String getCommandParameter() {
        switch (this.code) {
            case 1:
                return "F1";
            case 2:
                return "F2";
            case 3:
                return "F3";
            default:
                return null;
        }
    }

    /**
     * Gives the same result as the instance method, but a null argument throws
     * NullPointerException because the switch is on the enum itself.
     */
    public static String getCommandParameter(EnergyTimeSlot energyTimeSlot) {

        switch (energyTimeSlot) {
            case F1:
                return "F1";
            case F2:
                return "F2";
            case F3:
                return "F3";
            default:
                return null;
        }
    }
}
