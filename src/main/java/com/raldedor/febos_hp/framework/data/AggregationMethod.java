/*
 * Selects how EnergyDataItem.aggregate combines power readings: by running maximum or by average.
 */
package com.raldedor.febos_hp.framework.data;

public enum AggregationMethod {
    AVERAGE,
    MAX
}
