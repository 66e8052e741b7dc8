/*
 * Gives each UK analysis result a fixed integer code through the PropertyType interface, so
 * UKAnalysisManager can add and look up its peak, off-peak, cash and gain figures next to the
 * generic properties.
 */
package com.raldedor.febos_hp.data.economy.uk;

import com.raldedor.febos_hp.data.analysis.PropertyType;

public enum Economy7Property implements PropertyType {

        WITHDRAWN_PEAK_ENERGY(0x40),
        WITHDRAWN_PEAK_CASH(0x41),
        WITHDRAWN_OFF_PEAK_ENERGY(0x42),
        WITHDRAWN_OFF_PEAK_CASH(0x43),
        CONSUMED_PEAK_ENERGY(0x44),
        CONSUMED_OFF_PEAK_ENERGY(0x45),
        WITHDRAWN_CASH(0x46),
        SELF_CONSUMED_CASH(0x47),
        INTAKEN_CASH(0x48),
        PRODUCED_CASH(0x49),

        /**
         * Codes jump from 0x49 to 0x5A here, so no two constants share a code.
         */
        WITHDRAWN_OFF_PEAK(0x5A),
        CONSUMED_PEAK(0x5B),
        WITHDRAWN_PEAK(0x5C),
        CASH_GAIN(0x5D);

        protected int code;

        Economy7Property(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }

}
