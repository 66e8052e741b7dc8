/*
 * The three results a remote device's getCompatibility can return.
 */
package com.raldedor.febos_hp.framework.remotedevice;

public enum HardwareCompatibility {
    COMPATIBLE, NOT_COMPATIBLE, UNKNOWN_HARDWARE
}
