package com.raldedor.febos_hp.framework.data;

/**
 * This enum represents the possible energy data types to be retrieved.
 */
public enum EnergyType {
    /** Produced energy */
    PRODUCED(1),
    /** Withdrawn energy in tariff 1 */
    WITHDRAWN_F1(2),
    /** Withdrawn energy in tariff 2 */
    WITHDRAWN_F2(3),
    /** Withdrawn energy in tariff 3 */
    WITHDRAWN_F3(4),
    /** Intaken energy */
    INTAKEN(5),
    /** Consumed energy in tariff 1 */
    CONSUMED_F1(6),
    /** Consumed energy in tariff 2 */
    CONSUMED_F2(7),
    /** Consumed energy in tariff 3 */
    CONSUMED_F3(8),
    /** Consumed energy in cooling */
    CONSUMED_COOLING(9),
    /** Consumed energy in heating */
    CONSUMED_HEATING(10),
    /** Consumed energy in PDC */
    CONSUMED_PDC(11),
    /** Consumed energy in auxiliary equipment */
    CONSUMED_AUX(12),
    /** Consumed energy in socket */
    CONSUMED_SOCKET(13);

    /**
     * Codes start at 1 and follow declaration order. Use getCode rather than ordinal() for the
     * numeric value, and keep existing codes when adding constants.
     */
    private int code;

    EnergyType(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
}
