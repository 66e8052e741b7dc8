package com.raldedor.febos_hp.framework.network;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The MAC address of a host, read from the system's ARP table.
 */
public class HardwareAddress {

    public static final String NOMAC = "00:00:00:00:00:00";

    private static final String ARP_TABLE = "/proc/net/arp";

    public static String getHardwareAddress(String ip) {
        String hardwareAddress = NOMAC;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ARP_TABLE), 8 * 1024);
            String line;
            // Lines read: IP address, HW type, flags, HW address, mask, device
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && fields[0].equals(ip) && fields[3].matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")) {
                    hardwareAddress = fields[3];
                    break;
                }
            }
        } catch (Exception e) {
            // no table: unknown address
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
        return hardwareAddress;
    }
}
