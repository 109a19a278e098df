/*
 * Unit checks on Cube: text formatting of temperature, pressure and elevation; the trailing-star
 * encoding of hidden cubes; the placeholder's offline and icon behaviour; and
 * CubeHistory.hasNoData. No server or settings are involved.
 */
package com.cyroza.cubemeteo.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyroza.cubemeteo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CubeTest {
    @Test
    public void formatsTemperaturePressureAndElevation() {
        Cube cube = new Cube("AAAA1", "Salon");
        // Temperatures round to one decimal; the true flag drops the " °C" unit, and -999 returns
        // the fallback text given.
        assertEquals("21.4 °C", cube.formatTemperature(21.36, false, "aucune"));
        assertEquals("21.4", cube.formatTemperature(21.36, true, "aucune"));
        assertEquals("aucune", cube.formatTemperature(-999, false, "aucune"));
        cube.setTemperature(-999);
        assertEquals("--- °C", cube.formatTemperatureText());
        cube.setPressure(1013.27);
        assertEquals("1013.3 hPa", cube.formatPressure(false));
        // A pressure of 100 shows as dashes with the unit and as an empty string without it.
        cube.setPressure(100);
        assertEquals("--- hPa", cube.formatPressure(false));
        assertEquals("", cube.formatPressure(true));
        cube.setElevation(152.7);
        assertEquals("153 m", cube.formatElevation(false));
        assertEquals("153", cube.formatElevation(true));
        // A negative elevation such as -1000 is shown as "0 m".
        cube.setElevation(-1000);
        assertEquals("0 m", cube.formatElevation(false));
    }

    @Test
    public void starMarksAHiddenCubeAndRoundTrips() {
        // The trailing star is stripped from the id and makes the cube hidden; getEncodedId adds
        // it back, so encoding and decoding round-trip unchanged.
        Cube hidden = new Cube("BBBB2*", "");
        assertEquals("BBBB2", hidden.getDeviceId());
        assertFalse(hidden.isVisible());
        assertEquals("BBBB2*", hidden.getEncodedId());
        assertEquals("BBBB2*", new Cube(hidden.getEncodedId(), "").getEncodedId());
        assertEquals("AAAA1", new Cube("AAAA1", "").getEncodedId());
    }

    @Test
    public void placeholderIsNeverOfflineAndShowsThePlus() {
        Cube placeholder = new Cube("", "");
        // setOffline has no effect on an empty-id cube, and the placeholder shows the add icon.
        placeholder.setOffline(true);
        assertFalse(placeholder.isOffline());
        assertEquals(R.drawable.add_cube_plus, placeholder.getStatusIcon());
        Cube cube = new Cube("AAAA1", "");
        cube.setOffline(true);
        assertTrue(cube.isOffline());
        // An offline real cube still returns the connected icon.
        assertEquals(R.drawable.cube_connected, cube.getStatusIcon());
    }

    @Test
    public void historyHasNoDataOnlyWithoutAValueAboveMinus999() {
        // hasNoData holds for empty lists and for lists holding only -999; a single pressure above
        // -999 is enough to count as data.
        CubeHistory history = new CubeHistory("AAAA1", null);
        assertTrue(history.hasNoData());
        history.temperatures.add(-999.0);
        history.pressures.add(-999.0);
        assertTrue(history.hasNoData());
        history.pressures.add(1012.0);
        assertFalse(history.hasNoData());
    }
}
