/*
 * Drives the monitor screen by choosing the demo ("virtualStatus") or live ("status") data set,
 * redrawing five alarm and relay indicator icons and the visible synoptic page from it, and wiring
 * clicks on page 2 to heat pump and relay dialogs. Choices made in those dialogs are sent to the
 * remote device by AsyncTasks, which show a progress dialog, offer a retry when the write fails
 * and dismiss the dialog when it succeeds. The constructor must run before update, because it
 * looks up every view and fills the static drawables that update picks from. Demo mode is checked
 * again at each click, so no command is sent while it is enabled.
 */
package com.raldedor.febos_hp.activities.monitor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.HeatPumpDialogHelper;
import com.raldedor.febos_hp.activities.RelayDialogHelper;
import com.raldedor.febos_hp.activities.settings.relay.ActivityRelayScheduler;
import com.raldedor.febos_hp.activities.settings.relay.ActivityRelaySettingsAuto;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.datacollector.IDataSetCollector;
import com.raldedor.febos_hp.framework.remotedevice.CommandException;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.CommandHelper;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.HardwareInfo;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.widgets.synoptic.Febos2Element;
import com.raldedor.febos_hp.widgets.synoptic.ISynoptic;
import com.raldedor.febos_hp.widgets.synoptic.OnElementActionListener;
import com.raldedor.febos_hp.widgets.synoptic.SynopticElement;

import java.net.ConnectException;

public class MonitorHelper {

    public static final String TAG = "MonitorUiUpdateHelper";

    private BaseActivity activity;

    /** Synopsis page 0. */
    private Synoptic0Helper synoptic0Helper;

    /** Synopsis page 1. */
    private ISynoptic synoptic_page_2;

    /** For page 2 */
    private StatsPanel energyStatsPanel;

    /** For page 3 */
    private PanelInstallationInfo panelInstallationInfo;

    private ImageView imageViewExternalAlarm1;
    private ImageView imageViewProductionAlarm;
    private ImageView imageViewWithdrawnAlarm;
    private ImageView imageViewPDCAlarm;
    private ImageView imageViewRelaySwitch;

    /**
     * Static, so every MonitorHelper shares these drawables and each construction overwrites them;
     * each on/off pair comes from the same SVG and differs only in the last color argument.
     */
    private static PictureDrawable psExternalAlarm1On;
    private static PictureDrawable psExternalAlarm1Off;
    private static PictureDrawable psProductionAlarmOn;
    private static PictureDrawable psProductionAlarmOff;
    private static PictureDrawable psWithdrawnAlarmOn;
    private static PictureDrawable psWithdrawnAlarmOff;
    private static PictureDrawable psAlarmPDCOn;
    private static PictureDrawable psAlarmPDCOff;
    private static PictureDrawable psRelaySwitchOn;
    private static PictureDrawable psRelaySwitchOff;

    /** Heat pump dialog helper. */
    private HeatPumpDialogHelper heatPumpDialogHelper;

    /** Relay dialog helper. */
    private RelayDialogHelper relayDialogHelper;

    public MonitorHelper(final BaseActivity activity) {

        this.activity = activity;

        DataSet dataSet;
        // Demo mode reads the "virtualStatus" collector instead of "status"; update repeats this
        // choice on every call, so a change of setting takes effect at the next refresh.
        if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
            dataSet = ((IDataSetCollector)DeviceManager.getRemoteDevice().getDataCollector("virtualStatus")).getDataSet();
        }
        else {
            dataSet = ((IDataSetCollector)DeviceManager.getRemoteDevice().getDataCollector("status")).getDataSet();
        }

        synoptic0Helper = new Synoptic0Helper(activity);
        synoptic_page_2 = (ISynoptic) activity.findViewById(R.id.synoptic2);
        // Giving page 2 its data set here means it has data before the first update call reaches
        // case 1.
        synoptic_page_2.setDataSet(dataSet);

        energyStatsPanel = (StatsPanel)activity.findViewById(R.id.energyResumePanel);

        panelInstallationInfo = (PanelInstallationInfo)activity.findViewById(R.id.panelInstallationInfo);

        // Initialize the image view helpers
        imageViewExternalAlarm1 = (ImageView)activity.findViewById(R.id.imageViewBarAlarm1);
        SystemUtilities.setImageViewLayerType(imageViewExternalAlarm1);

        imageViewProductionAlarm = (ImageView)activity.findViewById(R.id.imageViewBarProductionAlarm);
        SystemUtilities.setImageViewLayerType(imageViewProductionAlarm);

        imageViewWithdrawnAlarm = (ImageView)activity.findViewById(R.id.imageViewBarWithdrawnAlarm);
        SystemUtilities.setImageViewLayerType(imageViewWithdrawnAlarm);

        imageViewPDCAlarm = (ImageView)activity.findViewById(R.id.imageViewBarPDCAlarm);
        SystemUtilities.setImageViewLayerType(imageViewPDCAlarm);

        imageViewRelaySwitch = (ImageView)activity.findViewById(R.id.imageViewBarRelaySwitch);
        SystemUtilities.setImageViewLayerType(imageViewRelaySwitch);

        // Off icons are requested with black and on icons with the theme color as the last
        // argument, each with Color.BLACK before it, so one SVG yields both states.
        int colorOff = activity.getResources().getColor(R.color.black);
        int colorOn = activity.getResources().getColor(R.color.theme_color);

        Resources resources = activity.getResources();
        psExternalAlarm1Off =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_1, Color.BLACK, colorOff);
        psExternalAlarm1On =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_1, Color.BLACK, colorOn);
        psProductionAlarmOff =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_no_production, Color.BLACK, colorOff);
        psProductionAlarmOn =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_no_production, Color.BLACK, colorOn);
        psWithdrawnAlarmOff =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_withdrawal, Color.BLACK, colorOff);
        psWithdrawnAlarmOn =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_withdrawal, Color.BLACK, colorOn);
        psAlarmPDCOff =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_pdc, Color.BLACK, colorOff);
        psAlarmPDCOn =  SvgCache.getSvgPictureDrawable(resources, R.raw.alarm_pdc, Color.BLACK, colorOn);
        // Both relay states load the same relay_switch_on drawing; only the color passed tells
        // them apart.
        psRelaySwitchOff =  SvgCache.getSvgPictureDrawable(resources, R.raw.relay_switch_on, Color.BLACK, colorOff);
        psRelaySwitchOn =  SvgCache.getSvgPictureDrawable(resources, R.raw.relay_switch_on, Color.BLACK, colorOn);

        // Register single clicks for page index 1
        synoptic_page_2.setOnElementClickListener(new OnElementActionListener() {

            @Override
            public void onElementAction(SynopticElement synopticElement, int action) {

                // In demo mode the click is dropped before either dialog opens.
                if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                    return;
                }

                // The left half of the consumption element is the heat pump, the right half the
                // relay.
                if (action == Febos2Element.ACTION_HEAT_PUMP_CLICK) {
                    // heatPumpDialogHelper is assigned further down in this constructor; this
                    // listener only runs on a later click, by which point it is set.
                    heatPumpDialogHelper.show();
                } else if (relayDialogHelper != null) {
                    relayDialogHelper.show();
                }
            }
        });

        // Heat pump dialog; does nothing in demo mode.
        heatPumpDialogHelper = new HeatPumpDialogHelper(activity);
        heatPumpDialogHelper.setOnDialogClickListener(new HeatPumpDialogHelper.OnDialogClickListener() {
            @Override
            public void OnDialogClick(int action) {
                if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                    return;
                }

                // The dialog's action code is passed unchanged to HeatPumpTask, which writes it to
                // Modbus register 16384 off the UI thread.
                new HeatPumpTask().execute(action);
            }
        });

        if (!FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
            // Relay dialog

            relayDialogHelper = new RelayDialogHelper(activity);
            // The relay timer is enabled only when HardwareInfo.getMCType, given the static
            // "hardware_marking" parameter value, returns exactly 1.
            relayDialogHelper.setTimerEnabled(HardwareInfo.getMCType(DeviceManager.getRemoteDevice().getStaticConfiguration().getParameter("hardware_marking").getValue()) == 1);
            relayDialogHelper.setOnDialogClickListener(new RelayDialogHelper.OnDialogClickListener() {
                @Override
                public void OnDialogClick(int item) {
                    if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                        return;
                    }

                    // Items 0 to 3 are written as the relay switch state by a background task that
                    // dismisses the dialog on success; items 4 and 5 open a settings screen and
                    // dismiss at once; any other value does nothing.
                    switch (item) {

                        // Relay switch state commands
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            new HandleRelayContextMenuAction().execute(item);
                            break;

                        case 4:
                            activity.startActivity(new Intent(activity, ActivityRelaySettingsAuto.class));
                            relayDialogHelper.dismiss();
                            break;

                        case 5:
                            activity.startActivity(new Intent(activity, ActivityRelayScheduler.class));
                            relayDialogHelper.dismiss();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Update the UI to reflect the status of the current page.
     * @param pageIndex Current page index being updated.
     */
    public void update(final int pageIndex) {

        DataSet dataSet;
        if (FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
            dataSet = ((IDataSetCollector)DeviceManager.getRemoteDevice().getDataCollector("virtualStatus")).getDataSet();
        }
        else {
            dataSet = ((IDataSetCollector)DeviceManager.getRemoteDevice().getDataCollector("status")).getDataSet();
        }

        // Indicator icons are refreshed on every call, whichever page is visible; a missing or
        // false flag shows the off icon.
        imageViewExternalAlarm1.setImageDrawable(dataSet.getBoolean("externalAlarm1") ? psExternalAlarm1On : psExternalAlarm1Off);
        imageViewProductionAlarm.setImageDrawable(dataSet.getBoolean("alarmNoProduction") ? psProductionAlarmOn : psProductionAlarmOff);
        imageViewWithdrawnAlarm.setImageDrawable(dataSet.getBoolean("withdrawnAlarm") ? psWithdrawnAlarmOn : psWithdrawnAlarmOff);
        // The PDC alarm is on for any nonzero smart_alarm value, while the relay icon is on only
        // when relay_state equals exactly 1 (for example 2 shows off).
        imageViewPDCAlarm.setImageDrawable(dataSet.getInt("smart_alarm") != 0 ? psAlarmPDCOn : psAlarmPDCOff);
        imageViewRelaySwitch.setImageDrawable(dataSet.getInt("relay_state") == 1 ? psRelaySwitchOn : psRelaySwitchOff);

        // With synoptic0Helper null every page index shifts up by one: pageIndex 0 updates page
        // 2's synoptic, 2 updates the installation panel, and 3 becomes 4, which matches no case,
        // so only the icons change.
        int safeIndex = (synoptic0Helper == null) ? (pageIndex + 1) : pageIndex;

        switch (safeIndex) {

            case 0:
                if (synoptic0Helper != null) {
                    synoptic0Helper.update(dataSet);
                }
                break;

            case 1:
                // The data set is set again before updating because the collector chosen above may
                // differ from the one given in the constructor if demo mode was toggled.
                synoptic_page_2.setDataSet(dataSet);
                synoptic_page_2.update(dataSet);
                break;

            case 2:
                energyStatsPanel.update(dataSet);
                break;

            case 3:
                panelInstallationInfo.update(dataSet);
                break;
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * Returns false for every item, so the caller treats each context menu click as unhandled
     * here.
     */
    public boolean handleContextMenuClick(MenuItem item) {
        return false;
    }


    /**
     * Async task that writes the heat pump command.
     */
    private class HeatPumpTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * action is kept on the task so the retry button in onPostExecute can resend the same
         * value; alertDialog is only built when the write fails.
         */
        private ProgressDialog progressDialog;
        private int action;
        private AlertDialog.Builder alertDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, blocking the screen with an
            // indeterminate wait dialog until onPostExecute cancels it.
            this.progressDialog = ProgressDialog.show(activity, activity.getText(R.string.activity_dialog_generic_title), activity.getText(R.string.activity_dialog_wait), true);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            this.action = params[0];
            CommandHelper commandHelper = DeviceManager.getRemoteDevice().getCommandHelper();
            try {
                // Any CommandException from the write becomes a false result, which onPostExecute
                // turns into the retry prompt.
                commandHelper.setModBusValue(16384, action, 1);
            }
            catch (CommandException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean over) {
            super.onPostExecute(over);

            // The progress dialog is cancelled on both outcomes before either the retry prompt or
            // the dismissal.
            progressDialog.cancel();
            if (!over) { // write failed
                this.alertDialog = new AlertDialog.Builder(activity);
                this.alertDialog.setCancelable(false);
                this.alertDialog.setMessage(activity.getText(R.string.activity_writing_failed_retry));
                this.alertDialog.setPositiveButton(activity.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task is started because an AsyncTask instance can execute only
                        // once; it resends the stored action and can prompt again if that write
                        // also fails.
                        new HeatPumpTask().execute(action);
                    }
                });
                // Choosing No just closes the prompt, leaving the heat pump dialog open for
                // another choice.
                this.alertDialog.setNegativeButton(activity.getText(R.string.activity_dialog_no), null);
                this.alertDialog.show();
            }
            else {
                // The heat pump dialog closes only after the command was written.
                heatPumpDialogHelper.dismiss();
            }
        }
    }


    //region AsyncTask HandleRelayContextMenuAction
    private class HandleRelayContextMenuAction extends AsyncTask<Integer, Void, Boolean> {

        private ProgressDialog progressDialog;
        private int action;
        private AlertDialog.Builder alertDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same wait dialog as HeatPumpTask, shown before the relay command is sent.
            this.progressDialog = ProgressDialog.show(activity, activity.getText(R.string.activity_dialog_generic_title), activity.getText(R.string.activity_dialog_wait), true);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            this.action = params[0];
            CommandHelper commandHelper = DeviceManager.getRemoteDevice().getCommandHelper();
            try {
                // The relay item index (0 to 3) is passed directly as the switch state; only a
                // ConnectException is reported as a failed write.
                commandHelper.setRelaySwitchState(action);
            } catch (ConnectException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean over) {
            super.onPostExecute(over);

            progressDialog.cancel();
            if (!over) { // write failed
                this.alertDialog = new AlertDialog.Builder(activity);
                this.alertDialog.setCancelable(false);
                this.alertDialog.setMessage(activity.getText(R.string.activity_writing_failed_retry));
                this.alertDialog.setPositiveButton(activity.getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying builds a fresh task with the same relay item, since a finished
                        // AsyncTask cannot be executed again.
                        new HandleRelayContextMenuAction().execute(action);
                    }
                });
                this.alertDialog.setNegativeButton(activity.getText(R.string.activity_dialog_no), null);
                this.alertDialog.show();
            }
            else {
                // On success the relay dialog is closed; on failure it stays open behind the retry
                // prompt.
                relayDialogHelper.dismiss();
            }
        }
    }
    //endregion

}
