package app.uom.check;

import org.junit.Test;

import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Unit conversion of pricing: over the material's base unit, rounded to 3 places. */
public class HashtableUtilsTest {

    @Test
    public void convertsOverTheBaseUnitAndRejectsUnmaintainedUnits() throws Exception {
        Hashtable units = ConditionEngineTest.t("EA", ConditionEngineTest.t("UMREZ", 1.0, "UMREN", 1.0),
                "CS", ConditionEngineTest.t("UMREZ", 12.0, "UMREN", 1.0), "PK", ConditionEngineTest.t("UMREZ", 3.0, "UMREN", 1.0));
        assertEquals(2.0, HashtableUtils.convertUnit(24.0, "EA", "CS", "M1", units), 0);
        assertEquals(4.0, HashtableUtils.convertUnit(1.0, "CS", "PK", "M1", units), 0);
        assertEquals(0.083, HashtableUtils.convertUnit(1.0, "EA", "CS", "M1", units), 0);
        try {
            HashtableUtils.convertUnit(1.0, "EA", "KG", "M1", units);
            fail();
        } catch (UomConversionException e) {
            assertEquals("Target UoM KG not maintained for material M1", e.getMessage());
        }
    }
}
