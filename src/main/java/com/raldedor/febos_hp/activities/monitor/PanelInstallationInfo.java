/*
 * A custom LinearLayout panel shows the installation's status. It inflates its own layout, binds
 * its child views once in onFinishInflate, and then refreshes them each time update is called with
 * a DataSet. update shows or hides the alarm rows, swaps the relay icon, writes On/Off labels and
 * temperatures, and shows three timestamps. One timestamp is built from separate integer fields,
 * one comes from a Date in the data set, and one is the phone's current time. update uses the
 * fields bound in onFinishInflate, so it must only be called after inflation has finished.
 */
package com.raldedor.febos_hp.activities.monitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The panel's child views come from R.layout.ui_installation_info_panel, which is inflated in the
 * constructor, and are refreshed by update.
 */
public class PanelInstallationInfo extends LinearLayout {

    /**
     * These type codes select a format in setTextViewValue, and any unlisted code is formatted
     * like TYPE_RAW; update itself only passes TYPE_DEGREE_C.
     */
    public static final int TYPE_RAW = 0;
    public static final int TYPE_TIME_H_MM = 1;
    public static final int TYPE_DEGREE_C = 2;

    /**
     * This title is filled with the configured alarm name only while the external alarm flag is
     * set.
     */
    private TextView textViewAlarm1Title;

    /**
     * update shows or hides these rows; layoutNoAlarm is visible only when the external, withdrawn
     * and smart alarm rows are all hidden.
     */
    private RelativeLayout layoutAlarm1;
    private RelativeLayout layoutAlarmNoProduction;
    private RelativeLayout layoutWithdrawnAlarm;
    private RelativeLayout layoutPdcAlarm;
    private RelativeLayout layoutNoAlarm;

    /**
     * This view is kept as a field because update replaces its drawable on every call.
     */
    private ImageView imageViewRelaySwitch;

    /**
     * update sets these labels to "Off" when their integer key is zero and to "On" for any other
     * value.
     */
    private TextView textView200;
    private TextView textView201;
    private TextView textView202;
    private TextView textView203;
    private TextView textView204;
    private TextView textView205;
    private TextView textViewPump1;
    private TextView textViewPresa;
    private TextView textViewTarget;
    private TextView textViewAttuale;
    private TextView textViewDew;
    private TextView textViewTimePompa;
    private TextView textViewTimeFebos;
    private TextView textViewTimeAndroid;

    /**
     * Inflating with attachToRoot set to true makes the layout's views direct children of this
     * panel, so findViewById on the panel can reach them.
     */
    public PanelInstallationInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_installation_info_panel, this, true);
    }

    /**
     * Each icon is drawn from SvgCache in black on a 0xFFE0E0E0 background. The fields bound here
     * are dereferenced by update without null checks.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        textViewAlarm1Title = (TextView) findViewById(R.id.textViewAlarmi1Title);

        layoutAlarm1 = (RelativeLayout) findViewById(R.id.layourAlarm1);
        layoutAlarmNoProduction = (RelativeLayout) findViewById(R.id.layoutAlarmNoProduction);
        layoutWithdrawnAlarm = (RelativeLayout) findViewById(R.id.layoutWithdrawnAlarm);
        layoutPdcAlarm = (RelativeLayout) findViewById(R.id.layoutPdcAlarm);

        layoutNoAlarm = (RelativeLayout) findViewById(R.id.layourNoAlarm);

        ImageView imageViewAlarm1 = (ImageView) findViewById(R.id.imageViewAlarm1);
        SystemUtilities.setImageViewLayerType(imageViewAlarm1);
        imageViewAlarm1.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_1, Color.BLACK, 0xFFE0E0E0));

        ImageView imageViewAlarmNoProduction = (ImageView) findViewById(R.id.imageViewAlarmNoProduction);
        SystemUtilities.setImageViewLayerType(imageViewAlarmNoProduction);
        imageViewAlarmNoProduction.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_no_production, Color.BLACK, 0xFFE0E0E0));

        ImageView imageViewWithdrawnAlarm = (ImageView) findViewById(R.id.imageViewWithdrawnAlarm);
        SystemUtilities.setImageViewLayerType(imageViewWithdrawnAlarm);
        imageViewWithdrawnAlarm.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_withdrawal, Color.BLACK, 0xFFE0E0E0));

        ImageView imageViewPdcAlarm = (ImageView) findViewById(R.id.imageViewPdcAlarm);
        SystemUtilities.setImageViewLayerType(imageViewPdcAlarm);
        imageViewPdcAlarm.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.alarm_pdc, Color.BLACK, 0xFFE0E0E0));

        ImageView imageViewPdcAlarmDetails = (ImageView) findViewById(R.id.imageViewPdcAlarmDetails);
        SystemUtilities.setImageViewLayerType(imageViewPdcAlarmDetails);
        imageViewPdcAlarmDetails.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.magnifier, Color.BLACK, 0xFFE0E0E0));
        // Tapping the magnifier starts ActivityAlarmDetails from this view's context, with no
        // extras.
        imageViewPdcAlarmDetails.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent alarmDetailsIntent = new Intent(getContext(), ActivityAlarmDetails.class);
                getContext().startActivity(alarmDetailsIntent);
            }
        });

        ImageView imageViewDeviceId = (ImageView) findViewById(R.id.imageDeviceId);
        imageViewDeviceId.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.device_identity, Color.BLACK, 0xFFE0E0E0));
        SystemUtilities.setImageViewLayerType(imageViewDeviceId);
        TextView textViewDeviceIdValue = (TextView) findViewById(R.id.textViewDeviceIdValue);
        // The serial code is read once, when the panel is inflated; later calls to update never
        // change it.
        textViewDeviceIdValue.setText(WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode());

        imageViewRelaySwitch = (ImageView) findViewById(R.id.imageViewRelaySwitch);
        SystemUtilities.setImageViewLayerType(imageViewRelaySwitch);

        textView200 = findViewById(R.id.textView200);
        textView201 = findViewById(R.id.textView201);
        textView202 = findViewById(R.id.textView202);
        textView203 = findViewById(R.id.textView203);
        textView204 = findViewById(R.id.textView204);
        textView205 = findViewById(R.id.textView205);

        textViewPump1 = findViewById(R.id.textViewPump);
        textViewPresa = findViewById(R.id.textViewPresa);
        textViewTarget = findViewById(R.id.textViewTarget);
        textViewAttuale = findViewById(R.id.textViewAttuale);
        textViewDew = findViewById(R.id.textViewDew);
        textViewTimePompa = findViewById(R.id.textViewTimePompa);
        textViewTimeFebos = findViewById(R.id.textViewTimeFebos);
        textViewTimeAndroid = findViewById(R.id.textViewTimeAndroid);
    }

    /**
     * Refreshes every part of the panel from one DataSet snapshot: first the alarm rows, then the
     * relay, the On/Off labels, the temperatures and the timestamps.
     */
    public void update(DataSet dataSet) {
        // The no-production row is toggled on its own and does not affect the alarm flag, so it
        // can be visible alongside layoutNoAlarm.
        if (dataSet.getBoolean("alarmNoProduction")) {
            layoutAlarmNoProduction.setVisibility(View.VISIBLE);
        }
        else {
            layoutAlarmNoProduction.setVisibility(View.GONE);
        }

        // The configuration is fetched on every call so that the alarm title follows the current
        // settings; the cast throws ClassCastException if the device's configuration is of a
        // different type.
        Elios4youConfiguration configuration = (Elios4youConfiguration) DeviceManager.getConfigurableDevice().getConfiguration();
        boolean alarm = false;
        if (dataSet.getBoolean("externalAlarm1")) {
            textViewAlarm1Title.setText(configuration.getAlarm1Name());
            layoutAlarm1.setVisibility(View.VISIBLE);
            alarm = true;
        } else {
            layoutAlarm1.setVisibility(View.GONE);
        }

        if (dataSet.getBoolean("withdrawnAlarm")) {
            layoutWithdrawnAlarm.setVisibility(View.VISIBLE);
            alarm = true;
        } else {
            layoutWithdrawnAlarm.setVisibility(View.GONE);
        }

        // Any nonzero value counts as active, not only 1.
        if (dataSet.getInt("smart_alarm") != 0) {
            layoutPdcAlarm.setVisibility(View.VISIBLE);
            alarm = true;
        } else {
            layoutPdcAlarm.setVisibility(View.GONE);
        }

        if (alarm) {
            layoutNoAlarm.setVisibility(View.GONE);
        } else {
            layoutNoAlarm.setVisibility(View.VISIBLE);
        }

        if (dataSet.getInt("relay_state") == 1) {
            imageViewRelaySwitch.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.relay_switch_on, Color.BLACK, 0xFFE0E0E0));
            // This text view is looked up on each call rather than cached in onFinishInflate.
            TextView textViewRelaySwitchValue = (TextView) findViewById(R.id.textViewRelaySwitchValue);
            textViewRelaySwitchValue.setText(getResources().getString(R.string.activity_monitor_info_relay_switch_on));
        } else {
            imageViewRelaySwitch.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.relay_switch_off, Color.BLACK, 0xFFE0E0E0));
            TextView textViewRelaySwitchValue = (TextView) findViewById(R.id.textViewRelaySwitchValue);
            textViewRelaySwitchValue.setText(getResources().getString(R.string.activity_monitor_info_relay_switch_off));
        }

        textView200.setText(dataSet.getInt("9000") == 0 ? "Off" : "On");
        textView201.setText(dataSet.getInt("9001") == 0 ? "Off" : "On");
        textView202.setText(dataSet.getInt("9002") == 0 ? "Off" : "On");
        textView203.setText(dataSet.getInt("9003") == 0 ? "Off" : "On");
        textView204.setText(dataSet.getInt("9004") == 0 ? "Off" : "On");
        textView205.setText(dataSet.getInt("9005") == 0 ? "Off" : "On");
        textViewPump1.setText(dataSet.getInt("9007") == 0 ? "Off" : "On");
        textViewPresa.setText(dataSet.getInt("relay_state") != 0 ? "On" : "Off");

        // These temperatures arrive in tenths of a degree; for example, 215 is shown as "21.5".
        setTextViewValue(textViewTarget, dataSet.getInt("9087"), TYPE_DEGREE_C);
        // The target reading turns green when key "9076" equals 1 and white for any other value.
        textViewTarget.setTextColor(dataSet.getInt("9076") == 1 ? Color.GREEN : Color.WHITE);
        setTextViewValue(textViewAttuale, dataSet.getInt("9088"), TYPE_DEGREE_C);
        setTextViewValue(textViewDew, dataSet.getInt("8995"), TYPE_DEGREE_C);

        // Builds a "dd/MM/yyyy - HH:mm" string from separate integer fields, each zero-padded,
        // with the year stored as an offset from 2000. For example, day 3, month 7, hour 9 and
        // minute 5 produce "03/07/… - 09:05". String.format here uses the default locale.
        textViewTimePompa.setText(String.format("%02d", dataSet.getInt("8964")) + "/" +
                String.format("%02d", dataSet.getInt("8963")) + "/" +
                String.format("%04d", 2000 + dataSet.getInt("8962")) + " - " +
                String.format("%02d", dataSet.getInt("8965")) + ":" +
                String.format("%02d", dataSet.getInt("8966")) );

        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, and this pattern separates hours and minutes with a
        // dot, unlike the colon in the line above.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH.mm", Locale.US);
        Date deviceLocalDateTime = dataSet.getDate("deviceLocalDateTime");
        // When the data set has no device date, "--" is shown instead of a formatted time.
        if (deviceLocalDateTime != null) {
            textViewTimeFebos.setText(dateFormat.format(deviceLocalDateTime));
        } else {
            textViewTimeFebos.setText("--");
        }
        // The phone's current time is shown next to the device times so the two clocks can be
        // compared.
        textViewTimeAndroid.setText(dateFormat.format(new Date()));
    }

    /**
     * Formats an int according to one of the TYPE_ constants and writes it to the given view; a
     * null view is ignored.
     */
    public void setTextViewValue(TextView textView, int value, int type) {
        if (textView != null) {
            String text = "";
            switch (type) {
                case TYPE_TIME_H_MM:
                    // The value is read as total minutes and the minutes part is padded to two
                    // digits, so 125 becomes "2:05" and 60 becomes "1:00".
                    int hours =  value / 60;
                    String minutes = String.valueOf(value % 60);
                    if (minutes.length() == 1) {
                        minutes = "0" + minutes;
                    }
                    text = String.valueOf(hours) + ":" + minutes;
                    break;
                case TYPE_DEGREE_C:
                    // Float division keeps one decimal place: 200 gives "20.0" and -5 gives
                    // "-0.5".
                    text = String.valueOf((float) value / (float) 10);
                    break;
                case TYPE_RAW:
                // Unrecognised type codes fall through to the plain decimal value.
                default:
                    text = String.valueOf(value);
                    break;
            }

            textView.setText(text);
        }
    }


}
