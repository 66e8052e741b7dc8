/*
 * Holds the firmware versions of the top and bottom modules and the serial number, filled line by
 * line by parseCommandResponseLine from a device response. Each version can be read raw, as a
 * VersionSignature, or as a dotted main.minor.build sequence computed by versionConverter. Fields
 * start as "", so before any parsing the sequence getters return "".
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.versioning.VersionSignature;

public class DeviceInfo
{
    private String topModuleFirmwareVersion = "";
    private String bottomModuleFirmwareVersion = "";
    private String serialNumber = "";

    public VersionSignature getTopModuleVersionSignature()
    {
        return VersionSignature.parseString(topModuleFirmwareVersion);
    }

    public String getTopModuleFirmwareVersion()
    {
        return topModuleFirmwareVersion;
    }

    public String getTopModuleFirmwareVersionSequence()
    {
        return versionConverter(topModuleFirmwareVersion);
    }

    public String getBottomModuleFirmwareVersion()
    {
        return bottomModuleFirmwareVersion;
    }

    public VersionSignature getBottomModuleFirmwareVersionSignature()
    {
        return VersionSignature.parseString(bottomModuleFirmwareVersion);
    }

    public String getBottomModuleFirmwareVersionSequence()
    {
        return versionConverter(bottomModuleFirmwareVersion);
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    ///  the firmware version is codified as "V<version>build<build>"; the main version is version/256,
    ///  the minor version is version%256, and the result is "main.minor.build".
    private static String versionConverter(String fmwVersion)
    {
        String result="";

        // Null or empty input, such as a version line never received, yields "" instead of
        // failing.
        if(fmwVersion==null||fmwVersion.isEmpty())return result;


        // A value without "build" has no element 1 and throws ArrayIndexOutOfBoundsException; a
        // non-numeric part throws NumberFormatException, and neither is caught here.
        String[] versionAndBuild=  fmwVersion.split("build");
        int build = Integer.parseInt(versionAndBuild[1]);
        String versionOnly = versionAndBuild[0].toUpperCase().replace("V","");

        int version = Integer.parseInt(versionOnly);

        // Example: "V258build12" splits into "V258" and "12", so version 258 gives 258/256 = 1 and
        // 258%256 = 2, and the result is "1.2.12".
        int  mainVersion= version/256;
        int  minorVersion= version%256;

        result = String.valueOf(mainVersion)+"."+String.valueOf(minorVersion)+"."+String.valueOf(build);


        return result;
    }

    public void parseCommandResponseLine(String line)
    {
        // Unmatched lines are ignored and a repeated prefix overwrites the earlier value; replace
        // removes every occurrence of the prefix, not only the leading one.
        if (line.startsWith("FWTOP="))
        {
            topModuleFirmwareVersion = line.replace("FWTOP=", "");
        }
        else
        {
            if (line.startsWith("FWBTM="))
            {
                bottomModuleFirmwareVersion = line.replace("FWBTM=", "");
            }
            else
            {
                if (line.startsWith("SN="))
                {
                    serialNumber = line.replace("SN=", "");
                }
            }
        }
    }
}
