package app.data.sqlite;

import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

import app.dns.reply.records.ExtendedRecord;
import query.filter.ConditionList;
import query.filter.ResultOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Scripts' masterdata queries, on the masterdata store of a session started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MasterdataDaoTest {

    static Hashtable table(Object... pairs) {
        Hashtable t = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            t.put(pairs[i], pairs[i + 1]);
        }
        return t;
    }

    static Object query(MasterdataDao dao, String group, Hashtable conditions, Hashtable options) throws Exception {
        return dao.queryMasterdata(7L, group, new ConditionList(conditions), new ResultOptions(options));
    }

    @Test
    public void queryFiltersOrdersAndPagesStoredMasterdata() throws Exception {
        MasterdataDao dao = ((StorageDatabase) Start.session().layoutHandler.getEngine()).masterdataStore;
        String[][] sites = {{"S1", "Berlin", "12"}, {"S2", "Bonn", "30"}, {"S3", "Berlin", "45"}, {"S4", "Berlin", "3"}, {"S5", "berlin", "20"}};
        for (String[] site : sites) {
            dao.saveMasterdata(new ExtendedRecord(7L, "sites", site[0], site[1], null, null, Long.valueOf(site[2]), null, null,
                    "Site " + site[0], (byte) 0, null, null, ("data " + site[0]).getBytes("UTF-8")));
        }
        Hashtable berlinOver10 = table("and", table("0", table("col", "filter1", "op", "=", "val", "Berlin"),
                "1", table("col", "filter4", "op", ">", "val", 10L)));
        assertEquals(2L, query(dao, "sites", berlinOver10, table("result", "count")));

        Hashtable page = (Hashtable) query(dao, null, table("col", "filter4", "op", ">=", "val", 3L),
                table("result", "filter4", "order", table("0", table("filter4", "desc")), "limit", 2L, "offset", 1L));
        assertEquals(2, page.size());
        assertEquals(30L, ((Hashtable) page.get("S2")).get("filter4"));
        assertEquals(20L, ((Hashtable) page.get("S5")).get("filter4"));

        Hashtable any = (Hashtable) query(dao, "sites", table("col", "filter1", "op", 10, "val", "BERLIN"), table("result", "all"));
        assertEquals(4, any.size());
        assertEquals("data S5", new String(((ExtendedRecord) any.get("S5")).data, "UTF-8"));
        assertTrue(((Hashtable) query(dao, "other", table(), table("result", "description"))).isEmpty());
        try {
            query(dao, null, table("col", "filter4", "op", "like", "val", "1%"), table());
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("String operations are not allowed"));
        }
    }

    @Test
    public void aRecordSavedWithoutDataLoadsEmpty() throws Exception {
        MasterdataDao dao = ((StorageDatabase) Start.session().layoutHandler.getEngine()).masterdataStore;
        dao.saveMasterdata(new ExtendedRecord(7L, "sites", "S0", "Berlin", null, null, null, null, null,
                "Site S0", (byte) 0, null, null, null));
        assertEquals(0, dao.findRecord(7L, "S0").data.length);
    }
}
