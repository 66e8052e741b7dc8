/*
 * Stores named, loosely typed properties in a map together with a validity flag. addSet merges a
 * map in and marks the set valid, while clear empties it and marks it invalid. The typed getters
 * cast the stored object and fall back to a default when the cast fails.
 */
package com.raldedor.febos_hp.framework.data;

import java.util.Date;
import java.util.HashMap;

public class DataSet {
    public static final String TAG = "DataSet";

    protected String name;

    protected boolean valid = false;

    protected HashMap<String, Object> properties = new HashMap<>();


    public DataSet() {

    }

    /** Getter and Setter */
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }


    public boolean isValid() {
        return this.valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void invalidate() {
        this.valid = false;
    }


    public void clear() {
        properties.clear();
        this.valid = false;
    }


    /**
     * Keys already present are overwritten; even an empty map marks the set valid.
     */
    public void addSet(HashMap<String, Object> items) {
        for (String itemKey : items.keySet()) {
            properties.put(itemKey, items.get(itemKey));
        }
        this.valid = true;
    }

    public void addProperty(String propertyName, Object propertyValue) {
        properties.put(propertyName, propertyValue);
    }

    public boolean contains(String propertyName) {
        return properties.containsKey(propertyName);
    }

    /**
     * Returns the live map, so changes made through it affect this set directly.
     */
    public HashMap<String, Object> getProperties() {
        return properties;
    }

    /** Object Getters */
    public Object getObject(String propertyName) {
        return properties.get(propertyName);
    }

    /**
     * A missing key returns null here rather than the empty-string default, because casting null
     * to String succeeds.
     */
    public String getString(String propertyName) {
        try {
            return (String) properties.get(propertyName);
        } catch (Exception ex) {

        }

        return "";
    }

    /**
     * The cast unboxes a Float, so a missing key (null) or another boxed type such as Double
     * throws and yields 0.0f.
     */
    public float getFloat(String propertyName) {
        try {
            return (float) properties.get(propertyName);
        } catch (Exception ex) {

        }

        return 0.0f;
    }

    public boolean getBoolean(String propertyName) {
        try {
            return (boolean) properties.get(propertyName);
        } catch (Exception ex) {

        }

        return false;
    }

    public long getLong(String propertyName) {
        try {
            return (long) properties.get(propertyName);
        } catch (Exception ex) {

        }

        return 0l;
    }


    /**
     * Same rule: only a stored Integer is returned, so a Long or a missing key gives 0.
     */
    public int getInt(String propertyName) {
        try {
            return (int) properties.get(propertyName);
        } catch (Exception ex) {

        }

        return 0;
    }


    /**
     * A missing key or a non-Date value both give null.
     */
    public Date getDate(String propertyName) {
        try {
            return (Date) properties.get(propertyName);
        } catch (Exception ex) {

        }

        return null;
    }


    @Override
    public String toString() {
        if (this.name == null) {
            return "DataSet()";
        }
        return "DataSet(" + this.name + ")";
    }
}
