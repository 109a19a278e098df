/*
 * Serves a device page holding a colon-separated MAC and checks that MacAddressFetcher delivers it
 * with the colons removed, so 5C:CF:7F:12:AB:9E becomes 5CCF7F12AB9E. Try-with-resources closes
 * the server even when the assertion fails, and the test waits on the looper until the callback
 * fills the array.
 */
package com.cyroza.cubemeteo.cube;

import com.cyroza.cubemeteo.CubeServiceProcess;
import com.cyroza.cubemeteo.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MacAddressFetcherTest {
    @Test
    public void readsTheStationMacFromTheDevicePage() throws Exception {
        try (CubeServiceProcess server = CubeServiceProcess.start("device|5C:CF:7F:12:AB:9E\n")) {
            AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
            server.pointSettingsHere();
            final String[] mac = new String[1];
            new MacAddressFetcher(m -> mac[0] = m).execute();
            CubeServiceProcess.idleUntil(() -> mac[0] != null);
            assertEquals("5CCF7F12AB9E", mac[0]);
        }
    }
}
