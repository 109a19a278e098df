/*
 * Each installation step is started by the callback of the step before it: the Wi-Fi receiver
 * moves to 40, the MAC answer to 50 and WifiConfigTask's result to 60, all through
 * setInstallationPhase. The steps share state kept in fields: the home network's configuration
 * found in onCreate, the SSID read at each start press, the password read when phase 50 begins,
 * and the cube id from the MAC answer. A failure stops the chain at phase 0 until the next press.
 */
package com.cyroza.cubemeteo;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyroza.cubemeteo.cube.Cube;
import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.cube.MacAddressFetcher;
import com.cyroza.cubemeteo.cube.WifiConfigTask;
import com.cyroza.cubemeteo.wifi.AddCubeWifiReceiver;

/**
 * Installs a new cube over Wi-Fi. Start registers AddCubeWifiReceiver and scans; the receiver
 * joins the cube's own network and sets phase 40. The cube's MAC (its id) is then read, phase 50
 * sends it the home network's name and password, and phase 60 goes back to the home network, adds
 * the cube and closes the screen. A failure is shown and the user can start again.
 */
public class AddCubeActivity extends AppCompatActivity implements View.OnClickListener, MacAddressFetcher.MacListener, WifiConfigTask.Callback {

    public WifiManager wifiManager;
    public TextView wifiStatusText;
    public EditText editSsid, editPassword;
    public Button startButton;
    public String savedSsid = "";
    public String currentSsid = "";
    public ScanResult savedScanResult = null;
    public WifiConfiguration savedWifiConfiguration = null;
    public WifiConfiguration selectedWifiConfiguration = null;
    public WifiConfiguration cubeWifiConfiguration = new WifiConfiguration();
    public boolean addCubeNetwork = false;
    public boolean processingScan = false;
    public int scanCount = 0;
    public int installationPhase = 0;
    String cubeId = null;
    AddCubeWifiReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cube_activity);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiStatusText = findViewById(R.id.textViewWifiStatus);
        editSsid = findViewById(R.id.editTextSsid);
        editPassword = findViewById(R.id.editTextWifiPass);
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(this);

        // The phone is on the home network now: it goes back to it once the cube is set up.
        currentSsid = wifiManager.getConnectionInfo().getSSID();
        // getSSID returns a UTF-8 network name in double quotes, so the quotes are stripped for
        // display (a quoted MaMaison shows as MaMaison), while currentSsid keeps them.
        editSsid.setText(currentSsid.replace("\"", ""));
        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        // Looks for the saved configuration of the network the phone is on, so phase 60 can
        // re-enable it; if none matches, savedWifiConfiguration stays null and phase 60 only
        // reconnects.
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if (config.networkId == networkId) {
                savedWifiConfiguration = config;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read at each press, so the user may name a network other than the one detected; the
        // password, by contrast, is read only when phase 50 starts.
        savedSsid = editSsid.getText().toString();
        installationPhase = 0;
        // The receiver is registered once and kept across presses; installationFailed sets it to
        // null so the next press registers a new one.
        if (receiver == null) {
            receiver = new AddCubeWifiReceiver(this);
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(receiver, filter);
        }
        restartScan();
    }

    public void restartScan() {
        scanCount++;
        wifiManager.startScan();
    }

    /**
     * Any other phase is only logged and stored; for 40, 50 and 60 the matching step starts at
     * once.
     */
    public void setInstallationPhase(int phase) {
        Log.i("TAG_WIFI", "Installation phase " + phase);
        installationPhase = phase;
        if (phase == 40) {
            // On the cube's network: read its MAC
            new MacAddressFetcher(this).execute();
        } else if (phase == 50) {
            new WifiConfigTask(this, savedSsid, editPassword.getText().toString()).execute();
        } else if (phase == 60) {
            // enableNetwork with true disables the other networks, so the phone leaves the cube's
            // network; without a saved configuration only reconnect is tried.
            if (savedWifiConfiguration != null) {
                wifiManager.enableNetwork(savedWifiConfiguration.networkId, true);
            }
            wifiManager.reconnect();
            // cubeId was set in onMacAddress before phase 50 began, so here it holds the cube's
            // MAC; the cube gets an empty name.
            CubeManager.getInstance().addCube(new Cube(cubeId, ""));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onMacAddress(String macAddress) {
        if (macAddress == null) {
            installationFailed(R.string.cube_mac_error);
            return;
        }
        cubeId = macAddress;
        setInstallationPhase(50);
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            setInstallationPhase(60);
        } else {
            installationFailed(R.string.cube_wifi_config_error);
        }
    }

    /**
     * Stops listening, so the message stays shown and nothing starts again until the user presses
     * start.
     */
    void installationFailed(int message) {
        unregisterReceiver(receiver);
        receiver = null;
        installationPhase = 0;
        wifiStatusText.setText(getString(message));
    }

    @Override
    protected void onDestroy() {
        // Still registered after a successful install or when the screen closes mid-way; after a
        // failure it is already null.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
