/*
 * Holds one stored preference as raw strings (name, value, type name, default) plus whether it has
 * been set.
 */
package com.raldedor.febos_hp.framework.data;

public class DbRawPreference {

    public String name;

    public String value;

    public String valueType;

    public String defaultValue;

    public boolean isSet = false;

}
