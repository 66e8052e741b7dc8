/*
 * Lists how imported energy is priced; UKAnalysisManager stores the chosen value and branches on
 * it when calculating and listing.
 */
package com.raldedor.febos_hp.data.economy.uk;

public enum EnergyManagementType {

    NOT_SET(0),
    /**
     * Single tariff.
     */
    FLAT(1),
    /**
     * Economy7, or dual tariff.
     */
    ECONOMY_7(2);

    private int code;
    private EnergyManagementType (int code) {
        this.code = code;
    }

    public int getCode () { return code; }
}
