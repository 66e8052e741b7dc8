/*
 * Names the four energy counter kinds and maps each to the token that the device protocol uses in
 * counter commands and responses.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public enum EnergyCounterType {
    PRODUCTION(1), INTAKE(2), WITHDRAW(3), ACC(4);

    private int code;

    private EnergyCounterType(int code) { this.code = code; }
    public int getCode() { return code; }
    /**
     * Works from the numeric code, so the default branch is never reached by the four defined
     * constants.
     */
    public String getCommandParameter() {
        switch (this.code) {
            case 1:
                return "PROD";
            case 2:
                return "SOLD";
            case 3:
                return "BOUG";
            case 4:
                return "ACC";
            default:
                return null;
        }
    }

    /**
     * Gives the same mapping as the instance method. Because it switches on the enum argument, a
     * null argument throws NullPointerException rather than returning null.
     */
    public static String getCommandParameter(EnergyCounterType energyCounterType) {

        switch (energyCounterType) {
            case PRODUCTION:
                return "PROD";
            case INTAKE:
                return "SOLD";
            case WITHDRAW:
                return "BOUG";
            case ACC:
                return "ACC";
            default:
                return null;
        }
    }
}
