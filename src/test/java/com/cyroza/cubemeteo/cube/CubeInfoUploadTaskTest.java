/*
 * Uploads a cube's settings through CubeInfoUploadTask to a local service seeded with one cube,
 * then reads them back with CubeInfoFetcherTest.fetch. The callback receives 1 when the cube is
 * stored and 0 for an unknown id or an error status.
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
public class CubeInfoUploadTaskTest {
    static CubeServiceProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CubeServiceProcess.start("cube|AAA111|Salon||||||\n");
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

    static int upload(String id) throws Exception {
        final Integer[] result = new Integer[1];
        CubeInfoUploadTask task = new CubeInfoUploadTask(r -> result[0] = r);
        // A name containing an ampersand and quotes checks that the values reach the service
        // intact through the request encoding.
        task.setCubeInfo(id, "Cuisine & \"co\"", 152.7, -1.5, "s3cret", "bob", 4, 28);
        task.execute();
        CubeServiceProcess.idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void uploadIsStoredAndReadBack() throws Exception {
        assertEquals(1, upload("AAA111"));

        // Core mode is needed to read the stored password back.
        Cube cube = CubeInfoFetcherTest.fetch("AAA111", true, true);
        assertEquals("Cuisine & \"co\"", cube.getName());
        // The uploaded 152.7 comes back rounded to "153".
        assertEquals("153", cube.formatElevation(true));
        assertEquals(-1.5, cube.getOffsetTemperature(), 1e-6);
        assertEquals("s3cret", cube.getPassword());
        assertEquals(4, cube.getMinTemperature(), 1e-6);
        assertEquals(28, cube.getMaxTemperature(), 1e-6);
    }

    @Test
    public void unknownCubeAndErrorStatusGiveZero() throws Exception {
        assertEquals(0, upload("ZZZ999"));

        // Uploads use BACKEND_SERVICE_URL rather than the fetcher's CUBE_SERVICE_URL, so only this
        // key is redirected to force the error status.
        AppSettings.getInstance().setString("BACKEND_SERVICE_URL", server.baseUrl() + "missing/");
        assertEquals(0, upload("AAA111"));
    }
}
