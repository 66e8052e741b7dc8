/*
 * Stores a connection's named parameters as arbitrary objects in a string-keyed map.
 * ConnectionManager and the connection classes read them back by name, for example connectionType
 * and checkPin.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

import java.util.HashMap;
import java.util.Map;

public class Configuration {

    private Map<String,Object> parameters = null;

    public Configuration () {
        parameters = new HashMap<String, Object>();
    }

    public void addParameter(String name, Object obj) {
        parameters.put(name, obj);
    }

    /**
     * Only an existing key is replaced, and the new value is always a String. A name that is
     * absent is ignored rather than added.
     */
    public void editParameter(String name, String value) {
        if (parameters.containsKey(name)) {
            parameters.remove(name);
            parameters.put(name, value);
        }
    }

    public void clear() {
        parameters.clear();
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public String getParameterAsString(String name) {
        // Returns null for an absent name. Throws ClassCastException when the stored value is not
        // a String.
        return (String)parameters.get(name);
    }



}
