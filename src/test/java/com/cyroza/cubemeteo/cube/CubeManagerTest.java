/*
 * Checks how CubeManager keeps its list. Loading reads a semicolon-separated string in which a
 * trailing star marks a hidden cube. Adding refuses ids that match ignoring case and keeps one
 * empty-id placeholder last. Removing saves the list only when the id is found, and an answer is
 * merged into the favorite cube. Each change shown is mirrored into DEVICE_ID_LIST. setUp clears
 * the singleton so every test starts with an empty manager.
 */
package com.cyroza.cubemeteo.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyroza.cubemeteo.utils.AppSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CubeManagerTest {
    CubeManager manager;

    @Before
    public void setUp() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
        // Clearing the static instance before getInstance keeps cubes from an earlier test out of
        // this one.
        CubeManager.instance = null;
        manager = CubeManager.getInstance();
    }

    @Test
    public void loadCubesReadsVisibleAndHiddenIds() {
        manager.loadCubes("AAAA1;BBBB2*");
        assertEquals(2, manager.getCubes().size());
        // Lookup ignores case: "aaaa1" finds AAAA1.
        assertTrue(manager.findCube("aaaa1").isVisible());
        assertFalse(manager.findCube("BBBB2").isVisible());
        assertEquals("AAAA1;BBBB2*", AppSettings.getInstance().getString("DEVICE_ID_LIST"));
        // An empty string leaves the current list untouched, so two cubes remain.
        manager.loadCubes("");
        assertEquals(2, manager.getCubes().size());
    }

    @Test
    public void addCubeRefusesDuplicatesAndKeepsOnePlaceholderLast() {
        manager.addCube(new Cube("", ""));
        manager.addCube(new Cube("AAAA1", ""));
        manager.addCube(new Cube("aaaa1", "again"));
        manager.addCube(new Cube("", ""));
        manager.addCube(new Cube("CCCC3", ""));
        // Five adds give three cubes: "aaaa1" is refused as a duplicate, the second empty cube is
        // refused, and CCCC3 goes in before the placeholder.
        assertEquals(3, manager.getCubes().size());
        assertEquals("AAAA1", manager.getCube(0).getDeviceId());
        assertEquals("CCCC3", manager.getCube(1).getDeviceId());
        assertTrue(manager.getCube(2).isDeviceIdEmpty());
        // The placeholder is left out of the saved id list.
        assertEquals("AAAA1;CCCC3", AppSettings.getInstance().getString("DEVICE_ID_LIST"));
    }

    @Test
    public void removeCubeSavesTheListOnlyWhenFound() {
        manager.loadCubes("AAAA1;BBBB2*;CCCC3");
        manager.removeCube("bbbb2");
        assertNull(manager.findCube("BBBB2"));
        assertEquals("AAAA1;CCCC3", AppSettings.getInstance().getString("DEVICE_ID_LIST"));
        // Overwriting the saved list with a marker shows that removing an unknown id does not
        // rewrite it.
        AppSettings.getInstance().setString("DEVICE_ID_LIST", "kept");
        manager.removeCube("ZZZZ9");
        assertEquals(2, manager.getCubes().size());
        assertEquals("kept", AppSettings.getInstance().getString("DEVICE_ID_LIST"));
    }

    @Test
    public void updateFavoriteCubeCopiesTheAnswerAndSetsTheStar() throws Exception {
        manager.loadCubes("AAAA1;BBBB2");
        // The favorite id is stored in lower case yet matches BBBB2, so the comparison ignores
        // case.
        AppSettings.getInstance().setString("FAVORITE_CUBE_ID", "bbbb2");
        for (String id : new String[]{"AAAA1", "BBBB2"}) {
            Cube answer = new Cube(id, "Cube " + id);
            answer.setTemperature(21.5);
            answer.setOffline(true);
            // Both answers are fed in, but only the one matching the favorite id is copied,
            // starred and marked synced.
            manager.updateFavoriteCube(answer);
        }
        assertFalse(manager.findCube("AAAA1").isFavorite());
        assertTrue(manager.findCube("BBBB2").isFavorite());
        assertTrue(manager.findCube("BBBB2").isSynced());
        assertEquals("Cube BBBB2", manager.findCube("BBBB2").getName());
        assertEquals(21.5, manager.findCube("BBBB2").getTemperature(), 0);
    }
}
