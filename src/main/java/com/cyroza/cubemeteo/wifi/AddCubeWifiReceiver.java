/*
 * Reacts to Wi-Fi broadcasts for an AddCubeActivity while a device reachable through the access
 * point named by CUBE_SSID is being set up. On scan results it remembers the scan entry for the
 * activity's saved network. When the device network is seen, it fills a WPA-PSK configuration for
 * it and forces a switch by adding it, disconnecting, disabling other networks on API 23 and
 * later, and reconnecting. State is shared through the activity's fields. processingScan brackets
 * the scan handling, and installationPhase is raised to 40 once the current connection is the
 * device network. After every broadcast that has an activity, the status text is refreshed from
 * the current SSID.
 */
package com.cyroza.cubemeteo.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyroza.cubemeteo.AddCubeActivity;
import com.cyroza.cubemeteo.R;

import java.util.List;

public class AddCubeWifiReceiver extends BroadcastReceiver {

    private static final String TAG_WIFI = "TAG_WIFI";
    private static final String CUBE_SSID = "lecubev4";
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final int SPECIFIC_WIFI_FOUND_STEP_3 = 40;

    AddCubeActivity activity;

    /**
     * With this constructor activity stays null, so onReceive returns at once.
     */
    public AddCubeWifiReceiver(){}

    public AddCubeWifiReceiver(AddCubeActivity activity){
        this.activity = activity;
    }

    /**
     * WifiInfo.getSSID returns the name in double quotes when it decodes as UTF-8, or "<unknown
     * ssid>" when none is known, so callers test with contains.
     */
    public String getCurrentSsid(WifiManager wifiManager) {
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * WifiConfiguration.SSID takes a quoted name: "abc" becomes "\"abc\"" and an already quoted
     * name is returned unchanged. A null or empty name gives "".
     */
    static String quoteSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) return "";
        int last = ssid.length() - 1;
        if (last < 0) return ssid;
        if (ssid.charAt(0) == '"' && ssid.charAt(last) == '"') return ssid;
        return '"' + ssid + '"';
    }


    /**
     * Returns a string stripped of leading and trailing double quotes. When called with null,
     * null is returned.
     *
     * @param str The SSID to strip
     * @return A string stripped of leading and trailing double quotes or null if given a null
     * reference
     */
    private static String stripQuotes(String str) {
        // Whole runs of quotes are removed, so "\"\"abc\"" becomes "abc", and an empty string is
        // returned as is.
        return (str != null && !str.isEmpty()) ?
                str.replaceAll("^\"*", "").replaceAll("\"*$", "") : str;
    }

    /**
     * Matching is by substring on unquoted names. Each configured network containing the target
     * name is enabled and every other one is disabled. The result reflects only the last
     * enableNetwork call, so it is false when nothing matched.
     */
    private static boolean disableAllButOne(WifiManager wifiManager, WifiConfiguration wifiConf) {
        boolean result = false;
        final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null && wifiConf != null && !configs.isEmpty()) {
            for (WifiConfiguration config : configs) {
                if (stripQuotes(config.SSID).contains(stripQuotes(wifiConf.SSID))) {
                    result = wifiManager.enableNetwork(config.networkId, true);
                } else {
                    wifiManager.disableNetwork(config.networkId);
                }
            }
            Log.i(TAG_WIFI, "disableAllButOne " + result);

        }
        return result;
    }

    /**
     * Substring matching on the configured names, which are quoted, finds the unquoted name. A
     * matching network becomes selectedWifiConfiguration and, unless already current, is selected
     * by disconnect, enable and reconnect. Every other network is disabled, and the one containing
     * savedSsid is kept as savedWifiConfiguration. The result is true only if enabling a
     * not-yet-current match succeeded.
     */
    boolean enableNetworkBySsid(final String ssid) {
        boolean found = false;
        Log.i(TAG_WIFI, "Enable the network " + ssid);
        List<WifiConfiguration> list = activity.wifiManager.getConfiguredNetworks();

        for (WifiConfiguration wifi : list) {
            if (wifi.SSID.contains(ssid)) {
                activity.selectedWifiConfiguration  = wifi;
                if (wifi.status != WifiConfiguration.Status.CURRENT) {
                    activity.wifiManager.disconnect();
                    found = activity.wifiManager.enableNetwork(wifi.networkId, true);
                    Log.i(TAG_WIFI, "Found the wifi enable " + wifi.SSID);
                    activity.wifiManager.reconnect();
                } else {
                    Log.i(TAG_WIFI, "The network is already selected " + wifi.SSID);
                }
            } else {
                if (wifi.SSID.contains(activity.savedSsid)) {
                    activity.savedWifiConfiguration  = wifi;
                }
                activity.wifiManager.disableNetwork(wifi.networkId);
            }
            // Checked for every entry, so currentSsid ends as the last network in CURRENT status,
            // in quoted form.
            if (wifi.status == WifiConfiguration.Status.CURRENT) {
                activity.currentSsid = wifi.SSID;
                Log.i(TAG_WIFI, "Current wifi is " + wifi.SSID);

            }
        }
        return found;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG_WIFI, "onReceive " + intent.getAction());
        if (activity == null) {
            return;
        }
        // Scan handling is skipped while the flag is set. It is set before the loop and cleared at
        // the end of this method.
        if (!activity.processingScan) {
            if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                activity.processingScan = true;
                List<ScanResult> results = activity.wifiManager.getScanResults();
                boolean found = false;
                for (int i = 0; i < results.size(); i++) {
                    ScanResult result = results.get(i);
                    Log.d(TAG_WIFI + " found", result.SSID);
                    activity.wifiStatusText.setText("[" + result.SSID + "]");
                    if(result.SSID.equalsIgnoreCase(activity.savedSsid)){
                        activity.savedScanResult = result;
                    }

                    // While addCubeNetwork is set, each scan entry replaces cubeWifiConfiguration
                    // with a new empty one, and the match branch below fills whichever is current.
                    if (activity.addCubeNetwork) {
                        activity.cubeWifiConfiguration = new WifiConfiguration();
                        activity.wifiManager.addNetwork(activity.cubeWifiConfiguration);
                        enableNetworkBySsid(CUBE_SSID);

                     }
                    // Exact, case-insensitive match on the device name. found decides whether a
                    // rescan is requested after the loop.
                    if(result.SSID.equalsIgnoreCase(CUBE_SSID)) {
                        found = true;
                        Log.d(TAG_WIFI + " found confirm", result.SSID);
                        if(result.SSID.contains(UNKNOWN_SSID)) {
                            activity.wifiStatusText.setText(activity.getString(R.string.not_connected_to_a_wifi_network));
                        }

                        // In phases 50 and 60 the configuration is left untouched and no
                        // connection attempt is made.
                        if(activity.installationPhase != 50 &&
                                activity.installationPhase != 60) {

                            ScanResult device = results.get(i);
                            activity.cubeWifiConfiguration.SSID =  quoteSsid(device.SSID);
                            activity.cubeWifiConfiguration.BSSID = result.BSSID;
                            activity.cubeWifiConfiguration.preSharedKey = "\""+CUBE_SSID+"\"";
                            activity.cubeWifiConfiguration.priority = 1;
                            activity.cubeWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                            // Bit 0 is WifiConfiguration.AuthAlgorithm.OPEN.
                            activity.cubeWifiConfiguration.allowedAuthAlgorithms.set(0);
                            activity.cubeWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            activity.cubeWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            activity.cubeWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                            activity.cubeWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            activity.cubeWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            activity.cubeWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            activity.cubeWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            activity.cubeWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                            activity.cubeWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                            String currentConnectedNetwork = getCurrentSsid(activity.wifiManager);
                            Log.d(TAG_WIFI, "currentConnectedNetwork" + currentConnectedNetwork);
                            // Already on the device network: the phase is only raised, for example
                            // 30 becomes 40 while 50 stays 50.
                            if(currentConnectedNetwork.contains(CUBE_SSID) ) {
                                if(activity.installationPhase < SPECIFIC_WIFI_FOUND_STEP_3) {
                                    Log.d(TAG_WIFI, "setInstallationPhase(SPECIFIC_WIFI_FOUND_STEP_3)");
                                    activity.setInstallationPhase(SPECIFIC_WIFI_FOUND_STEP_3);

                                }
                            } else {
                                activity.wifiManager.addNetwork(activity.cubeWifiConfiguration);
                                activity.wifiStatusText.setText(activity.getString(R.string.connecting_to)+" "+CUBE_SSID);
                                Log.d(TAG_WIFI, "Try to add " + activity.cubeWifiConfiguration.SSID);
                                activity.wifiManager.disconnect();
                                // VERSION_CODES.M is API 23. On earlier levels the other networks
                                // keep their state.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    disableAllButOne(activity.wifiManager, activity.cubeWifiConfiguration);
                                }
                                activity.wifiManager.reconnect();

                            }
                            try {
                                // Pauses the receiving thread 100 ms after each attempt. An
                                // interruption is only printed.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
                // At phase 40 with no device network in this scan, the scan counter is reset and
                // the activity scans again.
                if(activity.installationPhase == SPECIFIC_WIFI_FOUND_STEP_3 && !found){
                    activity.scanCount = 0;
                    activity.restartScan();
                }
            }
        }

        // Runs for every broadcast, including scans skipped because processingScan was set.
        String currentConnectedNetwork = getCurrentSsid(activity.wifiManager);
        Log.d(TAG_WIFI, "currentConnectedNetwork" + currentConnectedNetwork);

        // For example, "\"abc\"" shows as abc, while "\"\"" (empty after quote removal) or
        // "<unknown ssid>" shows the no-active-Wi-Fi text.
        if(currentConnectedNetwork.replace("\"","").trim().length() != 0 && !currentConnectedNetwork.contains(UNKNOWN_SSID)) {
            activity.wifiStatusText.setText(activity.getString(R.string.active_wifi)+" "+currentConnectedNetwork.replace("\"",""));
        } else {
            activity.wifiStatusText.setText(activity.getString(R.string.no_active_wifi));
        }

        // As in the scan loop, the phase only moves up to 40, never down.
        if(currentConnectedNetwork.contains(CUBE_SSID) && activity.installationPhase < SPECIFIC_WIFI_FOUND_STEP_3) {

            activity.setInstallationPhase(SPECIFIC_WIFI_FOUND_STEP_3);

        }
        // Cleared on every path that reaches here, so the next scan broadcast is processed.
        activity.processingScan = false;

    }
}
