/*
 * Checks CubeHistoryFetcher against a local CubeServiceProcess seeded with one cube and two
 * readings. Each fetch points AppSettings at the server, prepares a request with an id and
 * password, executes it and idles until the callback runs. The history returns parallel name,
 * temperature, pressure and timestamp lists ordered oldest first, or null for an id the service
 * does not know.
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

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CubeHistoryFetcherTest {
    static CubeServiceProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The third field of a reading line acts as seconds before now: 600 and 7200 come back as
        // now-600 and now-7200.
        server = CubeServiceProcess.start("cube|AAA111|Salon||||||\n"
                + "reading|AAA111|600|21.5|1013.5\nreading|AAA111|7200|19.0|1011.0\n");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void pointAtServer() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        // Settings are loaded first and then pointed at this server, so the fetcher requests from
        // it.
        server.pointSettingsHere();
    }

    static CubeHistory fetch(String id) throws Exception {
        // A separate done flag is needed because the callback can deliver null; waiting for a
        // non-null result would never end for an unknown id.
        final boolean[] done = new boolean[1];
        final CubeHistory[] result = new CubeHistory[1];
        CubeHistoryFetcher fetcher = new CubeHistoryFetcher(h -> { result[0] = h; done[0] = true; });
        fetcher.prepareRequest(id, "pw");
        fetcher.execute();
        CubeServiceProcess.idleUntil(() -> done[0]);
        assertTrue(done[0]);
        return result[0];
    }

    @Test
    public void readsTheFourArraysOldestFirst() throws Exception {
        CubeHistory history = fetch("AAA111");
        assertEquals("AAA111", history.getDeviceId());
        assertEquals("pw", history.getPassword());
        assertEquals(Arrays.asList("Salon", "Salon"), history.names);
        // Input order was 600 s then 7200 s old, so the reversed values prove the lists are sorted
        // oldest first.
        assertEquals(Arrays.asList(19.0, 21.5), history.temperatures);
        assertEquals(Arrays.asList(1011.0, 1013.5), history.pressures);
        long now = System.currentTimeMillis() / 1000;
        // The 30 s tolerance absorbs the gap between the server's clock reading and this one.
        assertEquals(now - 7200, history.timestamps.get(0), 30);
        assertEquals(now - 600, history.timestamps.get(1), 30);
    }

    @Test
    public void malformedBodyGivesNoHistory() throws Exception {
        // An unknown id is answered without the arrays.
        assertNull(fetch("ZZZ999"));
    }
}
