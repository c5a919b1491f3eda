package app.location;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A stored fix is "latitude:longitude"; anything else is no fix. */
public class LocationFixTest {

    @Test
    public void readsTheStoredFix() {
        LocationFix fix = new LocationFix(" 48.1371:11.5754 ", null);
        assertFalse(fix.isMissing());
        assertEquals(48.1371, fix.getLatitude(), 1e-9);
        assertEquals(11.5754, fix.getLongitude(), 1e-9);
        assertEquals("48.1371:11.5754", fix.toString());
    }

    @Test
    public void blankOrBrokenTextIsNoFix() {
        assertTrue(new LocationFix(null, null).isMissing());
        assertTrue(new LocationFix("", null).isMissing());
        assertTrue(new LocationFix("48.1;11.5", null).isMissing());
        assertTrue(new LocationFix("north:east", null).isMissing());
        assertEquals("", new LocationFix("north:east", null).toString());
    }
}
