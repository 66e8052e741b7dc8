/*
 * Names the two firmware modules, TOP with code 0 and BOTTOM with code 1.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public enum FirmwareModule {

    TOP(0), BOTTOM(1);

    private int code;

    private FirmwareModule(int code) { this.code = code; }
    public int getCode() { return code; }
}
