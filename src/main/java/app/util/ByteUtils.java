package app.util;

import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.customization.CustomizationManager;
import app.error.input.KeyListener;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.list.sort.Comparison;
import app.list.sort.Orderable;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.storage.events.Listener;
import app.wire.survey.ClientAnswer;
import image.header.ImageInfo;
import image.header.StringUtils2;
import json.parse.JsonParseException;
import json.parse.JsonParser;
import json.parse.StringCursor;
import query.filter.ColumnCondition;
import query.filter.Condition;
import query.filter.LogicalCondition;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.ScreenAnswer;

import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers over bytes, numbers and colours.
 */
public class ByteUtils {

    /** The largest blob that one database row holds; longer data is split into rows of this size. */
    public static final int CHUNK_SIZE = 1 << 20;

    // ---- bytes

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    public static boolean hasContent(byte[] data) {
        return !isEmpty(data);
    }

    public static boolean equalBytes(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static boolean fitsSingleChunk(byte[] data) {
        return data == null || data.length <= CHUNK_SIZE;
    }

    /** Pieces of at most CHUNK_SIZE bytes; null or empty data gives one empty piece. */
    public static byte[][] splitIntoChunks(byte[] data) {
        if (data == null) {
            data = new byte[0];
        }
        int count = Math.max(1, (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE);
        byte[][] r = new byte[count][];
        for (int i = 0; i < count; i++) {
            int from = i * CHUNK_SIZE;
            int len = Math.min(CHUNK_SIZE, data.length - from);
            r[i] = new byte[len];
            System.arraycopy(data, from, r[i], 0, len);
        }
        return r;
    }

    /** Writes the value big-endian into eight bytes of target from offset on. */
    public static void putLong(long value, byte[] target, int offset) {
        for (int i = 7; i >= 0; i--) {
            target[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** Writes the value big-endian into four bytes of target from offset on. */
    public static void writeInt(int value, byte[] target, int offset) {
        for (int i = 3; i >= 0; i--) {
            target[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    // ---- keys: every derived key is a SHA-256 digest of its inputs, cut or repeated to the
    // length of the key it comes from, so that writer and reader derive the same bytes.

    private static byte[] digest(byte[] key, byte[] salt, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(key);
            md.update(salt);
            byte[] d = md.digest();
            byte[] r = new byte[length];
            for (int i = 0; i < length; i++) {
                r[i] = d[i % d.length];
            }
            return r;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** The key mixed with a salt: same length as the key. */
    public static byte[] mixBytes(byte[] key, byte[] salt) {
        if (key == null) {
            return null;
        }
        return digest(key, salt == null ? new byte[0] : salt, key.length);
    }

    public static byte[] deriveKey(byte[] key, byte[] salt) {
        return mixBytes(key, salt);
    }

    /** Sub-key number index of a key: same length as the key. */
    public static byte[] deriveSubKey(byte[] key, byte index) {
        return mixBytes(key, new byte[] {index});
    }

    public static byte[] deriveKey(byte[] key, byte index) {
        return deriveSubKey(key, index);
    }

    /** The key mixed with the salt, then with the mask's bytes. */
    public static byte[] mixWithSalt(byte[] key, byte[] salt, byte[] mask) {
        return mixBytes(mixBytes(key, salt), mask);
    }

    // ---- numbers and texts

    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    /** s as a number; def when s is null or no number. */
    public static int parseInt(String s, int def) {
        try {
            return s == null ? def : parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The digits of value read as hexadecimal, so 10 gives 16. */
    public static int convertInt(int value) {
        return Integer.parseInt(Integer.toString(value), 16);
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(StringUtils2.valueOrEmpty(value).trim());
    }

    public static byte toByte(Object value) {
        if (value instanceof Number) {
            return ((Number) value).byteValue();
        }
        return Byte.parseByte(StringUtils2.valueOrEmpty(value).trim());
    }

    public static String formatNumber(long value) {
        return Long.toString(value);
    }

    public static String toStringValue(Object value) {
        return StringUtils2.valueOrEmpty(value);
    }

    public static boolean hasText(String s) {
        return !StringUtils2.isBlank(s);
    }

    /** The text cut to maxLength characters. */
    public static String truncate(String s, int maxLength) {
        return (s == null || s.length() <= maxLength) ? s : s.substring(0, maxLength);
    }

    /** The text with line breaks and tabs as spaces, trimmed. */
    public static String normalizeText(String s) {
        if (s == null) {
            return "";
        }
        return s.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
    }

    /** The parts between separators, empty parts dropped. */
    public static String[] tokenize(String s, String separator) {
        Vector parts = new Vector();
        if (s != null) {
            String[] all = StringUtils2.split(s, separator);
            for (int i = 0; i < all.length; i++) {
                if (all[i].length() > 0) {
                    parts.addElement(all[i]);
                }
            }
        }
        return toStringArray(parts);
    }

    /** The first of languages that equals the code, ignoring case, or null. */
    public static String matchLanguage(String code, String[] languages) {
        if (code == null || languages == null) {
            return null;
        }
        for (int i = 0; i < languages.length; i++) {
            if (code.trim().equalsIgnoreCase(languages[i])) {
                return languages[i];
            }
        }
        return null;
    }

    public static boolean isWellFormedUrl(String url) {
        try {
            URI uri = new URI(url);
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Only web and mail links are opened. */
    public static boolean isSafeUri(String uri) {
        String s = uri.trim().toLowerCase();
        return (s.startsWith("http://") || s.startsWith("https://")) && isWellFormedUrl(uri.trim())
                || s.startsWith("mailto:");
    }

    // ---- colours, written "#RRGGBB" or "#AARRGGBB"

    public static boolean isValidColor(String s) {
        return s != null && s.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    public static int parseColor(String s) {
        if (!isValidColor(s)) {
            throw new IllegalArgumentException("Invalid color: " + s);
        }
        long v = Long.parseLong(s.substring(1), 16);
        return s.length() == 7 ? (int) (v | 0xFF000000L) : (int) v;
    }

    public static int toColorInt(int color) {
        return color;
    }

    /** An RGB value made opaque. */
    public static int adjustColor(int rgb) {
        return 0xFF000000 | rgb;
    }

    /** A linear colour made gamma-corrected (gamma 2.2), alpha kept. */
    public static int convertColor(int color) {
        int r = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            double c = ((color >> shift) & 0xFF) / 255.0;
            r |= ((int) Math.round(Math.pow(c, 1 / 2.2) * 255)) << shift;
        }
        return (color & 0xFF000000) | r;
    }

    public static String formatColor(int color) {
        String s = Long.toHexString(color & 0xFFFFFFFFL);
        return "#" + StringUtils2.padLeft(8, s);
    }

    // ---- arrays, vectors and tables

    public static Object[] toObjectArray(int[] values) {
        Object[] r = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = Integer.valueOf(values[i]);
        }
        return r;
    }

    public static int[] toIntArray(Vector values) {
        int[] r = new int[values.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = ((Number) values.elementAt(i)).intValue();
        }
        return r;
    }

    public static int[] toIntArray(Integer[] values) {
        int[] r = new int[values.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = values[i].intValue();
        }
        return r;
    }

    public static String[] toStringArray(Vector values) {
        String[] r = new String[values.size()];
        values.copyInto(r);
        return r;
    }

    public static boolean isNonEmpty(Object[] items) {
        return items != null && items.length > 0;
    }

    /** True when all elements are equal (nulls included). */
    public static boolean allSame(Object[] values) {
        for (int i = 1; i < values.length; i++) {
            Object a = values[0];
            Object b = values[i];
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /** A copy of the enumeration, so that its source may change while it is walked. */
    public static Enumeration snapshot(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        return v.elements();
    }

    /** The elements in ascending order. */
    public static Enumeration sortedElements(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        if (v.size() > 1) {
            sortRange(v, 0, v.size() - 1);
        }
        return v.elements();
    }

    public static void mergeInto(Hashtable source, Hashtable target) {
        Enumeration e = source.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            target.put(key, source.get(key));
        }
    }

    /**
     * The table's keys in ascending or descending order: numbers by value, other keys as text.
     * With a prefix, only keys that start with it; with a comparison, in its order.
     */
    public static String[] sortedKeys(Hashtable table, boolean ascending, String prefix,
            Comparison comparison) {
        Vector keys = new Vector();
        Enumeration e = table.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement().toString();
            if (prefix == null || key.startsWith(prefix)) {
                keys.addElement(key);
            }
        }
        String[] r = toStringArray(keys);
        sort(r, 0, r.length - 1, comparison != null ? comparison : KEY_ORDER);
        if (!ascending) {
            for (int i = 0, j = r.length - 1; i < j; i++, j--) {
                String t = r[i];
                r[i] = r[j];
                r[j] = t;
            }
        }
        return r;
    }

    private static final Comparison KEY_ORDER = new Comparison() {
        public int compare(Object o1, Object o2) {
            try {
                return Double.compare(Double.parseDouble((String) o1), Double.parseDouble((String) o2));
            } catch (NumberFormatException e) {
                return ((String) o1).compareTo((String) o2);
            }
        }
    };

    // ---- sorting: elements from..to (both inclusive) in ascending order, by the comparison or,
    // when it is null, by the elements' own order (Orderable or Comparable).

    private static int compare(Object a, Object b, Comparison c) {
        if (c != null) {
            return c.compare(a, b);
        }
        if (a instanceof Orderable) {
            return ((Orderable) a).compareTo(b);
        }
        return ((Comparable) a).compareTo(b);
    }

    /** A stable insertion sort, so equal elements keep their order. */
    public static void sort(Object[] a, int from, int to, Comparison c) {
        for (int i = from + 1; i <= to; i++) {
            Object x = a[i];
            int j = i - 1;
            while (j >= from && compare(a[j], x, c) > 0) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = x;
        }
    }

    public static void sort(Object[] a) {
        if (a != null) {
            sort(a, 0, a.length - 1, null);
        }
    }

    public static void sortRange(Object[] a, int from, int to, Comparison c) {
        sort(a, from, to, c);
    }

    public static void sortArray(Object[] a, int from, int to, Comparison c) {
        sort(a, from, to, c);
    }

    public static void quickSort(Object[] a, int from, int to, Comparison c) {
        sort(a, from, to, c);
    }

    public static void sortAnswers(Object[] a, int from, int to, Comparison c) {
        sort(a, from, to, c);
    }

    public static void sortRange(Vector v, int from, int to, Comparison c) {
        Object[] a = new Object[v.size()];
        v.copyInto(a);
        sort(a, from, to, c);
        for (int i = from; i <= to; i++) {
            v.setElementAt(a[i], i);
        }
    }

    public static void sortRange(Vector v, int from, int to) {
        sortRange(v, from, to, null);
    }

    public static void sort(Vector v, int from, int to) {
        sortRange(v, from, to, null);
    }

    // ---- type codes. Validation types (EditTextUtils.setInputTypeForKeyboard): 5 is decimal.
    // Item types of multi-text screens: 13 and 36 are texts, 8 and 13 show value info.

    public static boolean isDecimalType(int type) {
        return type == 5;
    }

    public static boolean isValueInfoType(int type) {
        return type == 8 || type == 13;
    }

    public static boolean isTextType(int type) {
        return type == 13 || type == 36;
    }

    /** The value info is shown when there is both a value and an info text. */
    public static boolean isSubTextVisible(int type, int columnSizeType, String value, String info) {
        return isValueInfoType(type) && !StringUtils2.isBlank(value) && !StringUtils2.isBlank(info);
    }

    /** Every item type puts its label beside the value (the column size type decides the layout). */
    public static boolean isSideBySide(int constraintType) {
        return true;
    }

    /** A label is stacked over its value for the split type when the constraint matches it. */
    public static boolean isSplitType(int splitType, int constraintType) {
        return splitType == constraintType;
    }

    /** Only enabled items take the focus. */
    public static boolean isFocusableItem(boolean enabled, int type) {
        return enabled;
    }

    /** Field types other than 0 (read-only) take input. */
    public static boolean isEditableType(int fieldType) {
        return fieldType != 0;
    }

    /**
     * Cell types other than 0 (a plain value) have a label, which names the cell's text field; the
     * check box (11) and stepper (20, 21) cells are no text field (ViewFactory.createField).
     */
    public static boolean hasLabel(int cellType) {
        return cellType != 0 && cellType != 11 && cellType != 20 && cellType != 21;
    }

    /** Layout kind 8 lays items out horizontally. */
    public static boolean isHorizontalLayout(int kind) {
        return kind == 8;
    }

    /** A sample text of layout characters, whose width a fixed-size cell takes. */
    public static String typeOf(int layout) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < layout; i++) {
            sb.append('M');
        }
        return sb.toString();
    }

    /** A position in pixels as given, else in percent of the base size. */
    public static int toPixels(Integer value, boolean pixelUnits, int base) {
        return pixelUnits ? value.intValue() : value.intValue() * base / 100;
    }

    public static int toPixels(float value, boolean pixelUnits, int base) {
        return Math.round(pixelUnits ? value : value * base / 100);
    }

    /** A size spec ("12") as toPixels reads it; a blank or unreadable spec gives the base size. */
    public static int parseDimension(String spec, boolean pixelUnits, int base) {
        try {
            return StringUtils2.isBlank(spec) ? base : toPixels(Integer.valueOf(spec.trim()), pixelUnits, base);
        } catch (NumberFormatException e) {
            return base;
        }
    }

    /** The integer of an attribute text; a blank or unreadable text gives the default. */
    public static int getIntAttribute(String value, int defaultValue) {
        try {
            return StringUtils2.isBlank(value) ? defaultValue : parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Density-independent pixels as device pixels. */
    public static int resolveValue(int dp) {
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /** An option value from its stored text: a boolean, an integer, a long, or the text. */
    public static Object parseOptionValue(int optionType, String text) {
        String t = text.trim();
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            return Boolean.valueOf(t);
        }
        try {
            return Integer.valueOf(t);
        } catch (NumberFormatException e) {
            // not an int
        }
        try {
            return Long.valueOf(t);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    public static boolean optionValueChanged(int optionType, Object oldValue, Object newValue) {
        return oldValue == null ? newValue != null : !oldValue.equals(newValue);
    }

    /**
     * A table whose keys are "0" to "n-1" as a vector in that order; any other table unchanged.
     */
    public static Object fromHashtable(Hashtable table) {
        Vector v = new Vector();
        for (int i = 0; i < table.size(); i++) {
            Object o = table.get(String.valueOf(i));
            if (o == null) {
                o = table.get(Integer.valueOf(i));
            }
            if (o == null) {
                return table;
            }
            v.addElement(o);
        }
        return v;
    }

    /** Widths for the labels: the width less the padding, shared equally. */
    public static int[] computeCellWidths(Object measurer, Object[] labels, int width, int padding) {
        int n = Math.max(1, labels == null ? 1 : labels.length);
        int[] r = new int[n];
        for (int i = 0; i < n; i++) {
            r[i] = (width - padding * (n + 1)) / n;
        }
        return r;
    }

    // ---- answer and question type codes, as AnswerList reads them: question types 6, 18 and
    // 19 are ranges, whose answers take the fixed layout types 14, 30 and 39; answer types 9
    // (spacers) and 72 (group answers) keep their own layout and take no selection.

    public static boolean isRangeType(int type) {
        return type == 6 || type == 18 || type == 19;
    }

    public static boolean isFixedType(int type) {
        return type == 14 || type == 30 || type == 39;
    }

    /** The fixed layouts draw a box (check box or radio button) inline before the text. */
    public static boolean isInlineType(int type, int layoutType) {
        return isFixedType(layoutType);
    }

    /** Spacers are only as wide as their text. */
    public static boolean isCompactType(int layoutType) {
        return layoutType == 9;
    }

    public static boolean isGroupType(int type) {
        return type == 72;
    }

    /** A group answer that belongs to a group. */
    public static boolean isGroupedType(int type, int group) {
        return isGroupType(type) && group > 0;
    }

    public static boolean isNonSelectableType(int type) {
        return type == 9 || type == 72;
    }

    /**
     * The indexes of the answers whose text holds every keyword of the search text (separated by
     * blanks), ignoring case, with the values of valueMap substituted. The other arguments are the
     * question's settings, which take no part in the match.
     */
    public static Integer[] filterAnswers(ScreenAnswer[] answers, Hashtable valueMap, String search,
            boolean scaled, byte stateCode, byte selectMode, byte questionType) {
        String[] keywords = tokenize(search.toLowerCase(), " ");
        Vector matches = new Vector();
        for (int i = 0; i < answers.length; i++) {
            if (!(answers[i] instanceof AnswerKey)) {
                continue;
            }
            String text = ((AnswerKey) answers[i]).getText();
            text = text == null ? "" : StringUtils2.substituteValues(valueMap, text).toLowerCase();
            boolean all = true;
            for (int k = 0; all && k < keywords.length; k++) {
                all = text.indexOf(keywords[k]) >= 0;
            }
            if (all) {
                matches.addElement(Integer.valueOf(i));
            }
        }
        Integer[] result = new Integer[matches.size()];
        matches.copyInto(result);
        return result;
    }

    // ---- search conditions. A table is a column condition {"col": name, "op": operator,
    // "val": value or, for "in", a table of values}, or holds "and", "or" or "not" with a table
    // of conditions numbered "0" to "n-1", or is such a numbered table itself.

    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<=", "like", null, null,
            "is null", null, null, null, null, "in"};

    /** The code of an operator: its number, or one of OPERATORS by its index. */
    private static byte operatorCode(Object op) {
        if (op instanceof Number) {
            return ((Number) op).byteValue();
        }
        String s = StringUtils2.valueOrEmpty(op).trim().toLowerCase();
        for (int i = 0; i < OPERATORS.length; i++) {
            if (s.equals(OPERATORS[i])) {
                return (byte) i;
            }
        }
        try {
            return Byte.parseByte(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown operator '" + op + "'");
        }
    }

    public static Condition[] parseConditions(Hashtable table) {
        if (table.containsKey("col")) {
            String column = (String) table.get("col");
            byte op = operatorCode(table.get("op"));
            Object value = table.get("val");
            Condition c = value instanceof Hashtable
                    ? new ColumnCondition(column, op, (Hashtable) value)
                    : new ColumnCondition(column, op, value == null ? (op == 9 ? "" : null) : value.toString());
            return new Condition[] {c};
        }
        Vector found = new Vector();
        String[] logical = {"and", "or", "not"};
        for (int i = 0; i < logical.length; i++) {
            if (table.get(logical[i]) instanceof Hashtable) {
                found.addElement(new LogicalCondition((byte) i, (Hashtable) table.get(logical[i])));
            }
        }
        if (found.isEmpty()) {
            for (int i = 0; table.get(String.valueOf(i)) instanceof Hashtable; i++) {
                Condition[] part = parseConditions((Hashtable) table.get(String.valueOf(i)));
                for (int j = 0; j < part.length; j++) {
                    found.addElement(part[j]);
                }
            }
        }
        Condition[] r = new Condition[found.size()];
        found.copyInto(r);
        return r;
    }

    /**
     * Null when the value is a whole number from minimum to maximum (or the field is not
     * editable), else the translated "invalid-value" text.
     */
    public static String validateValue(Localizer translator, String value, int minimum, int maximum,
            boolean editable) {
        if (!editable) {
            return null;
        }
        try {
            long v = Long.parseLong(value.trim());
            if (v >= minimum && v <= maximum) {
                return null;
            }
        } catch (RuntimeException e) {
            // not a number
        }
        return translator.getText("invalid-value");
    }

    /** The value of a JSON text: objects and arrays as JsonParser reads them (tables). */
    public static Object parseJson(String text) throws JsonParseException {
        JsonParser parser = new JsonParser();
        parser.cursor = new StringCursor(text);
        parser.c = parser.cursor.peek();
        return parser.parseValue();
    }

    /**
     * Part index of a compound value whose parts are joined with U+00A4 (as ValueSpec and
     * InputBoxGroup write them), with the values of valueMap substituted; null when it has no
     * such part.
     */
    public static String getPart(int index, Object value, Hashtable valueMap) {
        String[] parts = StringUtils2.split(StringUtils2.valueOrEmpty(value), "\u00A4");
        return index < parts.length ? StringUtils2.substituteValues(valueMap, parts[index]) : null;
    }

    /** Part index of the answer's text (see getPart); null when there is no answer. */
    public static String getAnswerText(int index, AnswerKey answer, Hashtable valueMap) {
        return answer == null ? null : getPart(index, answer.getText(), valueMap);
    }

    /** Part index of the answer's text as a number; def when the part is missing or no number. */
    public static int getAnswerNumber(int index, AnswerKey answer, Hashtable valueMap, int def) {
        String part = getAnswerText(index, answer, valueMap);
        try {
            return part == null ? def : parseInt(part);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The first count parts of the answer's text (see getPart), fewer when it has fewer. */
    public static String[] getOptionLabels(Answer answer, int count, Hashtable valueMap) {
        Vector parts = new Vector();
        for (int i = 0; i < count; i++) {
            String part = getAnswerText(i, answer, valueMap);
            if (part == null) {
                break;
            }
            parts.addElement(part);
        }
        return toStringArray(parts);
    }

    /** The first count parts of the answer's text as numbers, 0 for a missing or unreadable part. */
    public static int[] getIntArray(Answer answer, Hashtable valueMap, int count) {
        int[] r = new int[Math.max(0, count)];
        for (int i = 0; i < r.length; i++) {
            r[i] = getAnswerNumber(i, answer, valueMap, 0);
        }
        return r;
    }

    /** Where each of count equal columns starts, in percent of the width. */
    public static int[] resolveOffsets(Answer answer, Hashtable valueMap, int count) {
        int[] r = new int[Math.max(1, count)];
        for (int i = 0; i < r.length; i++) {
            r[i] = i * 100 / r.length;
        }
        return r;
    }

    // ---- an answer's own values; a missing answer gives the default

    private static String substituted(String text, Hashtable valueMap) {
        return text == null ? null : StringUtils2.substituteValues(valueMap, text);
    }

    public static String getLabel(Answer answer, Hashtable valueMap) {
        return answer == null ? null : substituted(answer.label, valueMap);
    }

    public static String resolveAnnotation(Answer answer, Hashtable valueMap) {
        return answer == null ? null : substituted(answer.description, valueMap);
    }

    public static String resolveSymbol(Answer answer, Hashtable valueMap) {
        return answer == null ? null : substituted(answer.caption, valueMap);
    }

    public static float getWidth(Answer answer, Hashtable valueMap) {
        return answer == null ? 0f : answer.width;
    }

    public static float getHeight(Answer answer, Hashtable valueMap) {
        return answer == null ? 0f : answer.height;
    }

    /** The side of the square that holds an answer of the given width and height. */
    public static float getSize(Answer answer, Hashtable valueMap, float width, float height) {
        return answer == null ? 0f : Math.max(width, height);
    }

    /** The answer's margin as a line spacing factor, 1 where it sets none. */
    public static float resolveLineSpacing(Answer answer, Hashtable valueMap) {
        return answer != null && answer.margin > 0 ? answer.margin : 1f;
    }

    public static float resolveScale(Answer answer, Hashtable valueMap) {
        return answer != null && answer.scale > 0 ? answer.scale : 1f;
    }

    /** The factor that a text's height grows by: its line spacing times its scale. */
    public static float resolveDensity(Answer answer, Hashtable valueMap, float lineSpacing, float scale) {
        return lineSpacing * scale;
    }

    public static byte resolveBaseline(Answer answer, Hashtable valueMap) {
        return answer != null && answer.verticalAlignment != null ? answer.verticalAlignment.byteValue() : 0;
    }

    public static byte resolveAlignment(Answer answer, ClientSettings settings) {
        return answer != null && answer.alignment != null ? answer.alignment.byteValue() : 0;
    }

    public static byte resolveDirection(Answer answer) {
        return answer == null ? 0 : answer.alignmentMode;
    }

    public static boolean resolveSelected(Answer answer) {
        return answer != null && answer.selected;
    }

    public static boolean resolveEnabled(Answer answer, Hashtable valueMap) {
        return answer != null && !answer.locked;
    }

    /** Font style bit 2 is italic (bit 1 bold). */
    public static boolean resolveItalic(Answer answer, Hashtable valueMap) {
        return answer != null && (answer.textStyle & 2) != 0;
    }

    public static boolean isVerticalItem(Answer answer) {
        return answer != null && !isHorizontalLayout(answer.kind);
    }

    public static byte getKind(Answer answer) {
        return answer == null ? 0 : answer.kind;
    }

    public static byte getKind(Answer answer, ClientSettings settings) {
        return getKind(answer);
    }

    public static byte getByteSetting(Answer answer, Hashtable valueMap) {
        return answer == null ? 0 : answer.style;
    }

    public static boolean isFlagSet(Answer answer, Hashtable valueMap) {
        return answer != null && answer.locked;
    }

    public static boolean isFlagged(Answer answer, Hashtable valueMap) {
        return answer != null && answer.flagged;
    }

    /** An answer that can't be selected ends the selection. */
    public static boolean isFinal(Answer answer) {
        return answer != null && !answer.selectable;
    }

    public static boolean hasImageData(Answer answer, ClientAnswer[] options) {
        return answer != null && !isEmpty(answer.payload);
    }

    public static boolean hasOptions(Answer answer, Object[] options) {
        return answer != null && isNonEmpty(options);
    }

    /** Null for an item with a text whose part 1 (its count), where given, is a number; else why not. */
    public static String getItemError(byte questionType, Answer answer, Hashtable valueMap) {
        if (StringUtils2.isBlank(answer.getText())) {
            return "The answer has no text.";
        }
        String count = getAnswerText(1, answer, valueMap);
        if (!StringUtils2.isBlank(count) && getAnswerNumber(1, answer, valueMap, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
            return "Its count '" + count + "' is no number.";
        }
        return null;
    }

    // ---- answer insets: the answer's own sides, else the given or the customized ones

    private static byte side(Byte value, byte def) {
        return value != null ? value.byteValue() : def;
    }

    public static Insets getRange(Answer answer, byte top, byte right, byte bottom, byte left) {
        if (answer == null) {
            return new Insets(top, right, bottom, left);
        }
        return new Insets(side(answer.marginTop, top), side(answer.marginRight, right),
                side(answer.marginBottom, bottom), side(answer.marginLeft, left));
    }

    public static Insets getMargins(Answer answer, ClientSettings settings) {
        return getRange(answer, settings.itemMargin1115, settings.itemMargin1116, settings.itemMargin1117,
                settings.itemMargin1118);
    }

    public static Insets buildInsets(Answer answer, ClientSettings settings) {
        return getMargins(answer, settings);
    }

    public static Insets getPaddings(Answer answer, ClientSettings settings) {
        if (answer == null) {
            return createItemInsetsAt(settings, (byte) 0, -1);
        }
        return new Insets(side(answer.paddingTop, settings.itemPadding1120),
                side(answer.paddingRight, settings.itemPadding1121),
                side(answer.paddingBottom, settings.itemPadding1122),
                side(answer.paddingLeft, settings.itemPadding1123));
    }

    // ---- screen and item insets of the customization (mainScreen margin, padding, item margin
    // and item padding, each top, right, bottom, left); the same for every item type

    public static Insets createStartInsets(ClientSettings settings) {
        return new Insets(settings.margin1105, settings.margin1106, settings.margin1107, settings.margin1108);
    }

    public static Insets createEndInsets(ClientSettings settings) {
        return new Insets(settings.padding1110, settings.padding1111, settings.padding1112, settings.padding1113);
    }

    public static Insets createItemInsets(ClientSettings settings, byte type) {
        return new Insets(settings.itemMargin1115, settings.itemMargin1116, settings.itemMargin1117,
                settings.itemMargin1118);
    }

    public static Insets buildInsets(ClientSettings settings, byte type) {
        return createItemInsets(settings, type);
    }

    public static Insets createValueMetrics(ClientSettings settings, byte type, int index) {
        return createItemInsets(settings, type);
    }

    public static Insets createItemInsetsAt(ClientSettings settings, byte type, int index) {
        return new Insets(settings.itemPadding1120, settings.itemPadding1121, settings.itemPadding1122,
                settings.itemPadding1123);
    }

    public static Insets createLabelMetrics(ClientSettings settings, byte type) {
        return createItemInsetsAt(settings, type, -1);
    }

    // ---- text styles: font style, font size and colour. Null values take font style 0
    // (plain), size 1 (medium) and the customization's text colour.

    public static Orientation textStyle(Byte fontStyle, Byte fontSize, Integer color, ClientSettings settings,
            CustomizationManager customization, Listener preferences) {
        int c = color != null ? color.intValue()
                : customization != null && customization.styleDefaults != null
                        ? customization.styleDefaults.getTextColor() : 0xFF000000;
        return new Orientation(fontStyle != null ? fontStyle.byteValue() : 0,
                fontSize != null ? fontSize.byteValue() : 1, c);
    }

    /** A text style as textStyle makes it, bold where asked. */
    public static Orientation textStyle(boolean bold, Byte fontStyle, Byte fontSize, Integer color,
            ClientSettings settings, CustomizationManager customization, Listener preferences) {
        return textStyle(bold ? Byte.valueOf((byte) 1) : fontStyle, fontSize, color, settings, customization,
                preferences);
    }

    /** The text style of the session's lists. */
    public static Orientation getPreferences(SessionContext context) {
        return textStyle(null, null, null, context.pushProxy, context.stateManager,
                ((ServiceRegistry) context.spiFactory).settings);
    }

    public static Orientation resolveTextFrame(Answer answer, ClientSettings settings,
            CustomizationManager customization) {
        return textStyle(answer != null ? Byte.valueOf(answer.textStyle) : null, null, null, settings,
                customization, null);
    }

    /** The text style of an entry, in the colours of the customization that layout is. */
    public static Orientation getOrientation(Answer answer, ClientSettings settings, Object layout,
            Hashtable options) {
        return resolveTextFrame(answer, settings,
                layout instanceof CustomizationManager ? (CustomizationManager) layout : null);
    }

    /** A cell's alignment (horizontal, vertical) and border colour. */
    public static Orientation resolveCellBounds(Answer answer, ClientSettings settings,
            CustomizationManager customization) {
        int border = customization != null && customization.styleDefaults != null
                ? customization.styleDefaults.getBorderColor() : 0xFF000000;
        return new Orientation(resolveAlignment(answer, settings), resolveBaseline(answer, null), border);
    }

    public static Orientation createMenuView(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createPanelView(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createListView(boolean b, Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(b, s, z, c, cs, cm, p);
    }

    public static Orientation createPrimary(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createTertiary(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createSecondary(boolean b, Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(b, s, z, c, cs, cm, p);
    }

    public static Orientation createHeaderOrientation(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createContentOrientation(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createFooterOrientation(boolean b, Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(b, s, z, c, cs, cm, p);
    }

    public static Orientation createDefaultLayout(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createStaticLayout(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createPreviewLayout(boolean b, Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(b, s, z, c, cs, cm, p);
    }

    public static Orientation buildLayoutOrientation(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation buildStateOrientation(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation buildKeyOrientation(boolean b, Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(b, s, z, c, cs, cm, p);
    }

    public static Orientation createDefaultFormat(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createSummaryFormat(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createHeaderFormat(boolean b, Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(b, s, z, c, cs, cm, p);
    }

    public static Orientation createHelpAction(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createPrimaryAction(Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(s, z, c, cs, cm, p);
    }

    public static Orientation createSecondaryAction(boolean b, Byte s, Byte z, Integer c, ClientSettings cs, CustomizationManager cm, Listener p) {
        return textStyle(b, s, z, c, cs, cm, p);
    }

    /**
     * Two column weights for label and value rows: the label column as wide as the widest label
     * (in the plain text style) plus the padding, the value column the rest of the width.
     */
    public static int[] computeRoute(KeyListener measurer, String[] labels, int width, int padding) {
        Orientation style = textStyle(null, null, null, null, null, null);
        int label = 0;
        for (int i = 0; labels != null && i < labels.length; i++) {
            label = Math.max(label, measurer.measureText(labels[i], style));
        }
        label = Math.min(width, label + padding);
        return new int[] {label, Math.max(0, width - label)};
    }

    /** The image scaled down to fit the bounds, keeping its aspect; other values unchanged. */
    public static Object adaptValue(SessionContext context, Object value, ImageInfo bounds) {
        if (!(value instanceof android.graphics.Bitmap) || bounds == null) {
            return value;
        }
        android.graphics.Bitmap bitmap = (android.graphics.Bitmap) value;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= bounds.width && h <= bounds.height || w <= 0 || h <= 0) {
            return value;
        }
        float f = Math.min(bounds.width / (float) w, bounds.height / (float) h);
        return android.graphics.Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * f)),
                Math.max(1, Math.round(h * f)), true);
    }

    // ---- database backups of a script: the transactional and the masterdata database copied to
    // or from the named file

    public static void backupDatabase(String name, SessionContext context, boolean transactional,
            boolean masterdata) throws Exception {
        if (transactional) {
            context.dataAccess.renameEntry(name);
        }
        if (masterdata) {
            context.dataAccess.createEntry(name);
        }
    }

    /** The store reopens a restored database with its own key, so the key is not read here. */
    public static void restoreDatabase(String name, SessionContext context, Object key, boolean transactional,
            boolean masterdata) throws Exception {
        if (transactional) {
            context.dataAccess.openEntry(name);
        }
        if (masterdata) {
            context.dataAccess.removeName(name);
        }
    }

    /**
     * True when an external properties file (one of paths) gives a user other than the
     * session's: the reset then takes its credentials.
     */
    public static boolean pullDataChanged(SessionContext context, String[] paths) {
        String user = readProperties(paths).getProperty("UserID");
        try {
            return !StringUtils2.isBlank(user) && Long.parseLong(user.trim()) != context.pushProxy.userId;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when an external properties file without credentials (one of paths) changed after the
     * last sync: the reset then starts a new session without taking credentials.
     */
    public static boolean pushDataChanged(SessionContext context, String[] paths) {
        if (!StringUtils2.isBlank(readProperties(paths).getProperty("UserID"))) {
            return false;
        }
        for (int i = 0; paths != null && i < paths.length; i++) {
            File f = new File(paths[i]);
            if (f.exists() && f.lastModified() > context.pushProxy.lastSyncTime) {
                return true;
            }
        }
        return false;
    }

    /** The values of the files that exist among paths, later ones winning. */
    private static java.util.Properties readProperties(String[] paths) {
        java.util.Properties r = new java.util.Properties();
        for (int i = 0; paths != null && i < paths.length; i++) {
            try (java.io.InputStream in = new java.io.FileInputStream(paths[i])) {
                r.load(in);
            } catch (java.io.IOException e) {
                // no such file
            }
        }
        return r;
    }

    // ---- options, selection and replies. Answer type 75 is a draggable map pin; the fixed
    // layouts (box before the text) list options.

    public static boolean isPinType(byte type) {
        return type == 75;
    }

    /** Answers that take a size of their own: all but the fixed and the non-selectable ones. */
    public static boolean isSizableType(byte questionType, byte answerType) {
        return !isFixedType(answerType) && !isNonSelectableType(answerType);
    }

    /**
     * The options of an item: its answer items (source), each sending its key and showing its value
     * (the key where the value is blank) with the values of valueMap substituted, numbered from 0;
     * the one whose key is the item's value is selected; enabled options show their text, the
     * others none.
     */
    public static ClientAnswer[] buildAnswers(byte kind, Answer item, Object source, String value,
            Hashtable valueMap, boolean enabled, boolean optional) {
        app.dns.reply.AnswerItem[] items = source instanceof app.dns.reply.AnswerItem[]
                ? (app.dns.reply.AnswerItem[]) source : new app.dns.reply.AnswerItem[0];
        ClientAnswer[] r = new ClientAnswer[items.length];
        for (int i = 0; i < items.length; i++) {
            String text = substituted(StringUtils2.isBlank(items[i].value) ? items[i].key : items[i].value, valueMap);
            r[i] = new ClientAnswer(items[i].key, text, i, StringUtils2.areEqual(items[i].key, value), false, null, enabled);
        }
        return r;
    }

    /** The choices of an item: its answer items (see buildAnswers). */
    public static ClientAnswer[] getClientAnswers(Answer answer, short index) {
        return answer == null ? new ClientAnswer[0]
                : buildAnswers(getKind(answer), answer, answer.source, answer.value, null, true, false);
    }

    /** The options that the table holds for the item, none for a missing item. */
    public static ClientAnswer[] findAnswers(Answer item, Hashtable table) {
        Object o = item == null ? null : table.get(Short.valueOf(item.getId()));
        return o instanceof ClientAnswer[] ? (ClientAnswer[]) o : new ClientAnswer[0];
    }

    /** Selects the answer (without a value of its own, its text is its value, as a tap gives it) or deselects it (no value). */
    public static void setSelected(Answer answer, byte selectionValue, boolean defaultSelection, byte type,
            boolean selected) {
        answer.selected = selected;
        answer.value = !selected ? null : answer.hasValue() ? answer.value : answer.answerText;
    }

    public static void select(Answer answer, boolean selected) {
        setSelected(answer, answer.selectionValue, answer.defaultSelection, answer.attributeType, selected);
    }

    /** A reply's text as the answer keeps it: trimmed, decimals with a point. */
    public static void applySelection(AnswerKey key, byte selectionValue, byte questionType, byte type,
            boolean leaving) {
        if (key.answerText != null) {
            key.answerText = key.answerText.trim();
            if (isDecimalType(type)) {
                key.answerText = key.answerText.replace(',', '.');
            }
        }
    }

    /** A reply without text takes the answer's value, then as applySelection keeps it. */
    public static void applyValue(AnswerKey key, String value, byte questionType, byte type, boolean editing) {
        if (key.answerText == null) {
            key.answerText = value;
        }
        applySelection(key, (byte) 0, questionType, type, !editing);
    }

    /** A pin's reply without text takes the location that the answer text holds after its label. */
    public static void prepareReply(AnswerKey key, String text, byte questionType, byte type, byte mode) {
        if (StringUtils2.isBlank(key.answerText) && isPinType(type) && text != null) {
            String[] parts = StringUtils2.split(text, "\u00A4");
            if (parts.length > 1) {
                key.answerText = parts[1];
            }
        }
        applySelection(key, (byte) 0, questionType, type, false);
    }

    /** The answer back at its definition: the given text, no value, not changed. */
    public static void resetAnswer(Answer answer, String text, short index, byte kind, boolean selected) {
        answer.text = text;
        answer.index = index;
        answer.kind = kind;
        answer.value = null;
        answer.selected = selected;
        answer.modified = false;
    }
}
