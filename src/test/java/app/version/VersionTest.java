/*
 * Checks that Version packs its three parts one byte each into hashCode, compares part by part
 * from the first, and accepts only 0 to 255 per part.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    @Test
    public void packsComparesAndPrints() {
        Version v = new Version(1, 3, 11);
        // 1 × 65536 + 3 × 256 + 11 = 66315, while 1.11.3 packs to 68355, so the two differ.
        assertEquals(66315, v.hashCode());
        assertEquals("1.3.11", v.toString());
        assertEquals(new Version(1, 3, 11), v);
        assertNotEquals(new Version(1, 11, 3), v);
        assertTrue(v.compareTo(new Version(1, 4, 0)) < 0);
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
    }

    @Test
    public void rejectsComponentsOutOfRange() {
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, 0, -1));
    }
}
