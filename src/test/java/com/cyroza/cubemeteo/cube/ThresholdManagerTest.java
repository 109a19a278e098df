/*
 * Checks ThresholdManager's JSON list stored under TEMP_THRESHOLD_MANAGER. A save replaces the
 * entry whose device id matches ignoring case and keeps the other entries. Loading drops entries
 * that lack fields and defaults a missing battery timestamp to 0. Unparsable text loads as null,
 * and the next save replaces it with a fresh list.
 */
package com.cyroza.cubemeteo.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyroza.cubemeteo.utils.AppSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThresholdManagerTest {
    ThresholdManager manager = new ThresholdManager();

    @Before
    public void setUp() {
        AppSettings.getInstance().load(RuntimeEnvironment.getApplication());
    }

    @Test
    public void saveUpdatesTheDeviceAndKeepsTheOthers() {
        manager.saveThreshold("AAAA1", 5, 30, 100, 0);
        manager.saveThreshold("BBBB2", -999, 25, 0, 0);
        // The lower-case id updates the AAAA1 entry instead of adding a third one, so every field
        // of AAAA1 takes the new values.
        manager.saveThreshold("aaaa1", 8, 28, 200, 300);
        assertEquals(2, manager.loadThresholds().size());
        Threshold t = manager.getThreshold("AAAA1");
        assertEquals(8, t.getTempMini(), 0);
        assertEquals(28, t.getTempMaxi(), 0);
        assertEquals(200, t.getNextAlertTs());
        assertEquals(300, t.getNextBatteryAlertTs());
        assertEquals(25, manager.getThreshold("BBBB2").getTempMaxi(), 0);
        assertNull(manager.getThreshold("CCCC3"));
    }

    @Test
    public void loadSkipsIncompleteEntriesAndDefaultsTheBatteryAlert() {
        AppSettings.getInstance().setString("TEMP_THRESHOLD_MANAGER",
                "[{\"DEVICE_ID\":\"AAAA1\",\"TEMP_MINI\":1,\"TEMP_MAXI\":2,\"NEXT_ALERT_TS\":3},{\"DEVICE_ID\":\"BBBB2\"}]");
        assertEquals(1, manager.loadThresholds().size());
        assertEquals(0, manager.getThreshold("AAAA1").getNextBatteryAlertTs());
    }

    @Test
    public void unparsableStoredTextLoadsNullAndIsReplacedOnSave() {
        AppSettings.getInstance().setString("TEMP_THRESHOLD_MANAGER", "not json");
        // Text that is not JSON makes both the load and the lookup return null instead of
        // throwing.
        assertNull(manager.loadThresholds());
        assertNull(manager.getThreshold("AAAA1"));
        manager.saveThreshold("AAAA1", 5, 30, 0, 0);
        assertEquals(1, manager.loadThresholds().size());
        assertEquals(30, manager.getThreshold("AAAA1").getTempMaxi(), 0);
    }
}
