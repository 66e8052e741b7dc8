/*
 * Holds one integer value tagged with an address and size, and records whether setValue altered it
 * since the last clearChanged, so callers can pick out only values that differ.
 */
package com.raldedor.febos_hp.framework.comm.modbus;

public class Variable {

    private boolean changed = false;

    public int address;
    public int size;

    private int value;

    public Variable() {

    }

    public Variable(int add, int size) {
        this.address = add;
        this.size = size;
    }


    public Variable(int add, int size, int value) {
        this.address = add;
        this.size = size;
        this.value = value;
    }


    public void clearChanged() {
        changed = false;
    }

    public int getValue() {
        return value;
    }


    /**
     * The changed flag is raised only when the new value differs; writing the same value leaves
     * the flag as it was.
     */
    public void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            changed = true;
        }

    }


    public boolean isChanged() {
        return changed;
    }

    public String toString() {
        return String.valueOf(address) + ":" + String.valueOf(value);
    }

}
