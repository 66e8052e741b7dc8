/*
 * Keeps the hardware version string taken from a device command response. It derives two values
 * from that string: a two-character vendor id and one of two MC type constants. Each of these has
 * a static form that works on any string.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public class HardwareInfo {

    /**
     * Starts empty, so getHardwareMark returns "" until a response is parsed, and "-" after a
     * command error.
     */
    private String hardwareVersion = "";

    /**
     * Identificativo del tipo di hardware del dispositivo.
     */
    public String getHardwareMark() {
        return hardwareVersion;
    }

    /**
     * Ritorna il codice vendor kit dell'hardware.
     *
     * @return Se il codice vendor kit non è ben formato viene ritornato "00".
     */
    public String getVendorId() {
        return HardwareInfo.getVendorId(this.hardwareVersion);
    }
    /**
     * Takes the characters at indexes 8 and 9. For example, "0123456789AB" gives "89". A null or
     * shorter string throws inside substring, and the method returns "00".
     */
    public static String getVendorId(String hardwareVersion) {
        try {
            return hardwareVersion.substring(8, 10);
        } catch (Exception e) {
            return "00";
        }
    }

    public static final int HW_MC_TYPE_128 = 0;
    public static final int HW_MC_TYPE_256 = 1;

    public int getMCType() {
        return getMCType(this.hardwareVersion);
    }
    /**
     * The exact values null, "-", "", "0" and "1" give the 128 type, and "2" gives the 256 type.
     * Otherwise the first two characters decide: "01xx" gives 256. Any other string gives 128,
     * including a one-character one, whose substring throw is caught.
     */
    public static int getMCType(String hardwareVersion) {
        if (hardwareVersion == null) { return HW_MC_TYPE_128; }

        if (hardwareVersion.equals("-")) { return HW_MC_TYPE_128; }
        if (hardwareVersion.equals("")) { return HW_MC_TYPE_128; }
        if (hardwareVersion.equals("0")) { return HW_MC_TYPE_128; }
        if (hardwareVersion.equals("1")) { return HW_MC_TYPE_128; }
        if (hardwareVersion.equals("2")) { return HW_MC_TYPE_256; }

        try {
            if (hardwareVersion.substring(0, 2).equals("00")) { return HW_MC_TYPE_128; }
            if (hardwareVersion.substring(0, 2).equals("01")) { return HW_MC_TYPE_256; }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HW_MC_TYPE_128;
    }

    /**
     * Scans the lines in order and stops at the first one that starts with "HWVER=" or contains
     * "command error". replace strips every occurrence of "HWVER=", not just the prefix. If
     * neither kind of line appears, the stored value stays unchanged.
     */
    public void parseCommandResponseLine(String[] commandResponseLines) {

        for (String line : commandResponseLines) {

            if (line.startsWith("HWVER=")) {
                hardwareVersion = line.replace("HWVER=", "");
                break;
            }

            if (line.contains("command error")) {
                hardwareVersion = "-";
                break;
            }
        }
    }
}
