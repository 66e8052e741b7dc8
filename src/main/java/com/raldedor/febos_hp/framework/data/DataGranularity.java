/*
 * Lists the time buckets data can be grouped into, from quarter hours up to months.
 */
package com.raldedor.febos_hp.framework.data;

public enum DataGranularity {
    QUARTER_OF_HOUR,
    HOUR,
    DAY,
    MONTH
}
