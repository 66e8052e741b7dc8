/*
 * Represents an Elios4you unit to the rest of the framework. The constructor creates one command
 * helper and hands it to the dynamic configuration as both reader and writer. It also registers
 * four named data collectors that receive this device. getCompatibility uses the same helper to
 * read device and hardware info, loads the firmware bundled in the assets for the reported
 * hardware mark, and rejects the device if either installed module firmware is older than the
 * bundled one.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import android.content.Context;

import com.raldedor.febos_hp.framework.data.IDataBase;
import com.raldedor.febos_hp.framework.devices.Configuration;
import com.raldedor.febos_hp.framework.devices.IConfigurable;
import com.raldedor.febos_hp.framework.devices.IDynamicConfiguration;
import com.raldedor.febos_hp.framework.environment.LocalSettings;
import com.raldedor.febos_hp.framework.remotedevice.HardwareCompatibility;
import com.raldedor.febos_hp.framework.remotedevice.RemoteDevice;

import java.net.ConnectException;
import java.util.HashMap;

public class Elios4youDevice extends RemoteDevice implements IConfigurable {

    public static final String TAG = "Elios4youDevice";

    /**
     * Set in the constructor, so getConfiguration and dispose only see null if called on a partly
     * built instance.
     */
    protected volatile Elios4youConfiguration configuration = null;
    protected volatile Elios4youCommandHelper e4yCommandHelper;

    @Override
    public IDynamicConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void dispose() {
        // Releasing the device only releases its dynamic configuration, which this class owns.
        configuration.dispose();
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    public Elios4youDevice(LocalSettings settings, IDataBase dataBase) {
        super();
        staticConfiguration = new Configuration();
        // The helper must exist before the configuration is created and wired, because setReader
        // and setWriter receive this same instance.
        this.e4yCommandHelper = new Elios4youCommandHelper(this);
        configuration = new Elios4youConfiguration();
        configuration.setReader(this.e4yCommandHelper);
        configuration.setWriter(this.e4yCommandHelper);
        // Collectors go into the inherited dataCollectors map by string key, so reusing a key
        // would replace the earlier collector.
        dataCollectors.put("status", new StatusDataSetCollector(this, dataBase, settings));
        dataCollectors.put("virtualStatus", new VirtualStatusDataSetCollector(this, dataBase, settings));
        dataCollectors.put("historicalData", new HistoricalDataCollector(this, dataBase));
        dataCollectors.put("deviceInfo", new DeviceInfoCollector(this));
    }

    @Override
    public String getSignature() {
        return "elios4you";
    }

    @Override
    public CommandHelper getCommandHelper() {
        return this.e4yCommandHelper;
    }

    @Override
    public HardwareCompatibility getCompatibility(Context context) throws ConnectException {
        // ottiene informazioni sullo stato del dispositivo
        DeviceInfo deviceInfo = this.e4yCommandHelper.getDeviceInfo();
        // Both queries go over the helper, and a ConnectException from either one propagates to
        // the caller instead of producing a compatibility value.
        HardwareInfo hwInfo = this.e4yCommandHelper.getHardwareInfo();
        // ottiene l'elenco di tutti i firmware presenti negli assets specifici per questo tipo di hardware
        HashMap<String, FirmwareFile> assetsFirmwares = null;
        try {
            // The module names TOP and BOTTOM become the keys of the returned map, and the two
            // version checks below read the map by exactly these keys.
            assetsFirmwares = Firmware.getFirmwareUpdateAssetFiles(
                    context,
                    "e4u",
                    hwInfo.getHardwareMark(),
                    new String[]{"TOP", "BOTTOM"}
            );
        } catch (FirmwareUpdateException e) {
            // A failure to read the relations asset counts as unknown hardware, not as an error.
            return HardwareCompatibility.UNKNOWN_HARDWARE;
        }

        // Null means the hardware mark has no entry in the relations asset.
        if (assetsFirmwares == null)
            return HardwareCompatibility.UNKNOWN_HARDWARE;

        // il firmware installato non deve essere più vecchio di quello negli assets
        if (deviceInfo.getTopModuleVersionSignature().IsLessThan(assetsFirmwares.get("TOP").getVersionSignature()))
            return HardwareCompatibility.NOT_COMPATIBLE;

        // For example, an installed BOTTOM version 1.2 against a bundled 1.3 gives NOT_COMPATIBLE,
        // while an equal or newer version falls through to COMPATIBLE.
        if (deviceInfo.getBottomModuleFirmwareVersionSignature().IsLessThan(assetsFirmwares.get("BOTTOM").getVersionSignature()))
            return HardwareCompatibility.NOT_COMPATIBLE;

        return HardwareCompatibility.COMPATIBLE;
    }

    @Override
    public String getConfigurationContextName() {
        return "Elios4youDevice";
    }
}
