/*
 * Holds one access point from a remote device's WiFi scan, filled by parsing a comma-separated
 * response line. The fields stay null or zero until parseFromResponseLine succeeds, and toString
 * prints all of them inside braces.
 */
package com.raldedor.febos_hp.framework.remotedevice.connectivity;

public class RemoteWiFiScanResult {

    private String BSSID;
    private String SSID;
    private int channel;
    private String type;
    private int RSSI;
    private String security;

    public String getBSSID(){
        return BSSID;
    }

    public String getSSID(){
        return SSID;
    }

    /**
     * With true, the SSID is wrapped in double quotes, so home becomes "home". A null SSID yields
     * the text null inside quotes.
     */
    public String getSSID(boolean enclosedInQuotes) {

        if (enclosedInQuotes) {
            return ("\"" + SSID + "\"");
        } else {
            return SSID;
        }

    }

    public int getChannel(){
        return channel;
    }

    public String getType(){
        return type;
    }

    public int getRSSI(){
        return RSSI;
    }

    public String getSecurity(){
        return security;
    }

    public boolean parseFromResponseLine(String line){

        if (line == null) return false;

        try {

            String[] parameters = line.split(",");

            // Each field is trimmed, so spaces after the commas do not reach the stored values or
            // the number parsing.
            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = parameters[i].trim();
            }

            // Six fields are read in order as BSSID, SSID, channel, type, RSSI and security.
            if (parameters.length == 6) {

                BSSID = parameters[0];
                SSID = parameters[1];
                // A non-numeric channel or RSSI throws NumberFormatException, which is caught
                // below and returns false. Fields assigned before the failure keep their new
                // values.
                channel = Integer.parseInt(parameters[2]);
                type = parameters[3];
                RSSI = Integer.parseInt(parameters[4]);
                security = parameters[5];

                return true;

            } else if (parameters.length == 7) {

                // In the seven-field layout the second field is skipped, and the remaining fields
                // are each read one position further on.
                BSSID = parameters[0];
                SSID = parameters[2];
                channel = Integer.parseInt(parameters[3]);
                type = parameters[4];
                RSSI = Integer.parseInt(parameters[5]);
                security = parameters[6];

                return true;

            } else {

                // Any other field count is rejected, including an empty line, which splits into
                // one field.
                return false;

            }

        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public String toString() {

        String description = "{BSSID: " + BSSID;
        description += ", SSID: " + SSID;
        description += ", Channel: " + channel;
        description += ", Type: " + type;
        description += ", RSSI: " + RSSI;
        description += ", Security: " + security;
        description += "}";

        return description;

    }

}
