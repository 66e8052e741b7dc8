package com.raldedor.febos_hp.activities.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.StandInTest;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * The WiFi wizard from a fresh install's "no device configured" button, against the
 * device stand-in, which stands at the device's access-point address; the phone's WiFi (the
 * networks it sees, the one it has joined) comes from Robolectric's shadows.
 */
public class WiFiWizardTest extends StandInTest {

    private static WifiManager wifi() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone joins the network, as the user does in the phone's WiFi settings. */
    private static void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** Waits for the step to allow going on, and goes on. */
    private static void ok(final Activity step) throws Exception {
        waitFor(() -> step.findViewById(R.id.buttonOk).isEnabled(), 60000);
        step.findViewById(R.id.buttonOk).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * From the startup check's "no device configured" button, through the connection type, to
     * the list of home networks (or null for a direct connection).
     */
    private Activity chooseConnection(boolean homeNetwork) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("deviceAccessPointAddress", "127.0.0.1:" + device.getDevicePort()).commit();
        launchApp();
        Activity check = next(ActivityStartupCheck.class, 10000);
        ViewGroup noConfiguration = check.findViewById(R.id.layoutNoConfiguration);
        waitFor(() -> noConfiguration.getVisibility() == View.VISIBLE, 10000);
        noConfiguration.getChildAt(1).performClick();
        Activity type = next(ActivityWiFiWizardSelectConnectionType.class, 10000);
        if (homeNetwork)
            type.findViewById(R.id.radioIndirect).performClick();
        ok(type);
        ok(next(ActivityWiFiWizardE4UResetButton.class, 10000));
        if (!homeNetwork)
            return null;
        Activity networks = next(ActivityWiFiWizardSelectConfiguredNetwork.class, 10000);
        // the phone's scan ends, as Android reports it
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -52, 2437),
                ShadowScanResult.newInstance("E4U-" + SERIAL, "02:00:00:12:34:56", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("Neighbour", "66:77:88:99:AA:BB", "[WEP][ESS]", -80, 2462)));
        context().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        return networks;
    }

    /** Picks the home network in the list that the scan brings up. */
    private static void pick(Activity networks, String ssid) throws Exception {
        AlertDialog dialog = waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && shadowOf(latest).getView() instanceof ListView ? latest : null;
        }, 10000);
        ListView list = (ListView) shadowOf(dialog).getView();
        for (int i = 0; i < list.getCount(); i++)
            if (ssid.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("SSID")))
                list.performItemClick(null, i, i);
        assertEquals("Wi-Fi: " + ssid, text(networks, R.id.networkName));
        ok(networks);
    }

    /** The device's code, then the phone joins the device's own network, and the check begins. */
    private Activity joinDevice() throws Exception {
        Activity code = next(ActivityWiFiWizardE4UWiFiId.class, 10000);
        ((EditText) code.findViewById(R.id.editTextWifiId)).setText("48213");
        ok(code);
        Activity activate = next(ActivityWiFiWizardActivateWiFi.class, 10000);
        join("E4U-" + SERIAL);
        waitFor(() -> text(activate, R.id.currentWiFi).contains("E4U-" + SERIAL), 10000);
        ok(activate);
        return next(ActivityWiFiWizardE4UWiFiIdVerify.class, 10000);
    }

    /** The home-network set-up as far as the network settings, the device having found the chosen network. */
    private Activity homeNetworkSettings(String ssid) throws Exception {
        pick(chooseConnection(true), ssid);
        joinDevice();
        next(ActivityWiFiWizardCheckNetworkVisibility.class, 60000);
        Activity levels = next(ActivityWiFiWizardLevels.class, 60000);
        ok(levels);
        return next(ActivityWiFiWizardEditSettings.class, 10000);
    }

    @Test
    public void directConnectionVerifiesTheDeviceAndTheStartupCheckReachesTheMonitor() throws Exception {
        device.parameters.put("LANG", "2");
        chooseConnection(false);
        Activity verify = joinDevice();
        ok(verify);
        assertEquals(context().getString(R.string.wifi_wizard_code_verify_text_found), text(verify, R.id.textViewStatus));
        assertEquals("1", device.parameters.get("LANG"));
        assertEquals(SERIAL, WiFiConfigurationManager.getActiveWifiConfiguration().getSerialCode());
        assertEquals("E4U-" + SERIAL, WiFiConfigurationManager.getActiveWifiConfiguration().getSSID());
        assertTrue(FebosHpApplication.getInstance().getLocalSettings().getInstallationWizardComplete());

        next(ActivityStartupCheck.class, 10000);
        next(ActivityEnergyMonitor.class, 60000);
    }

    @Test
    public void homeNetworkSettingsReachTheDeviceWhichAnswersOnTheLan() throws Exception {
        Activity settings = homeNetworkSettings("HomeNet");
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioSecurityWpa)).isChecked());
        ((EditText) settings.findViewById(R.id.editTextPassword)).setText("home-secret");
        settings.findViewById(R.id.checkBoxAdvancedSettings).performClick();
        settings.findViewById(R.id.checkBoxNoDHCP).performClick();
        ((EditText) settings.findViewById(R.id.editTextDeviceIp)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.editTextGatewayIp)).setText("127.0.0.254");
        ((EditText) settings.findViewById(R.id.editTextNetworkMask)).setText("255.0.0.0");
        ((EditText) settings.findViewById(R.id.editTextDNS)).setText("127.0.0.53");
        ok(settings);

        Activity send = next(ActivityWiFiWizardIndirectSendAndVerify.class, 10000);
        waitFor(() -> device.wifiSettings != null, 30000);
        // the device leaves its access point for the home network, and the phone goes back to it
        join("HomeNet");
        ok(send);
        assertEquals(Arrays.asList("HomeNet", "2", "home-secret", "0", "127.0.0.1", "255.0.0.0", "127.0.0.254", "127.0.0.53"),
                Arrays.asList(device.wifiSettings).subList(0, 8));
        assertEquals(context().getString(R.string.wifi_wizard_indirect_verify_success), text(send, R.id.textViewWiFiCheckResponse));
        assertEquals(ConnectionType.TCP_LAN, DeviceManager.getRemoteDevice().getConnectionManager().getConnectionType());
        assertEquals(PIN, WiFiConfigurationManager.getActiveWifiConfiguration().getDeviceCheckPin());
        next(ActivityStartupCheck.class, 10000);
    }

    @Test
    public void networkSettingsAreCheckedBeforeTheyAreSent() throws Exception {
        Activity settings = homeNetworkSettings("Neighbour");
        assertTrue(((CompoundButton) settings.findViewById(R.id.radioSecurityWep)).isChecked());
        EditText password = settings.findViewById(R.id.editTextPassword);

        // a WEP key is 5 or 13 characters, or 10 or 26 hexadecimal digits
        password.setText("abcdef");
        ok(settings);
        assertEquals(context().getString(R.string.wifi_wizard_indirect_provide_wrong_wep_password), lastMessage());
        password.setText("abcdefghij");
        ok(settings);
        assertEquals(context().getString(R.string.wifi_wizard_indirect_provide_wrong_wep_password_chars), lastMessage());

        // an address is typed as up to four groups of at most 255
        settings.findViewById(R.id.checkBoxAdvancedSettings).performClick();
        // the network's name, set by hand, is the one shown and the one sent
        settings.findViewById(R.id.checkBoxNetworkSettings).performClick();
        assertEquals("Neighbour", text(settings, R.id.editTextWiFiName));
        ((EditText) settings.findViewById(R.id.editTextWiFiName)).setText("Neighbour 5G");
        settings.findViewById(R.id.checkBoxNoDHCP).performClick();
        EditText address = settings.findViewById(R.id.editTextDeviceIp);
        address.setText("127.0.0.25");
        address.append("6");
        address.append(".1");
        address.append("x");
        assertEquals("127.0.0.25", address.getText().toString());

        // without DHCP every address is needed
        password.setText("abcde");
        ok(settings);
        assertEquals(context().getString(R.string.wifi_wizard_indirect_provide_valid_gateway_ip), lastMessage());
        address.setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.editTextGatewayIp)).setText("127.0.0.254");
        ((EditText) settings.findViewById(R.id.editTextNetworkMask)).setText("255.0.0.0");
        ((EditText) settings.findViewById(R.id.editTextDNS)).setText("127.0.0.53");
        ok(settings);

        // a 5-character WEP key goes to the device as hexadecimal digits
        Activity send = next(ActivityWiFiWizardIndirectSendAndVerify.class, 10000);
        waitFor(() -> device.wifiSettings != null, 30000);
        assertEquals(Arrays.asList("Neighbour 5G", "1", "6162636465"), Arrays.asList(device.wifiSettings).subList(0, 3));
        join("Neighbour 5G");
        ok(send);
        assertEquals("Neighbour 5G", WiFiConfigurationManager.getActiveWifiConfiguration().getSSID());
    }
}
