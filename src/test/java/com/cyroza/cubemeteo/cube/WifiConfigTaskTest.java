/*
 * Sends an SSID and a password containing spaces, an ampersand, plus and equals signs and
 * non-ASCII letters through WifiConfigTask to a local service. The test checks that the callback
 * reports true and that the service recorded exactly one line with both values intact.
 */
package com.cyroza.cubemeteo.cube;

import com.cyroza.cubemeteo.CubeServiceProcess;
import com.cyroza.cubemeteo.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigTaskTest {
    @Test
    public void ssidAndPasswordArriveWhole() throws Exception {
        try (CubeServiceProcess server = CubeServiceProcess.start("")) {
            AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
            server.pointSettingsHere();
            final Boolean[] ok = new Boolean[1];
            new WifiConfigTask(s -> ok[0] = s, "Box de Léa & co", "p&ss wörd=1+2").execute();
            String expected = "wifisave ssid=Box de Léa & co pass=p&ss wörd=1+2";
            // Waiting on both the callback and the recorded line keeps the later asserts from
            // racing either one.
            CubeServiceProcess.idleUntil(() -> ok[0] != null && server.lines().contains(expected));
            assertEquals(Boolean.TRUE, ok[0]);
            // A singleton list shows that exactly one request reached the service.
            assertEquals(Collections.singletonList(expected), server.lines());
        }
    }
}
