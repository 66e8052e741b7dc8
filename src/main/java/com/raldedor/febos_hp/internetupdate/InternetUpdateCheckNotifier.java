/*
 * Polls an update service from one background thread for newer help content and a newer
 * application version, and publishes the results through static fields and the "update_available"
 * property of the global data set. start creates the service and the thread. The thread waits 10
 * seconds and then wakes every 2 seconds, running a check once the current interval has passed: 1
 * minute at first or after checkNow, and 15 minutes after a check that finished without an
 * exception. stop sets the disposing flag and interrupts the thread. All state is static and
 * shared between the caller's thread and the worker, and only checkRequested is volatile.
 */
package com.raldedor.febos_hp.internetupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.help.HelpManager;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateCheckResponse;
import com.raldedor.febos_hp.framework.webservices.updateservice.UpdateService;

public class InternetUpdateCheckNotifier {
    private static final String TAG = "SoftwareUpdateHelper";

    /**
     * Intervals are in milliseconds; the short one is used until a check completes and again after
     * checkNow, the long one after each completed check.
     */
    private static final int UPDATE_CHECK_INTERVAL_SHORT = 60 * 1000;
    private static final int UPDATE_CHECK_INTERVAL_LONG = 15 * 60 * 1000;
    private static final int UPDATE_INITIAL_WAITING = 10 * 1000;
    private static final int THREAD_SLEEP_TIME = 2 * 1000;

    private static String firmwareTopUpdateVersion = "";
    private static String firmwareBottomUpdateVersion = "";
    /**
     * Holds the version signature from the last application check, or "" when the service reported
     * no update.
     */
    private static String applicationUpdateVersion = "";
    private static boolean updateAvailable;
    private static long currentCheckInterval = UPDATE_CHECK_INTERVAL_SHORT;

    public static String getApplicationUpdateVersion() {
        return applicationUpdateVersion;
    }

    private static void setApplicationUpdateVersion(String applicationUpdateVersion) {
        InternetUpdateCheckNotifier.applicationUpdateVersion = applicationUpdateVersion;
    }

    public static String getFirmwareBottomUpdateVersion() {
        return firmwareBottomUpdateVersion;
    }

    public static String getFirmwareTopUpdateVersion() {
        return firmwareTopUpdateVersion;
    }

    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    /**
     * Keeps the static flag and the "update_available" property of the global data set in step, so
     * readers of either see the same result after each check.
     */
    private static void setUpdateAvailable(boolean updateAvailable) {
        InternetUpdateCheckNotifier.updateAvailable = updateAvailable;
        GlobalDataSet.getInstance().getDataSet().addProperty("update_available", updateAvailable);
    }

    /**
     * Wall-clock time in milliseconds when the last check attempt ended; a value of 0 makes the
     * next loop pass check, since the current time minus 0 exceeds any interval.
     */
    private static long lastCheckTick;
    /**
     * Volatile so that the worker thread sees a request set by checkNow from another thread.
     */
    private static volatile boolean checkRequested;
    private static boolean disposing;
    private static UpdateService updateService;
    private static SoftwareUpdateCheckThread softwareUpdateCheckThread;

    /**
     * Must run before the worker uses updateService; resetting disposing lets a later start after
     * stop run a new loop.
     */
    public static void start(final Context context) {
        disposing = false;
        updateService = new UpdateService(context);

        softwareUpdateCheckThread = new SoftwareUpdateCheckThread();
        softwareUpdateCheckThread.setName("SoftwareUpdateCheckThread");
        softwareUpdateCheckThread.start();
    }

    /**
     * The interrupt wakes a sleeping worker, which then leaves its loop through
     * InterruptedException; a worker that is inside a check stops at the next test of disposing.
     */
    public static void stop() {
        disposing = true;
        if (softwareUpdateCheckThread != null) {
            softwareUpdateCheckThread.interrupt();
            LogBridge.d(TAG, "SoftwareUpdateCheckThread: interrupted.");
        }
    }

    /**
     * The worker also handles the flag by resetting the interval and tick itself, so the next loop
     * pass (within about 2 seconds) runs a check.
     */
    public static void checkNow() {
        currentCheckInterval = UPDATE_CHECK_INTERVAL_SHORT;
        lastCheckTick = 0;
        checkRequested = true;
    }

    /**
     * Queries "ELIOS4YOU_HELP." plus the installed help version, or "0.0.0" when none is
     * installed; for example, an installed 2.1.0 gives "ELIOS4YOU_HELP.2.1.0". When an update is
     * needed it only records the new version with HelpManager. Any exception is dropped, so a
     * failed help check never prevents the application check that follows.
     */
    private static void checkForHelpUpdate() {
        try {
            UpdateCheckResponse helpUpdateCheckResponse = null;
            String helpVersion = HelpManager.getInstalledHelpVersion();
            if (helpVersion == null) {
                helpVersion = "0.0.0";
            }

            String updateVersion = "ELIOS4YOU_HELP." + helpVersion;
            helpUpdateCheckResponse = updateService.updateAvailable(updateVersion);
            if (helpUpdateCheckResponse.isNeedUpdate()) {
                HelpManager.setUpdatedHelpVersion(helpUpdateCheckResponse.getNewVersion());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns true only when the remote device is connected and the service reports that an update
     * is needed. In that case it stores the new version signature, it clears the signature to ""
     * when no update is needed, and it leaves the signature unchanged when the device is
     * disconnected or the response is null.
     */
    private static boolean checkForApplicationUpdate() {
        try {
            if (!DeviceManager.getRemoteDevice().getConnectionManager().isConnected()) {
                return false;
            }

            String packageName = FebosHpApplication.getInstance().getApplicationContext().getPackageName();
            PackageInfo pInfo = FebosHpApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            // For example, package "com.raldedor.febos_hp" with versionName "1.2.3" is queried as
            // "com_raldedor_febos_hp.1.2.3".
            packageName = packageName.replace(".", "_");

            String applicationVersion = packageName + "." + pInfo.versionName;
            UpdateCheckResponse appUpdateCheckResponse = updateService.updateAvailable(applicationVersion);
            if (appUpdateCheckResponse != null) {
                if (appUpdateCheckResponse.isNeedUpdate()) {
                    setApplicationUpdateVersion(appUpdateCheckResponse.getNewVersionSignature());
                    return true;
                } else {
                    setApplicationUpdateVersion("");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * Worker loop that does the timing; all checks run on this thread.
     */
    private static class SoftwareUpdateCheckThread extends Thread {
        @Override
        public void run() {
            LogBridge.d(TAG, "softwareUpdateCheckThread: run()");

            try {
                // An interrupt here ends the thread before the loop starts.
                Thread.sleep(UPDATE_INITIAL_WAITING);
            } catch (InterruptedException e) {
                return;
            }

            try {
                // disposing is re-read on every pass, so stop takes effect within one sleep of 2
                // seconds.
                while (!disposing) {
                    // Consuming the flag here resets the timing on the worker's own thread,
                    // whatever checkNow wrote.
                    if (checkRequested) {
                        checkRequested = false;
                        currentCheckInterval = UPDATE_CHECK_INTERVAL_SHORT;
                        lastCheckTick = 0;
                    }
                    // For example, after an attempt that ends at time t with the long interval,
                    // the next check happens at the first wake-up at or after t + 900000 ms.
                    if (System.currentTimeMillis() - lastCheckTick >= currentCheckInterval) {
                        try {
                            checkForHelpUpdate();
                            // The help check runs first, and the application result alone sets
                            // updateAvailable.
                            setUpdateAvailable(checkForApplicationUpdate());
                            // This line is reached only if neither call throws; after an exception
                            // the short interval stays, so the retry comes about 1 minute later.
                            currentCheckInterval = UPDATE_CHECK_INTERVAL_LONG;
                        } catch (Exception ex) {

                        }
                        // The tick is updated even after a failed attempt, so every attempt waits
                        // a full interval before the next one.
                        lastCheckTick = System.currentTimeMillis();
                    }
                    sleep(THREAD_SLEEP_TIME);
                }
            } catch (InterruptedException e) {

            }
        }
    }
}
