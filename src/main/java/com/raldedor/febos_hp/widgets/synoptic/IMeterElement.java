/*
 * Contract for elements showing readings on an EnergyLevelGauge, with single or array values and
 * minimum and maximum bounds.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import com.raldedor.febos_hp.widgets.energy.EnergyLevelGauge;

public interface IMeterElement {

	void setValues(float[] values);

	void setValue(float value);

	float getValue();

	void setMax(float max);

	float getMax();

	void setMin(float min);

	float getMin();

	EnergyLevelGauge getGauge();

}
