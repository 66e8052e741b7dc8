/*
 * Declares an empty interface with no members.
 */
package com.raldedor.febos_hp.framework.widget.charting;

public interface IChart {
}
