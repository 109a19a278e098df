/*
 * Runs the whole Wi-Fi installation against a CubeService process that answers as the cube, idling
 * the main looper until each asynchronous step lands. Each test starts with reloaded settings, a
 * fresh CubeManager, all three service addresses on that process, and Robolectric's Wi-Fi
 * connected to a home network with the cube's network in range.
 */
package com.cyroza.cubemeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cyroza.cubemeteo.cube.CubeManager;
import com.cyroza.cubemeteo.utils.AppSettings;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddCubeActivityTest {
    CubeServiceProcess device;
    WifiManager wifiManager;

    @Before
    public void setUp() throws Exception {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        // Clears the shared instance so cubes from an earlier test do not carry over.
        CubeManager.instance = null;
        // The service's data holds one device row; the cube's id is expected to be this MAC
        // without its colons, AABBCCDDEEFF.
        device = CubeServiceProcess.start("device|AA:BB:CC:DD:EE:FF\n");
        device.pointSettingsHere();
        // The phone is on its home network and the cube's own network is in range
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"MaMaison\"";
        // addNetwork returns the new network id, which is enabled and connected so onCreate finds
        // it as the current network.
        wifiManager.enableNetwork(wifiManager.addNetwork(home), true);
        wifiManager.reconnect();
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("MaMaison", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("lecubev4", "66:77:88:99:AA:BB", "", -40, 2437)));
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void installSendsTheHomeNetworkToTheCubeAndAddsIt() throws Exception {
        AddCubeActivity activity = Robolectric.setupActivity(AddCubeActivity.class);
        assertEquals("MaMaison", activity.editSsid.getText().toString());
        // The password has a space and an ampersand and must reach the device unchanged, as the
        // last assert shows.
        activity.editPassword.setText("mot de&passe");
        activity.startButton.performClick();
        // The scan finds the cube: the receiver joins its network, its MAC is read, then the
        // network's name is sent; a network broadcast meanwhile must not start over.
        CubeServiceProcess.idleUntil(() -> activity.installationPhase >= 50);
        // The broadcast is delivered only when the main looper is idled, which the next line does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.installationPhase >= 50);
        // Phase 60 calls finish, so isFinishing marks the end of the install.
        CubeServiceProcess.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("AABBCCDDEEFF", CubeManager.getInstance().getCube(0).getDeviceId());
        assertEquals("AABBCCDDEEFF", AppSettings.getInstance().getString("DEVICE_ID_LIST"));
        // Phase 60 re-enabled the saved home configuration, so the phone is back on it.
        assertEquals("\"MaMaison\"", wifiManager.getConnectionInfo().getSSID());
        // The device logged exactly one line: the network name and password sent in phase 50.
        assertEquals(Collections.singletonList("wifisave ssid=MaMaison pass=mot de&passe"), device.lines());
    }

    @Test
    public void deviceErrorLeavesNoCubeAndSaysSo() throws Exception {
        // Pointing the device address at a path the service does not serve makes the MAC read
        // fail.
        AppSettings.getInstance().setString("CUBE_DEVICE_URL", device.baseUrl() + "absent/");
        AddCubeActivity activity = Robolectric.setupActivity(AddCubeActivity.class);
        activity.startButton.performClick();
        String message = activity.getString(R.string.cube_mac_error);
        CubeServiceProcess.idleUntil(() -> activity.wifiStatusText.getText().toString().equals(message));

        // The failure text stays, the screen stays open, no cube was added and nothing reached the
        // device.
        assertEquals(message, activity.wifiStatusText.getText().toString());
        assertFalse(activity.isFinishing());
        assertTrue(CubeManager.getInstance().getCubes().isEmpty());
        assertTrue(device.lines().isEmpty());
    }
}
