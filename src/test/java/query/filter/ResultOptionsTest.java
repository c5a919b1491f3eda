package query.filter;

import org.junit.Test;

import java.util.Hashtable;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The rules of scripts' masterdata queries: bound values follow the placeholders; paging needs a limit. */
public class ResultOptionsTest {

    @Test
    public void conditionsBindTheirValuesInPlaceholderOrder() {
        Hashtable in = new Hashtable();
        in.put("a", "7");
        Hashtable and = new Hashtable();
        and.put("0", condition("filter1", "like", "Ber%"));
        and.put("1", condition("filter5", "in", in));
        Hashtable table = new Hashtable();
        table.put("and", and);
        Condition c = new ConditionList(table).conditions[0];
        assertEquals(" ( filter1 like  ?  ESCAPE '\\' and filter5 in  ( ? ) ) ", c.toSql(false));
        Vector values = new Vector();
        c.collectValues(values);
        assertEquals("[Ber%, 7]", values.toString());
    }

    @Test
    public void aComparisonOnATextColumnBindsItsValue() {
        Condition c = new ConditionList(condition("filter1", ">", "Berlin")).conditions[0];
        assertEquals("filter1 >  ? ", c.toSql(false));
        Vector values = new Vector();
        c.collectValues(values);
        assertEquals("[Berlin]", values.toString());
    }

    @Test
    public void aNegationJoinsItsConditionsWithAnd() {
        Hashtable not = new Hashtable();
        not.put("0", condition("filter1", "=", "Berlin"));
        not.put("1", condition("filter5", "=", "7"));
        Hashtable table = new Hashtable();
        table.put("not", not);
        assertEquals(" not ( filter1 =  ?  and filter5 =  ?  ) ", new ConditionList(table).conditions[0].toSql(false));
    }

    @Test
    public void offsetNeedsALimit() {
        Hashtable options = new Hashtable();
        options.put("offset", 5L);
        try {
            new ResultOptions(options);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Cannot use offset without limit.", e.getMessage());
        }
    }

    static Hashtable condition(String column, String op, Object value) {
        Hashtable c = new Hashtable();
        c.put("col", column);
        c.put("op", op);
        c.put("val", value);
        return c;
    }
}
