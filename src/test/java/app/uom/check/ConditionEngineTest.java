package app.uom.check;

import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

import app.connect.ServiceRegistry;
import app.crypto.mode.NullCipherMode;
import app.data.sqlite.MasterdataDao;
import app.data.sqlite.StorageDatabase;
import app.dns.reply.MasterdataRecord;
import app.dns.reply.records.ExtendedRecord;
import app.io.BlobUtils;
import app.util.Serializer;
import app.variables.MelDataAccess;
import app.variables.VariableStore;

import static org.junit.Assert.assertEquals;

/** The pricing calls of scripts over the script variables and the condition records in a launched session's masterdata. */
@RunWith(RobolectricTestRunner.class)
public class ConditionEngineTest {

    static Hashtable t(Object... pairs) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.put(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    /** A material sold by the piece (EA) and priced by the case of 12 (CS), on the pricing date. */
    static Hashtable item(String material, double pieces) {
        return t("MATNR", material, "MGAME", pieces, "VRKME", "EA", "PRSDT", "20261214",
                "MARM", t("EA", t("UMREZ", 1.0, "UMREN", 1.0), "CS", t("UMREZ", 12.0, "UMREN", 1.0)));
    }

    static Document2 document(Hashtable values) {
        return new Document2("order", values, t("10", item("M1", 24), "20", item("M2", 6)), new String[] {"10", "20"});
    }

    static void save(ServiceRegistry core, MasterdataDao dao, String key, Hashtable record) throws Exception {
        byte[] data = core.fileLogger.encode(BlobUtils.encodeObject(record, new NullCipherMode(), MasterdataRecord.lock, null));
        dao.saveMasterdata(new ExtendedRecord(4L, null, key, null, null, null, null, null, null, null, (byte) 0, null, null, data));
    }

    @Test
    public void procedureWithAccessSequenceScaleAndUnitsGivesThePrice() throws Exception {
        ServiceRegistry core = Start.session().layoutHandler;
        MasterdataDao dao = ((StorageDatabase) core.getEngine()).masterdataStore;
        // the price record of M1 (pool 4, key table A304 + material): 30 a case, 27 from 2 cases on
        Hashtable record = t("KNUMH", "K1", "KONP", t("1", t("KBETR", 30.0, "KMEIN", "CS", "KPEIN", 1.0, "KRECH", 12.0,
                "KZBZG", 12.0, "STFKZ", 10.0, "KONMS", "CS", "KONM", t("1", t("KSTBM", 0.0, "KBETR", 30.0), "2", t("KSTBM", 2.0, "KBETR", 27.0)))));
        record.put("VALIDITY", t("1", t("DATAB", "20260101", "DATBI", "20261231")));
        save(core, dao, "A304_M1", record);
        // the record of M2 was valid in 2025 only
        save(core, dao, "A304_M2", t("KNUMH", "K2", "KONP", t("1", t("KBETR", 5.0, "KRECH", 12.0)),
                "VALIDITY", t("1", t("DATAB", "20250101", "DATBI", "20251231"))));

        Serializer session = new Serializer(new MelDataAccess(new VariableStore(null, core.appConfig, core.fileLogger, (byte) 1), null),
                dao, core.fileLogger, new NullCipherMode());
        session.setValue("mpe_kalsm", t("10", t("KSCHL", "PR00")));
        session.setValue("mpe_kschl", t("PR00", t("KSCHL", "PR00", "KOZGF", "PR02", "KRECH", 12.0)));
        session.setValue("mpe_kozgf", t("PR02", t("10", t("KOTAB", "A304"))));
        session.setValue("mpe_kozgffield", t("PR02", t("10", t("1", t("ZIFNA", "MATNR", "QUSTR", "KOMP", "QUFNA", "MATNR")))));
        session.setValue("mpe_tabkeyinfo", t("A304", t("MATNR", t("LENG", 6L), "DATBI", t("LENG", 8L))));
        Hashtable keyLengths = t("PR00", 4L);

        ConditionEngine pricing = new RangeMapCheck(session, "V", "ZPR", "1", null, keyLengths, new Hashtable(), null);
        pricing.document = document(new Hashtable());
        pricing.messageLog = new MessageLog(10, null);
        pricing.resetWorkData();
        pricing.evaluateItems();
        pricing.calculateConditions();
        // 24 pieces are 2 cases: the scale gives 27 a case
        assertEquals(54.0, pricing.document.getFieldValue("10", "NETWR"));
        assertEquals(null, pricing.document.getFieldValue("20", "NETWR"));
        assertEquals("[Condition record K2 found but is not valid on 20261214.]", pricing.messageLog.messages.toString());

        ConditionEngine check = new StationPositionCheck(session, "V", "ZPR", "EXCL", null, keyLengths, new Hashtable(), null);
        check.document = document(t("KALAU", "EXCL"));
        check.messageLog = new MessageLog(10, null);
        check.resetWorkData();
        check.evaluateItems();
        assertEquals(Boolean.FALSE, check.document.getFieldValue("10", "PRSOK"));
        assertEquals(Boolean.TRUE, check.document.getFieldValue("20", "PRSOK"));
        assertEquals(Boolean.TRUE, HashtableUtils.readValue(session, "mpe_error"));
    }

    /** Pricing the same order again gives the same PREVA subtotal (step with KZWIW 8), not twice it. */
    @Test
    public void repricingKeepsThePrevaSubtotal() throws Exception {
        ServiceRegistry core = Start.session().layoutHandler;
        MasterdataDao dao = ((StorageDatabase) core.getEngine()).masterdataStore;
        save(core, dao, "A304_M1", t("KNUMH", "K1", "KONP", t("1", t("KBETR", 30.0, "KMEIN", "CS", "KPEIN", 1.0, "KRECH", 12.0)),
                "VALIDITY", t("1", t("DATAB", "20260101", "DATBI", "20261231"))));
        Serializer session = new Serializer(new MelDataAccess(new VariableStore(null, core.appConfig, core.fileLogger, (byte) 1), null),
                dao, core.fileLogger, new NullCipherMode());
        session.setValue("mpe_kalsm", t("10", t("KSCHL", "PR00", "KZWIW", 8.0)));
        session.setValue("mpe_kschl", t("PR00", t("KSCHL", "PR00", "KOZGF", "PR02", "KRECH", 12.0)));
        session.setValue("mpe_kozgf", t("PR02", t("10", t("KOTAB", "A304"))));
        session.setValue("mpe_kozgffield", t("PR02", t("10", t("1", t("ZIFNA", "MATNR", "QUSTR", "KOMP", "QUFNA", "MATNR")))));
        session.setValue("mpe_tabkeyinfo", t("A304", t("MATNR", t("LENG", 6L), "DATBI", t("LENG", 8L))));

        ConditionEngine pricing = new RangeMapCheck(session, "V", "ZPR", "1", null, t("PR00", 4L), new Hashtable(), null);
        pricing.document = document(new Hashtable());
        pricing.messageLog = new MessageLog(10, null);
        for (int run = 0; run < 2; run++) {
            pricing.resetWorkData();
            pricing.evaluateItems();
            pricing.calculateConditions();
        }
        // 24 pieces are 2 cases of 30
        assertEquals(60.0, pricing.document.getFieldValue("10", "NETWR"));
        assertEquals(60.0, pricing.document.getFieldValue("10", "PREVA"));
    }
}
