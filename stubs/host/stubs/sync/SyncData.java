// Stand-in data for the sync server (SyncServer): the forms (synevels with their questions and
// answers) and masterdata pools it serves, read from a plain text file, and their records in the
// sync answer that the app's DownloadProcessor reads. The file holds one entry a line; '#' starts
// a comment line; fields are separated by '|' and trimmed, an empty field is null:
//   synevel UID | TITLE [| CATEGORY]         a form, in the main menu's CATEGORY (none: at the
//                                             top; A/B/C: category C in B in A; a set line's
//                                             hintN gives level N's hint, the sub text its entry
//                                             shows, categoryHotkey the last level's key); the
//                                             questions below belong to it
//   question NUMBER | TYPE | TITLE | TEXT [| back]   TYPE is the screen type (2 choice list, 3
//                                             text, ...); "back": the user may go back from it
//   answer ID | NEXT | TEXT [| VALUE]         of the question above; NEXT < 0 ends the form;
//                                             VALUE (the answer's client key) defaults to ID
//   item KEY | VALUE                          an item of the answer above: an option of a choice
//                                             field (KEY is sent, VALUE shown); of an input-box
//                                             group, a box (KEY: its width in characters)
//   validation TYPE | TEXT [| back]          of the question above: a message shown when it is
//                                             left (TYPE 0 warning, 1 error; no condition: always);
//                                             "back": going back skips it
//   pool ID | GROUP                           a masterdata pool; the records below belong to it
//   record KEY | FILTER1 | FILTER2 | FILTER3 | DESCRIPTION | NAME=VALUE; NAME=VALUE ...
//   data PATH=VALUE; PATH=VALUE ...           of the record above: its data is these nested
//                                             tables instead (PATH: keys joined by '.'; a VALUE
//                                             like 6L is a Long, like 2.5 a Double, else text)
//   documents ID                              a document pool; the documents below belong to it
//   document NAME | FILE                      a document, FILE's bytes under NAME with FILE's
//                                             extension (a path from the working directory)
//   set NAME=VALUE; NAME=VALUE ...            header fields of the answer (or, before its first
//                                             answer, the question; right after a synevel line,
//                                             the form: Form's) above, by the names in
//                                             header()'s comments; unset fields are 0/false/null (defaultShift -1);
//                                             an answer's data=FILE: its part (an image, ...)
// A record's data (without data lines) is the map {"keyValuePairs": {NAME: VALUE, ...}}, as the
// app's settings lookups read it. The server holds none of the users' keys, so everything goes
// out under cipher version 0, which the app reads as plain (SessionContext.decodeWithKey gives
// NullCipherMode).
package stubs.sync;

import app.io.BlobUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

public class SyncData {

    /** A form; "set" lines right after its synevel line give hotkey, categoryHotkey, flags (1: timed),
     *  due (seconds after the sync: the time it starts by itself), priority (1, 2: the main menu's
     *  header and footer quick launch lists) and caption (its description). */
    public static class Form extends Options {
        public int uid;
        public String title;
        public String category;
        public final List<Item> questions = new ArrayList<Item>();
    }

    /** A question's or answer's header fields given by "set" lines. */
    public static class Options {
        public final Hashtable<String, String> set = new Hashtable<String, String>();

        int i(String name) {
            return set.containsKey(name) ? Integer.parseInt(set.get(name)) : 0;
        }

        boolean z(String name) {
            return Boolean.parseBoolean(set.get(name));
        }

        Byte nb(String name) {
            return set.containsKey(name) ? Byte.valueOf(set.get(name)) : null;
        }

        Integer ni(String name) {
            return set.containsKey(name) ? Integer.valueOf(set.get(name)) : null;
        }

        Float nf(String name) {
            return set.containsKey(name) ? Float.valueOf(set.get(name)) : null;
        }

        String s(String name) {
            return set.get(name);
        }

        byte[] t(String name) {
            return set.containsKey(name) ? text(set.get(name)) : null;
        }
    }

    public static class Item extends Options {
        public int number;
        public int type;
        public String title;
        public String text;
        public boolean back;
        public final List<Choice> answers = new ArrayList<Choice>();
        public final List<String[]> validations = new ArrayList<String[]>();
    }

    public static class Choice extends Options {
        public int id;
        public int next;
        public String text;
        public String value;
        public final List<String[]> items = new ArrayList<String[]>();
    }

    public static class Pool {
        public long id;
        public String group;
        public final List<Record> records = new ArrayList<Record>();
    }

    public static class Record {
        public String key;
        public String filter1;
        public String filter2;
        public String filter3;
        public String description;
        public final Hashtable<String, String> pairs = new Hashtable<String, String>();
        public final Hashtable<String, Object> data = new Hashtable<String, Object>();
    }

    public static class Documents {
        public long id;
        public final List<String[]> documents = new ArrayList<String[]>(); // NAME, FILE
    }

    public final List<Form> forms = new ArrayList<Form>();
    public final List<Pool> pools = new ArrayList<Pool>();
    public final List<Documents> documents = new ArrayList<Documents>();
    /** The version of the forms and pools: the file's modification time. */
    public final long time;

    public SyncData(File file) throws IOException {
        time = file.lastModified();
        Form form = null;
        Item item = null;
        Pool pool = null;
        Documents docs = null;
        Options last = null;
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            int space = line.indexOf(' ');
            String word = space < 0 ? line : line.substring(0, space);
            String[] f = (space < 0 ? "" : line.substring(space + 1)).split("\\|", -1);
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim().isEmpty() ? null : f[i].trim();
            try {
                if ("synevel".equals(word)) {
                    form = new Form();
                    form.uid = Integer.parseInt(f[0]);
                    form.title = field(f, 1);
                    form.category = field(f, 2);
                    forms.add(form);
                    item = null;
                    last = form;
                } else if ("question".equals(word)) {
                    item = new Item();
                    item.number = Integer.parseInt(f[0]);
                    item.type = Integer.parseInt(f[1]);
                    item.title = field(f, 2);
                    item.text = field(f, 3);
                    item.back = "back".equals(field(f, 4));
                    form.questions.add(item);
                    last = item;
                } else if ("answer".equals(word)) {
                    Choice c = new Choice();
                    c.id = Integer.parseInt(f[0]);
                    c.next = Integer.parseInt(f[1]);
                    c.text = field(f, 2);
                    c.value = f.length > 3 && f[3] != null ? f[3] : f[0];
                    item.answers.add(c);
                    last = c;
                } else if ("item".equals(word)) {
                    ((Choice) last).items.add(new String[] {f[0], field(f, 1)});
                } else if ("validation".equals(word)) {
                    item.validations.add(f);
                } else if ("pool".equals(word)) {
                    pool = new Pool();
                    pool.id = Long.parseLong(f[0]);
                    pool.group = field(f, 1);
                    pools.add(pool);
                } else if ("record".equals(word)) {
                    Record r = new Record();
                    r.key = f[0];
                    r.filter1 = field(f, 1);
                    r.filter2 = field(f, 2);
                    r.filter3 = field(f, 3);
                    r.description = field(f, 4);
                    if (field(f, 5) != null) {
                        for (String pair : f[5].split(";")) {
                            int eq = pair.indexOf('=');
                            if (eq > 0)
                                r.pairs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                    pool.records.add(r);
                } else if ("data".equals(word)) {
                    for (String pair : line.substring(space + 1).split(";")) {
                        int eq = pair.indexOf('=');
                        String[] path = pair.substring(0, eq).trim().split("\\.");
                        Hashtable<String, Object> table = pool.records.get(pool.records.size() - 1).data;
                        for (int i = 0; i < path.length - 1; i++) {
                            if (!table.containsKey(path[i]))
                                table.put(path[i], new Hashtable<String, Object>());
                            table = (Hashtable<String, Object>) table.get(path[i]);
                        }
                        String value = pair.substring(eq + 1).trim();
                        table.put(path[path.length - 1], value.matches("-?\\d+L") ? (Object) Long.valueOf(value.substring(0, value.length() - 1))
                                : value.matches("-?\\d+\\.\\d+") ? (Object) Double.valueOf(value) : value);
                    }
                } else if ("documents".equals(word)) {
                    docs = new Documents();
                    docs.id = Long.parseLong(f[0]);
                    documents.add(docs);
                } else if ("document".equals(word)) {
                    docs.documents.add(new String[] {f[0], f[1]});
                } else if ("set".equals(word)) {
                    for (String pair : line.substring(space + 1).split(";")) {
                        int eq = pair.indexOf('=');
                        last.set.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                } else
                    throw new IllegalArgumentException("unknown entry " + word);
            } catch (RuntimeException e) {
                throw new IOException(file + " line " + n + ": " + e, e);
            }
        }
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : null;
    }

    public Form form(int uid) {
        for (Form form : forms)
            if (form.uid == uid)
                return form;
        return null;
    }

    /** zlib, as the app's DeflateCodec decodes the stored definitions, headers and data. */
    static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(bytes);
        out.write(data);
        out.close();
        return bytes.toByteArray();
    }

    /** Bytes of a text under cipher version 0: its UTF-8 bytes. */
    static byte[] text(String s) {
        return BlobUtils.encodeString(s);
    }

    /**
     * 0x53: uid, ack time, run count, flag, filter value, the definition (app.dns.reply.Synevel's
     * deserialize order), the question frames (app.dns.reply.Question(DataInput)), 0x53.
     */
    public void writeSynevel(Form form, DataOutput out) throws IOException {
        out.writeByte(0x53);
        BlobUtils.writeInt(form.uid, out);
        BlobUtils.writeLong(time, out);
        BlobUtils.writeInt(0, out);
        out.writeByte(0);
        BlobUtils.writeBytes(null, out);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        BlobUtils.writeInt(1, d);                      // version
        d.writeBoolean(true);                          // active
        // revision: the question a new run starts at, the form's first
        BlobUtils.writeInt(form.questions.isEmpty() ? 0 : form.questions.get(0).number, d);
        d.writeByte(0);                                // status
        BlobUtils.writeBytes(BlobUtils.EMPTY_BYTES, d); // trailer
        BlobUtils.writeInt(0, d);                      // no named entries
        d.writeByte(0);                                // cipher version 0: plain
        BlobUtils.writeBytes(BlobUtils.longToBytes(form.uid), d); // key
        BlobUtils.writeBytes(BlobUtils.EMPTY_BYTES, d); // check value
        d.writeByte(0);                                // kind
        d.writeByte(form.i("flags"));                  // flags
        BlobUtils.writeInt(form.uid, d);               // id
        BlobUtils.writeString(form.title, d);          // label
        BlobUtils.writeBytes(text(form.title), d);     // title
        BlobUtils.writeString(null, d);                // extName
        d.writeByte(0);                                // weight
        d.writeByte(0);                                // depth
        d.writeBoolean(false);                         // archived
        d.writeBoolean(false);                         // pinned
        d.writeByte(0);                                // width
        d.writeByte(0);                                // height
        d.writeBoolean(false);                         // visible
        d.writeByte(0);                                // opacity
        d.writeBoolean(false);                         // concealed
        d.writeByte(0);                                // zOrder
        d.writeBoolean(false);                         // shared
        d.writeBoolean(true);                          // enabled
        d.writeBoolean(false);                         // hidden
        d.writeByte(form.i("priority"));               // priority
        d.writeBoolean(false);                         // autoStart
        BlobUtils.writeString(form.s("caption"), d);   // caption
        String[] path = form.category == null ? new String[0] : form.category.split("/");
        d.writeByte(path.length);                      // category path, each level's values:
        for (int level = 0; level < path.length; level++) {
            BlobUtils.writeString(path[level].trim(), d); // category
            BlobUtils.writeString(path[level].trim(), d); // formalName
            BlobUtils.writeString(form.s("hint" + (level + 1)), d); // hint
            d.writeByte(0);                            // kind
            d.writeByte(0);                            // visibility: shown
            d.writeByte(level == path.length - 1 ? form.i("categoryHotkey") : 0); // hotkey
            BlobUtils.writeString(null, d);            // icon
            BlobUtils.writeString(null, d);            // voiceCommand
            d.writeBoolean(false);                     // nameAsVoice
        }
        BlobUtils.writeString(form.s("hotkey"), d);    // hotkey
        BlobUtils.writeBytes(null, d);                 // proof
        d.writeByte(form.set.containsKey("due") ? 1 : 0); // timestamps (with labels)
        if (form.set.containsKey("due")) {
            BlobUtils.writeLong(System.currentTimeMillis() + 1000L * form.i("due"), d);
            BlobUtils.writeString("due", d);
        }
        BlobUtils.writeBytes(deflate(bytes.toByteArray()), out);
        BlobUtils.writeInt(form.questions.size(), out);
        for (Item item : form.questions) {
            BlobUtils.writeInt(item.number, out);
            BlobUtils.writeInt(item.answers.size(), out);
            BlobUtils.writeBytes(deflate(header(item)), out);
            for (Choice c : item.answers)                // each answer's part: its image or data
                BlobUtils.writeBytes(c.s("data") == null ? BlobUtils.EMPTY_BYTES : Files.readAllBytes(new File(c.s("data")).toPath()), out);
        }
        out.writeByte(0x53);
    }

    /** A question's header in the order Question.load reads it, with its answers (Answer(DataInput...)). */
    static byte[] header(Item item) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(item.type);                        // kind
        d.writeByte(item.set.containsKey("defaultShift") ? item.i("defaultShift") : -1); // defaultShift: none, no page of its own
        d.writeByte(item.i("partType"));               // partType
        BlobUtils.writeLong(0, d);                     // usedMask
        BlobUtils.writeBytes(BlobUtils.longToBytes(item.number), d); // salt
        BlobUtils.writeBytes(text(item.title), d);
        BlobUtils.writeBytes(text(item.text), d);
        d.writeByte(item.i("icon"));                   // icon
        BlobUtils.writeInt(item.i("weight"), d);       // weight
        d.writeByte(item.i("displayFlags"));           // displayFlags
        d.writeByte(item.i("layoutA"));                // layoutA
        d.writeByte(item.i("layoutB"));                // layoutB
        BlobUtils.writeBytes(item.t("hint"), d);       // hint
        d.writeByte((item.back ? 1 : 0) | item.i("behaviorFlags")); // behaviorFlags: bit 0, back allowed; bit 1, watched
        BlobUtils.writeInt(item.i("imageId"), d);      // imageId
        d.writeByte(item.i("imageType"));              // imageType
        for (int i = 0; i < 8; i++)                    // entries ... scoreData
            BlobUtils.writeBytes(null, d);
        d.writeBoolean(item.z("scaled"));              // scaled
        d.writeByte(item.i("stateCode"));              // stateCode
        d.writeByte(item.i("selectMode"));             // selectMode
        BlobUtils.writeInt(item.i("restrictions"), d); // restrictions
        BlobUtils.writeInt(item.validations.isEmpty() ? item.i("validations") : item.validations.size(), d); // validations
        d.writeByte(item.i("extraI"));                 // extraI
        d.writeByte(item.i("extraJ"));                 // extraJ
        for (int i = 0; i < 6; i++)                    // optByte1-6
            BlobUtils.writeNullableByte(null, d);
        BlobUtils.writeNullableInt(item.ni("optInt1"), d); // optInt1
        BlobUtils.writeNullableInt(item.ni("optInt2"), d); // optInt2
        BlobUtils.writeString(item.s("optString1"), d); // optString1
        BlobUtils.writeNullableByte(item.nb("optByte7"), d); // optByte7
        BlobUtils.writeNullableByte(item.nb("optByte8"), d); // optByte8
        BlobUtils.writeNullableInt(item.ni("optInt3"), d); // optInt3
        BlobUtils.writeString(item.s("optString2"), d); // optString2
        BlobUtils.writeNullableByte(item.nb("optByte9"), d); // optByte9
        BlobUtils.writeNullableByte(item.nb("optByte10"), d); // optByte10
        BlobUtils.writeNullableInt(item.ni("optInt4"), d); // optInt4
        BlobUtils.writeNullableInt(item.ni("optInt5"), d); // optInt5
        d.writeByte(item.i("extraFlags"));             // extraFlags
        d.writeBoolean(item.z("hasFlagA"));            // hasFlagA
        BlobUtils.writeNullableByte(item.nb("optByte12"), d); // optByte12
        for (int i = 0; i < 5; i++) {                  // optBytes1-5: all four the same (none)
            d.writeBoolean(true);
            BlobUtils.writeNullableByte(null, d);
        }
        d.writeByte(0);                                // not shuffled
        short position = 0;
        for (Choice c : item.answers) {
            BlobUtils.writeInt(c.id, d);
            BlobUtils.writeInt(++position, d);
            BlobUtils.writeString(c.s("hotkey"), d);   // hotkey
            BlobUtils.writeBytes(text(c.value), d);    // clientKey
            BlobUtils.writeInt(c.next, d);
            BlobUtils.writeBytes(text(c.text), d);
            d.writeByte(c.i("attributeType"));         // attributeType
            BlobUtils.writeBytes(c.t("predefinedValue"), d); // predefinedValue
            d.writeByte(c.i("sortOrder"));             // sortOrder
            BlobUtils.writeInt(c.items.size(), d);     // items, after voiceCommand
            d.writeByte(c.i("flags1"));                // flags2 bit 1: preselected; flags3 bit 1: required
            d.writeByte(c.i("flags2"));
            d.writeByte(c.i("flags3"));
            for (int i = 0; i < 16; i++)               // columnSizeType ... dateFormat
                BlobUtils.writeNullableByte(null, d);
            d.writeBoolean(true);                      // margins: one for all (none)
            BlobUtils.writeNullableByte(null, d);
            d.writeBoolean(true);                      // paddings: one for all (none)
            BlobUtils.writeNullableByte(null, d);
            BlobUtils.writeNullableByte(null, d);      // label vertical alignment
            BlobUtils.writeNullableByte(null, d);      // value vertical alignment
            d.writeByte(0);                            // groupId, colPriority
            d.writeByte(0);
            d.writeByte(c.i("colIndex"));              // colIndex: the column's place in a table
            d.writeByte(0);                            // colWidth
            for (int i = 0; i < 3; i++)                // itemCount, leftOffset, rightOffset
                BlobUtils.writeNullableByte(null, d);
            BlobUtils.writeInt(c.i("columnMinWidth"), d); // columnMinWidth
            BlobUtils.writeInt(c.i("columnMaxWidth"), d); // columnMaxWidth
            for (String name : new String[] {"subText", "valueHint", "valueInfo"}) // subText: the description
                BlobUtils.writeBytes(c.t(name), d);
            d.writeBoolean(c.z("hasDetails"));         // hasDetails: the row form shows the column
            if (c.z("hasDetails")) {                   // detailType, its mask, first, second
                d.writeByte(c.i("detailType"));
                d.writeByte(c.i("detailMask"));
                d.writeByte(c.i("detailFirst"));
                d.writeByte(c.i("detailSecond"));
            }
            for (int i = 0; i < 8; i++)                // labelWidth ... marginX
                BlobUtils.writeNullableInt(null, d);
            BlobUtils.writeNullableByte(c.nb("radioButtonGroupId"), d); // radioButtonGroupId
            BlobUtils.writeNullableByte(c.nb("radioButtonIndex"), d); // radioButtonIndex
            BlobUtils.writeNullableFloat(c.nf("axisMin"), d); // axisMin
            BlobUtils.writeNullableFloat(c.nf("axisMax"), d); // axisMax
            BlobUtils.writeString(c.s("axisTitle"), d); // axisTitle
            BlobUtils.writeNullableFloat(c.nf("axisStep"), d); // axisStep
            for (String name : new String[] {"chartType", "chartTitle", "chartLegend"})
                BlobUtils.writeNullableByte(c.nb(name), d);
            BlobUtils.writeNullableInt(c.ni("sectionId"), d); // sectionId
            for (String name : new String[] {"chartId", "dataColumnId", "axisId", "xAxisId", "yAxisId", "axisDataType"})
                BlobUtils.writeNullableByte(c.nb(name), d);
            BlobUtils.writeNullableFloat(c.nf("axisTickCount"), d); // axisTickCount
            BlobUtils.writeString(c.s("voiceCommand"), d); // voiceCommand
            for (String[] it : c.items) {              // AnswerItem(DataInput, ...): key, value, voice command, flag
                BlobUtils.writeBytes(text(it[0]), d);
                BlobUtils.writeBytes(text(it[1]), d);
                BlobUtils.writeString(null, d);
                d.writeBoolean(false);
            }
        }
        short count = 0;
        for (String[] v : item.validations) {          // Validation(DataInput, ...), after the answers
            BlobUtils.writeInt(++count, d);
            BlobUtils.writeBytes(null, d);             // condition: none, always holds
            BlobUtils.writeBytes(null, d);             // auxData
            BlobUtils.writeBytes(text(field(v, 1)), d);
            d.writeByte(Integer.parseInt(v[0]));       // type
            d.writeBoolean("back".equals(field(v, 2))); // allowBack
        }
        d.flush();
        return bytes.toByteArray();
    }

    /**
     * 0x4D: pool id, group, timestamp, then MasterdataReader's commands: 0x40 reset, one 0x3C
     * insert per record (key, cipher version 0, IV, check value, MasterdataRecord.readFields'
     * fields), 0x3B; then 0x4D.
     */
    public void writePool(Pool pool, DataOutput out) throws IOException {
        out.writeByte(0x4D);
        BlobUtils.writeLong(pool.id, out);
        BlobUtils.writeString(pool.group, out);
        BlobUtils.writeLong(time, out);
        out.writeByte(0x40);
        out.writeByte(0x40);
        for (Record r : pool.records) {
            out.writeByte(0x3C);
            BlobUtils.writeString(r.key, out);
            out.writeByte(0);                          // cipher version 0: plain
            BlobUtils.writeBytes(BlobUtils.longToBytes(pool.id), out); // IV
            BlobUtils.writeBytes(BlobUtils.EMPTY_BYTES, out);           // check value
            BlobUtils.writeString(pool.group, out);
            BlobUtils.writeBytes(text(r.filter1), out);
            BlobUtils.writeBytes(text(r.filter2), out);
            BlobUtils.writeBytes(text(r.filter3), out);
            BlobUtils.writeNullableLong(null, out);   // filter4-6
            BlobUtils.writeNullableLong(null, out);
            BlobUtils.writeNullableLong(null, out);
            BlobUtils.writeBytes(text(r.description), out);
            Hashtable<String, Object> value = new Hashtable<String, Object>(r.data);
            if (r.data.isEmpty())
                value.put("keyValuePairs", r.pairs);
            BlobUtils.writeBytes(deflate(BlobUtils.toBytes(value)), out);
            out.writeByte(0x3C);
        }
        out.writeByte(0x3B);
        out.writeByte(0x4D);
    }

    /**
     * 0x44: pool id, the documents (name, extension, content), 0x44 (DownloadProcessor.readDocuments);
     * then 0x49, the pool's entry in the document index: pool id, total size, the data's time.
     */
    public void writeDocuments(Documents docs, DataOutput out) throws IOException {
        out.writeByte(0x44);
        BlobUtils.writeLong(docs.id, out);
        BlobUtils.writeInt(docs.documents.size(), out);
        long size = 0;
        for (String[] doc : docs.documents) {
            String name = new File(doc[1]).getName();
            byte[] content = Files.readAllBytes(new File(doc[1]).toPath());
            BlobUtils.writeString(doc[0], out);
            BlobUtils.writeString(name.substring(name.lastIndexOf('.') + 1), out);
            BlobUtils.writeBytes(content, out);
            size += content.length;
        }
        out.writeByte(0x44);
        out.writeByte(0x49);
        BlobUtils.writeLong(docs.id, out);
        BlobUtils.writeLong(size, out);
        BlobUtils.writeLong(time, out);
        out.writeByte(0x49);
    }
}
