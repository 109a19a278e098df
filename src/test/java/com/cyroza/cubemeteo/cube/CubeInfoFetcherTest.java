/*
 * Drives CubeInfoFetcher against a local service seeded with a fully described cube, a bare cube,
 * and two readings for the first cube. fetch builds a request from an id and two flags, executes
 * it and idles the looper until the callback delivers a Cube. The latest reading fills
 * temperature, pressure and timestamp, and the core flag adds the password. Absent fields fall
 * back to -999 bounds and zero values. An unknown id or an error status still yields a Cube with
 * the requested id, an empty name and the offline flag.
 */
package com.cyroza.cubemeteo.cube;

import com.cyroza.cubemeteo.CubeServiceProcess;
import com.cyroza.cubemeteo.utils.AppSettings;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CubeInfoFetcherTest {
    static CubeServiceProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The AAA111 line supplies name, password, elevation 152.7, offset -0.5 and bounds 5 and
        // 30 as the asserts read them back; BBB222 leaves every optional field empty and has no
        // readings.
        server = CubeServiceProcess.start("cube|AAA111|Salon|secret|bob|152.7|-0.5|5|30\n"
                + "cube|BBB222|Garage||||||\n"
                + "reading|AAA111|3600|20.0|1012.0\nreading|AAA111|600|21.5|1013.25\n");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void pointAtServer() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        server.pointSettingsHere();
    }

    static Cube fetch(String id, boolean visible, boolean core) throws Exception {
        final Cube[] result = new Cube[1];
        CubeInfoFetcher fetcher = new CubeInfoFetcher(c -> result[0] = c);
        fetcher.buildRequest(id, visible, core);
        fetcher.execute();
        // Waiting for a non-null Cube is enough, because every outcome here, including failure,
        // delivers one.
        CubeServiceProcess.idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void readsTheServiceAnswer() throws Exception {
        Cube cube = fetch("AAA111", true, false);
        assertEquals("Salon", cube.getName());
        assertFalse(cube.isOffline());
        // The reading from 600 s ago (21.5, 1013.25) wins over the one from 3600 s ago.
        assertEquals(21.5, cube.getTemperature(), 1e-6);
        assertEquals(1013.25, cube.getPressure(), 1e-3);
        assertEquals(System.currentTimeMillis() / 1000 - 600, cube.getTimestamp(), 30);
        // 152.7 rounds to "153" when asked for the value without its unit.
        assertEquals("153", cube.formatElevation(true));
        assertEquals(-0.5, cube.getOffsetTemperature(), 1e-6);
        assertEquals(5, cube.getMinTemperature(), 1e-6);
        assertEquals(30, cube.getMaxTemperature(), 1e-6);
        // Without core mode the password is not read, so it stays null even though the service
        // holds one.
        assertNull(cube.getPassword());
    }

    @Test
    public void coreModeReadsPasswordAndOptionalKeysMayBeAbsent() throws Exception {
        Cube cube = fetch("AAA111", false, true);
        assertEquals("secret", cube.getPassword());
        assertFalse(cube.isVisible());

        Cube bare = fetch("BBB222", true, true);
        assertEquals("Garage", bare.getName());
        assertFalse(bare.hasPassword());
        // A missing bound comes back as -999; with no reading, temperature and timestamp stay 0.
        assertEquals(-999, bare.getMinTemperature(), 0);
        assertEquals(-999, bare.getMaxTemperature(), 0);
        assertEquals(0, bare.getTemperature(), 0);
        assertEquals(0, bare.getTimestamp());
    }

    @Test
    public void missingKeyAndErrorStatusGiveAnEmptyCube() throws Exception {
        // The answer for an unknown id has no "name": the JSON error marks the cube offline.
        Cube unknown = fetch("ZZZ999", true, false);
        assertEquals("ZZZ999", unknown.getDeviceId());
        assertEquals("", unknown.getName());
        assertTrue(unknown.isOffline());

        // Redirecting CUBE_SERVICE_URL to a missing path makes the service answer with an error
        // status, which gives the same empty offline Cube as an unknown id.
        AppSettings.getInstance().setString("CUBE_SERVICE_URL", server.baseUrl() + "missing/");
        Cube failed = fetch("AAA111", true, false);
        assertEquals("AAA111", failed.getDeviceId());
        assertEquals("", failed.getName());
        assertTrue(failed.isOffline());
    }
}
