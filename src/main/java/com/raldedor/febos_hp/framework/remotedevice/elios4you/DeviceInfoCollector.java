/*
 * Collects the device's hardware mark and firmware versions through the remote device's command
 * helper, stores them as four properties in its own DataSet and merges them into the global data
 * set. After one successful pass it calls abortThread to stop; when any step throws, it sleeps two
 * seconds and returns without stopping.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.datacollector.DataCollector;
import com.raldedor.febos_hp.framework.datacollector.IDataSetCollector;
import com.raldedor.febos_hp.framework.remotedevice.RemoteDevice;

public class DeviceInfoCollector extends DataCollector implements IDataSetCollector
{
    // custom log tag
    private static String TAG = "DeviceInfoCollector";
    /**
     * Milliseconds to wait after a failed attempt.
     */
    private static final int THREAD_SLEEP_INTERVAL = 2000;

    private RemoteDevice remoteDevice;
    private DataSet dataSet;

    public DeviceInfoCollector(RemoteDevice remoteDevice)
    {
         super(TAG);
         this.remoteDevice = remoteDevice;
         this.dataSet = new DataSet();
    }

    @Override
    public DataSet getDataSet()
    {
        return dataSet;
    }

    @Override
    public void clear()
    {
        // Invalidates only this collector's data set; properties already merged into the global
        // data set are left there.
        dataSet.invalidate();
    }

    @Override
    protected void update()
    {
        try
        {
            DeviceInfo di = remoteDevice.getCommandHelper().getDeviceInfo();
            HardwareInfo hi = remoteDevice.getCommandHelper().getHardwareInfo();

            dataSet.addProperty("e4u_hw_mark", hi.getHardwareMark());
            dataSet.addProperty("e4u_top_version", di.getTopModuleFirmwareVersionSequence());
            dataSet.addProperty("e4u_top_version_signature", di.getTopModuleVersionSignature());
            dataSet.addProperty("e4u_bottom_version", di.getBottomModuleFirmwareVersionSequence());

            // Reached only after all four properties were set, so a failure partway through never
            // reaches the global data set.
            GlobalDataSet.getInstance().getDataSet().addSet(dataSet.getProperties());

            // Called only on success, so failed attempts leave the collector running.
            abortThread();
        }
        catch (Exception exc)
        {
            try
            {
                // An interrupt during the wait is ignored and update simply returns.
                Thread.sleep(THREAD_SLEEP_INTERVAL);
            }
            catch (InterruptedException e)
            {

            }
        }
    }
}
