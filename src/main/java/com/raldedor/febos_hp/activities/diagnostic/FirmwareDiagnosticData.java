/*
 * Pairs a device-info and a hardware-info object for firmware diagnostics and formats them as a
 * four-line report of the two module firmware versions, serial number and hardware mark; both
 * objects can be passed to the constructor or set later through the setters.
 */
package com.raldedor.febos_hp.activities.diagnostic;

import com.raldedor.febos_hp.framework.remotedevice.elios4you.DeviceInfo;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;

public class FirmwareDiagnosticData
{
    public FirmwareDiagnosticData()
    {
    }

    public FirmwareDiagnosticData(final DeviceInfo deviceInfo, final HardwareInfo hardwareInfo)
    {
        this.deviceInfo=deviceInfo;
        this.hardwareInfo=hardwareInfo;
    }

    @Override
    public String toString()
    {
       // Both fields are dereferenced here, so after the no-argument constructor both setters must
       // be called before this or a NullPointerException follows.
       String text = "TOP= "+deviceInfo.getTopModuleFirmwareVersion()+
                "\nBOTTOM="+deviceInfo.getBottomModuleFirmwareVersion()+
                "\nSERIAL_NUMBER="+deviceInfo.getSerialNumber() +
                "\nHW_VERSION="+ hardwareInfo.getHardwareMark();
       return text;
    }

    private DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public HardwareInfo getHardwareInfo() {
        return hardwareInfo;
    }

    public void setHardwareInfo(HardwareInfo hardwareInfo) {
        this.hardwareInfo = hardwareInfo;
    }

    private HardwareInfo hardwareInfo;
}
