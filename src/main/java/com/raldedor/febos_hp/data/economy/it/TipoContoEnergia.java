/*
 * Names the two production billing schemes, each tagged with a fixed integer code.
 */
package com.raldedor.febos_hp.data.economy.it;

public enum TipoContoEnergia {
	I_IV(0),
	V(1);

    private int code;

    private TipoContoEnergia(int c) {
        code = c;
    }

    public int getCode() {
      return code;
    }

}
