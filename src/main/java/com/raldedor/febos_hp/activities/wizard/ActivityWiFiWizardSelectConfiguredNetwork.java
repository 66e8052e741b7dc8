/*
 * Lets the user pick a Wi-Fi network for the wizard from a live scan and stores the choice in the
 * shared edit configuration. onStart asks for fine-location permission and, once it is held, turns
 * Wi-Fi on and starts a scan. A receiver registered in onCreate catches the first scan-results
 * broadcast, shows a dialog listing the found networks through CustomListAdapter, and then
 * unregisters itself. Picking a row writes the SSID, indirect SSID and security into
 * WiFiConfigurationManager's edit configuration and enables the confirm button. The itemList field
 * is shared state: whichever list builder ran last fills it, and click handlers index into it by
 * row position. A second path, initListView with initListItems, lists saved device configurations
 * instead and warns when a name is saved more than once.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.wifi.ConfigurationSecuritiesV8;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;
import com.raldedor.febos_hp.framework.wifi.WiFiSettings;
import com.raldedor.febos_hp.wizard.WizardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "ConstantConditions"})
public class ActivityWiFiWizardSelectConfiguredNetwork extends WizardActivity {

    // Log tag passed to LogBridge when a row click in the saved-network list fails.
    private static final String TAG = "ActivityWiFiWizardSelectConfiguredNetwork";

    // Shows "Wi-Fi: " followed by the chosen SSID, with a placeholder until a scan-dialog row is
    // picked.
    private TextView networkNameTextView;

    private WiFiSettings eliosWifiConfiguration;

    // Security labels stored under the "security" key of scan-result rows and passed to
    // setSecurity; the mapping in CustomListAdapter never picks WPA.
    public static final String WIFI_SECURITY_NONE = "NOSEC";

    public static final String WIFI_SECURITY_WEP = "WEP";

    public static final String WIFI_SECURITY_WPA = "WPA";

    public static final String WIFI_SECURITY_WPA2 = "WPA2";

    // Categories returned by getSecurity from a scan result's capabilities string;
    // CustomListAdapter turns them into the string labels above.
    public static final int SECURITY_NONE = 0;

    public static final int SECURITY_WEP = 1;

    public static final int SECURITY_PSK = 2;

    public static final int SECURITY_EAP = 3;

    ViewGroup networkSettings;
    TextView tvNetworkName;

    String networkName = null;
    String wifiSecurity = "";
    // Rows of whichever list is showing, rebuilt from scratch by initListItems or
    // CustomListAdapter.initListItems and read by position in the click handlers, so its order
    // must match the adapter's rows.
    private List<HashMap<String, Object>> itemList;

    // Scan dialog; it is assigned after its row listener is created, which works because the
    // listener only reads it on a click after show.
    private AlertDialog dialog;
    // Latest scan results, set by the receiver just before CustomListAdapter reads them; they are
    // unfiltered until the adapter builds its rows.
    private List<ScanResult> results;

    private BroadcastReceiver wifiScanReceiver;

    private WifiManager wifiManager;

    private SimpleAdapter adapter;
    // Request code matched in onRequestPermissionsResult.
    private static final int  LOCATION_PERMISSION = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_wifi_select_configured_network);

        wizardConfiguration.setNextActivityClass(ActivityWiFiWizardE4UWiFiId.class);

        eliosWifiConfiguration = WiFiConfigurationManager.getWifiConfigurationEdit();
        // Only a row click in the scan dialog turns confirm back on.
        setConfirmButtonEnabled(false);
        setCancelButtonEnabled(true);
        networkNameTextView = findViewById(R.id.networkName);

        // IMPOSTO LA NETWORKNAME A Wiffi:NomeRete

        networkNameTextView.setText("Wi-Fi: ...");



        // Taken from the application context; used to enable Wi-Fi, start scans and read saved
        // networks.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // One-shot receiver: it handles the first scan-results broadcast after registration and
        // unregisters itself at the end of onReceive, whether or not the results were updated.
        wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean success;
                // From Android M the broadcast says whether the results are fresh; on older
                // versions every broadcast is taken as a success.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    success = intent.getBooleanExtra(
                            WifiManager.EXTRA_RESULTS_UPDATED, false);
                else{
                    success = true;
                }
                if (success) {
                    results = wifiManager.getScanResults();

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityWiFiWizardSelectConfiguredNetwork.this);
                    builder.setTitle("WiFi");

                    ListView modeList = new ListView(ActivityWiFiWizardSelectConfiguredNetwork.this);

                    // The adapter's constructor rebuilds itemList from results, so row positions
                    // in this dialog match itemList indexes.
                    modeList.setAdapter(new CustomListAdapter(ActivityWiFiWizardSelectConfiguredNetwork.this));

                    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // The guard ignores a click that arrives after the dialog is already
                            // gone.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                // The SSID in itemList already has its quote marks removed, so the
                                // label and the stored SSID are bare names.
                                networkNameTextView.setText("Wi-Fi: " + (String) itemList.get(position).get("SSID"));
                                WiFiConfigurationManager.getWifiConfigurationEdit().setSSID((String) itemList.get(position).get("SSID"));
                                WiFiConfigurationManager.getWifiConfigurationEdit().setIndirectSSID((String) itemList.get(position).get("SSID"));
                                // Security is the label derived from the scan capabilities, e.g. a
                                // capabilities string containing PSK gives WPA2.
                                WiFiConfigurationManager.getWifiConfigurationEdit().setSecurity((String) itemList.get(position).get("security"));
                                setConfirmButtonEnabled(true);
                                setCancelButtonEnabled(true);
                            }
                        }
                    });
                    builder.setView(modeList);
                    dialog = builder.create();
                    dialog.show();
                }

                // Unregistering here means a later scan broadcast builds no second dialog.
                unregisterReceiver(wifiScanReceiver);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered in onCreate, before onStart can start the scan, so the results broadcast is
        // not missed.
        registerReceiver(wifiScanReceiver, intentFilter);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; when permission is already held it starts a fresh scan.
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(wifiScanReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered after its broadcast
        }
        super.onDestroy();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // Only a grant for the location request re-enters requestPermissions, which then finds the
        // permission held and starts the scan; a denial leaves the screen with no scan.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == LOCATION_PERMISSION){
            requestPermissions();
        }
    }
    private void requestPermissions(){
        // Without this grant no scan starts and the network dialog never appears.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // se non sono stati concessi requisto
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION);
        } else {
            // se sono stati concessi avvio la scan
            wifiManager.setWifiEnabled(true);
            // Results arrive asynchronously through wifiScanReceiver.
            wifiManager.startScan();
        }
    }






    /**
     * Initialize the ListView associated with the networks the device is able to connect
     */
    public void initListView() {
        // Binds itemList through WifiNetworkListAdapter, mapping the "name" key to wifiEntryName;
        // itemList has to be built by initListItems first.
        ListView listView = findViewById(R.id.listViewWifiList);

        adapter = new WifiNetworkListAdapter(listView.getContext(), itemList,
                R.layout.wifi_entry_item,
                new String[]{"name"},
                new int[]{R.id.wifiEntryName});

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // Expects rows from the activity's initListItems, whose "wifiConfiguration" is
                    // a WifiConfiguration; a row from CustomListAdapter holds a ScanResult, so the
                    // cast throws and lands in the catch below.
                    WifiConfiguration wifiConfiguration = (WifiConfiguration) itemList.get(position).get("wifiConfiguration");
                    List<WifiConfiguration> ssidList = wifiManager.getConfiguredNetworks();
                    // Counts saved networks with exactly the same quoted SSID; the clicked entry
                    // counts itself, so a result above one means a duplicate. For example, two
                    // saved entries named Home give 2 and open the dialog.
                    int ssid_count = 0;
                    for(WifiConfiguration wc : ssidList){
                        try{
                            // A saved entry with a null SSID throws here and is skipped without
                            // being counted.
                            if(wc.SSID.equals(wifiConfiguration.SSID)) ssid_count++;
                        } catch(Exception e) {
                        }
                    }
                    if(ssid_count > 1) {
                        // Mostra dialog reti duplicate
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityWiFiWizardSelectConfiguredNetwork.this);
                        dialogBuilder.setMessage(getResources().getString(R.string.wifi_wizard_indirect_duplicated_wifi_entries));
                        dialogBuilder.setCancelable(false);

                        dialogBuilder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Set before abortWizard so that leaving skips the exit
                                // confirmation; the system Wi-Fi settings screen opens next.
                                ActivityWiFiWizardSelectConfiguredNetwork.this.disableConfirmationOnExit = true;
                                abortWizard();
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
                        dialogBuilder.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Declining keeps this step unconfirmed.
                                setConfirmButtonEnabled(false);
                                setCancelButtonEnabled(true);
                            }
                        });
                        dialogBuilder.show();

                    }else{
                        // Here the SSID is stored as saved, with its quotes, unlike in the
                        // scan-dialog path.
                        WiFiConfigurationManager.getWifiConfigurationEdit().setSSID(wifiConfiguration.SSID);
                        WiFiConfigurationManager.getWifiConfigurationEdit().setIndirectSSID(wifiConfiguration.SSID);
                        // Clears the check mark on every laid-out row so that only the clicked row
                        // shows it; rows scrolled out of view are not reached.
                        for (int index=0; index<parent.getChildCount(); index++) {
                            ImageView isNetworkCompatibleView = parent.getChildAt(index).findViewById(R.id.wifiEntryCompatibility);
                            isNetworkCompatibleView.setImageDrawable(null);
                        }

                        ImageView isNetworkCompatibleView = view.findViewById(R.id.wifiEntryCompatibility);
                        SystemUtilities.setImageViewLayerType(isNetworkCompatibleView);
                        isNetworkCompatibleView.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_compatible, Color.BLACK, 0xFF00BB33));
                    }
                } catch (Exception e) {
                    // Any failure, such as getConfiguredNetworks returning null, is only logged.
                    LogBridge.d(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Build the ArrayList<HashMap<String, Object>> which will be used by the ListView.
     */
    @SuppressWarnings("ConstantConditions")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initListItems() {
        // One drawable instance is shared by every secured row.
        PictureDrawable lockedIcon = SvgCache.getSvgPictureDrawable(getResources(), R.raw.wifi_security_lock, Color.BLACK, 0xFFEEEEEE);
        itemList = new ArrayList<>();

        // This copy is only searched when labelling rows; networkList below is the one iterated.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        WifiInfo activeWifiInfo = wifiManager.getConnectionInfo();

        List<WifiConfiguration> networkList = wifiManager.getConfiguredNetworks();
        // When no saved networks can be read, itemList stays empty and no prompt appears, unlike
        // the empty case at the end.
        if (networkList == null) return;
        int index = 0;
        for (WifiConfiguration wc : networkList) {
            try {
                // Names containing "E4U-" are left out and don't advance index, so a device whose
                // only saved networks match this gets the no-network prompt.
                if (wc.SSID != null && wc.SSID.length() != 0 && !wc.SSID.contains("E4U-")) {
                    HashMap<String, Object> wifiEntry = new HashMap<>();
                    // The displayed SSID drops the quote marks Android keeps around saved names,
                    // so "Office" in quotes becomes Office.
                    wifiEntry.put("SSID", wc.SSID.replace("\"", ""));
                    wifiEntry.put("BSSID", wc.BSSID);

                    wifiEntry.put("wifiConfiguration", wc);

                    ConfigurationSecuritiesV8 wcs = new ConfigurationSecuritiesV8();
                    String security = wcs.getWifiConfigurationSecurity(wc);
                    // The key-management and cipher checks below read wc after setupSecurity has
                    // been called with the detected security and "*".
                    wcs.setupSecurity(wc, security, "*");

                    // Any WPA/EAP/802.1X key management or WEP/TKIP/CCMP group cipher marks the
                    // row as locked; with none of these set, the row gets no security icon.
                    if (wc.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                            || wc.allowedKeyManagement.get(KeyMgmt.WPA_PSK)
                            || wc.allowedKeyManagement.get(KeyMgmt.IEEE8021X)
                            || wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40)
                            || wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP)
                            || wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP)
                            || wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)
                            ) {
                        wifiEntry.put("iconSecurity", lockedIcon);
                    }

                    if (activeWifiInfo == null) { // l'utente non ha una rete attiva, visualizzo il flag solo se nella lista delle reti abilitate (multiple Wi-Fi) compare il ssid
                        for(WifiConfiguration multipleWifiConfiguration:configuredNetworks){
                            if(multipleWifiConfiguration.SSID.contains(wc.SSID)) {
                                wifiEntry.put("information", getText(R.string.wifi_wizard_settings_network_property_inactive_network));
                                break;
                            }
                        }
                    } else {
                        // Compares the saved name with the active connection's SSID, and
                        // a match is labelled as the active network.
                        if (!wc.SSID.equals(activeWifiInfo.getSSID())) {

                            for(WifiConfiguration multipleWifiConfiguration:configuredNetworks){
                                if(multipleWifiConfiguration.SSID.contains(wc.SSID)) {
                                    wifiEntry.put("information", getText(R.string.wifi_wizard_settings_network_property_inactive_network));
                                    break;
                                }
                            }
                        } else
                            wifiEntry.put("information", getText(R.string.wifi_wizard_settings_network_property_active_network));
                    }

                    // Every listed saved network is marked compatible; no check is made here.
                    wifiEntry.put("isCompatible", true);

                    // index counts the added rows and also serves as the insert position, so rows
                    // keep the order of the saved list.
                    itemList.add(index++, wifiEntry);
                }
            } catch (Exception e) {
                // A failure while building one row drops only that row, and the loop goes on.
                e.printStackTrace();
            }
        }

        // With no usable saved network, this non-cancelable prompt either opens the system Wi-Fi
        // settings or just closes the step; both answers finish the activity.
        if(index==0){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(getString(R.string.wifi_wizard_select_configured_network_no_network_message));
            dialogBuilder.setCancelable(false);

            dialogBuilder.setPositiveButton(getText(R.string.activity_dialog_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    finish();
                }
            });
            dialogBuilder.setNegativeButton(getText(R.string.activity_dialog_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            dialogBuilder.show();
        }
    }
    // The first match wins, in the order WEP, PSK, EAP: "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK,
    // while "[ESS]" alone gives SECURITY_NONE.
    static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
    // Backs the scan dialog; it fills the activity's shared itemList itself when constructed and
    // shows only each row's SSID.
    public class CustomListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        /**
         * View holder kept in each row view's tag so that findViewById runs once per inflated row.
         */
        class MainListHolder {
            private TextView tvNetworkName;
        }

        public CustomListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This resolves to the adapter's own initListItems, not the activity's, and replaces
            // itemList before any getView call.
            initListItems();
        }

        public void initListItems() {
            itemList = new ArrayList<>();


            List<ScanResult> n = new ArrayList<>();
            List<String> nssid = new ArrayList<>();


            // Keeps the first result for each SSID, since several access points can broadcast one
            // name; null names and names containing "hh-" in any letter case are dropped.
            for(ScanResult scanResult: results){
                if(!nssid.contains(scanResult.SSID)){
                    if(scanResult.SSID != null && !scanResult.SSID.toLowerCase().contains("hh-")){
                        n.add(scanResult);
                        nssid.add(scanResult.SSID);
                    }
                }
            }


            for (ScanResult s : n) {
                try {
                    // Hidden networks report an empty SSID; they pass the dedup loop but are left
                    // out here.
                    if (s.SSID != null && s.SSID.length() != 0){
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("SSID", s.SSID.replace("\"", ""));
                        item.put("BSSID", s.BSSID);

                        // Stores the ScanResult under the same key that saved-network rows use for
                        // a WifiConfiguration.
                        item.put("wifiConfiguration", s);

                        int security = getSecurity(s);
                        // PSK and EAP both map to WPA2, and anything else is treated as open.
                        switch(security){
                            case SECURITY_WEP:
                                item.put("security", WIFI_SECURITY_WEP);
                                break;
                            case SECURITY_PSK:
                                item.put("security", WIFI_SECURITY_WPA2);
                                break;
                            case SECURITY_EAP:
                                item.put("security", WIFI_SECURITY_WPA2);
                                break;
                            default:
                                // assumo open
                                item.put("security", WIFI_SECURITY_NONE);
                                break;
                        }

                        item.put("selected", false);

                        itemList.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public int getCount() {
            return itemList.size();
        }

        public Object getItem(int position) {
            return itemList.get(position);
        }

        /**
         * Row ids are just positions, matching the position-based lookups into itemList.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its holder when given; inflating with a null parent ignores the
         * layout root's own layout parameters.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            MainListHolder holder;
            if (convertView == null) {
                holder = new MainListHolder();
                convertView = inflater.inflate(R.layout.wifi_entry_item_simple, null);

                holder.tvNetworkName = convertView.findViewById(R.id.networkName);

                convertView.setTag(holder);
            } else {
                holder = (MainListHolder) convertView.getTag();
            }
            HashMap<String, Object> item = itemList.get(position);

            holder.tvNetworkName.setText((String) item.get("SSID"));
            return convertView;
        }
    }
}
