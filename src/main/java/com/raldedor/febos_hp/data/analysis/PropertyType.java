package com.raldedor.febos_hp.data.analysis;

/**
 * Key of an analysis property. Implemented by the property enums (GenericProperty and the
 * country ones), each with its own numeric code.
 */
public interface PropertyType
{
	int getCode();
}
