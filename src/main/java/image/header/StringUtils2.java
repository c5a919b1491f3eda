/*
 * Static text helpers: bracketed rendering of arrays and values, hex conversion, null-tolerant
 * comparison, literal splitting and replacement, decimal formatting, and Android helpers for
 * logging and view sizing. Many public methods only forward to one implementation such as
 * equalsSafe, newBuilder, concat, logError or setLayoutSize, so changing that implementation
 * changes all its aliases. valueToString and arrayToString call each other to render nested
 * arrays, and no method keeps state.
 */
package image.header;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StringUtils2 {

    public static String bytesToString(byte[] a) {
        if (a == null) {
            return null;
        }
        // Values print as signed decimals, comma-separated with no spaces, e.g. {1, -1} gives
        // "[1,-1]"; a null array gives null.
        StringBuffer s = new StringBuffer("[");
        for (int i = 0; i < a.length; i++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(a[i]);
        }
        s.append("]");
        return s.toString();
    }

    /**
     * Keeps null elements, written as "null".
     */
    public static String arrayToString(Object[] a) {
        return arrayToStringNullable(a, true);
    }

    /**
     * With allowNulls false, null elements are skipped with no comma; isPastFirst tracks the first
     * element written, not index 0, so {null, "a"} gives "[a]" rather than "[,a]". With allowNulls
     * true, valueToString(null) returns null, which StringBuffer writes as "null".
     */
    public static String arrayToStringNullable(Object[] a, boolean allowNulls) {
        if (a == null) {
            return null;
        }
        StringBuffer s = new StringBuffer("[");
        boolean isPastFirst = false;
        for (int i = 0; i < a.length; i++) {
            Object x = a[i];
            if ((x != null) || allowNulls) {
                if (isPastFirst) {
                    s.append(',');
                } else {
                    isPastFirst = true;
                }
                s.append(valueToString(x));
            }
        }
        s.append("]");
        return s.toString();
    }

    public static String byteArrayLengthString(byte[] a) {
        if (a == null) {
            return null;
        }
        return Integer.toString(a.length);
    }

    public static String arrayLengthString(Object[] a) {
        if (a == null) {
            return null;
        }
        return Integer.toString(a.length);
    }

    /**
     * null gives "" rather than valueToString's null.
     */
    public static String valueOrEmpty(Object a) {
        if (a == null) {
            return "";
        }
        return valueToString(a);
    }

    public static String valueOrEmptyCase(Object a, boolean upper) {
        return upper
                ? valueOrEmpty(a).toUpperCase()
                : valueOrEmpty(a);
    }

    /**
     * byte[] and Object[] get bracketed rendering, recursing through arrayToString for nested
     * arrays; other arrays such as int[] fall to toString and print as a type-and-hash string.
     */
    public static String valueToString(Object a) {
        if (a == null) {
            return null;
        }
        if (a instanceof byte[]) {
            return bytesToString((byte[]) a);
        } else if (a instanceof Object[]) {
            return arrayToString((Object[]) a);
        } else {
            return a.toString();
        }

    }

    /**
     * Prepends "0" until the text reaches len characters; longer text is returned unchanged, e.g.
     * padLeft(4, "7") gives "0007". A null s throws.
     */
    public static String padLeft(int len, String s) {
        int append = len - s.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < append; i++) {
            sb.append("0");
        }
        return sb.append(s).toString();
    }

    /**
     * Each key is replaced literally through replaceAll with its value's text; keys come in
     * Hashtable order, which is unspecified, so if one value contains another key the result can
     * depend on that order.
     */
    public static String substituteValues(Hashtable args, String text) {

        if (args == null) return text;

        Enumeration argKeys = args.keys();
        while (argKeys.hasMoreElements()) {
            String key = argKeys.nextElement().toString();
            text = replaceAll(text, key, valueOrEmpty(args.get(key)));
        }
        return text;
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "";

        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps negative bytes to 0 to 255, and single digits get a leading
            // zero, e.g. -1 gives "ff" and 10 gives "0a".
            String s = Integer.toHexString(((int) data[i]) & 0xFF);

            if (s.length() < 2) {
                sb.append("0");
            }

            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Two nulls count as equal; one null against a string is unequal.
     */
    public static boolean equalsSafe(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return (s1 == s2);
        } else {
            return s1.equals(s2);
        }
    }

    public static boolean containsSafe(String a, String b) {
        if (a == null) {
            return false;
        }
        // A null b throws from indexOf.
        return (a.indexOf(b) >= 0);
    }

    /**
     * null sorts as the empty string, so compareSafe(null, "") is 0.
     */
    public static int compareSafe(String s1, String s2) {
        return valueOrEmpty(s1).compareTo(valueOrEmpty(s2));
    }

    /**
     * null or empty text gives 0.
     */
    public static int countChar(String s, char c) {
        if ((s == null) || (s.length() == 0)) {
            return 0;
        } else {
            int count = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == c) {
                    count = count + 1;
                }
            }
            return count;
        }
    }

    public static String formatDecimal(double value, int decimalPlaces) {
        return formatDecimalWithOptions(value, decimalPlaces, false);
    }

    public static String formatDecimalWithOptions(
            double value, int decimalPlaces, boolean dropTrailingZeros) {
        // Negative decimalPlaces is rejected before any rounding.
        if (decimalPlaces < 0) {
            throw new IllegalArgumentException();
        } else {
            return formatDecimalWithOptionsImpl(value, decimalPlaces, dropTrailingZeros);
        }
    }

    private static String formatDecimalWithOptionsImpl(double value,
                                                       int decimalPlaces,
                                                       boolean dropTrailingZeros) {

        // round to the requested scale first, then build the digits by hand
        value = new BigDecimal(value).setScale(decimalPlaces, RoundingMode.HALF_EVEN).doubleValue();

        if (decimalPlaces < 0)
            throw new IllegalArgumentException("Illegal value for number of decimal places " + decimalPlaces + ". Should be 0 or more");
        // toPlainString keeps exponent notation out of the text, so splitting at the dot is
        // enough.
        String str = BigDecimal.valueOf(value).toPlainString();
        String rounded = null;
        String fraction = null;
        if (str.contains(".")) {
            int decimalDot = str.indexOf(".");
            rounded = str.substring(0, decimalDot);
            fraction = str.substring(decimalDot + 1);
        } else {
            rounded = str;
        }

        String decimalPart;
        // A nonzero fraction is padded with zeros or cut to decimalPlaces, e.g. 1.5 with 3 places:
        // str "1.5", fraction "5", decimalPart ".500", result "1.500".
        if (fraction != null && Double.parseDouble(fraction) != 0.0) {
            if (decimalPlaces == 0) {
                decimalPart = "";
            } else {
                if (StringUtils2.isBlank(fraction) || decimalPlaces > fraction.length()) {
                    decimalPart = "." + fraction;
                    for (int i = fraction.length(); decimalPlaces > i; i++) {
                        decimalPart = decimalPart + "0";
                    }
                } else {
                    decimalPart = ("." + fraction.substring(0, decimalPlaces));
                }
            }
            str = rounded + decimalPart;
        } else {
            // A whole value such as 2.0 (fraction "0") gives "2" when dropTrailingZeros is set,
            // otherwise "2.000" for 3 places.
            if (dropTrailingZeros) {
                str = rounded;
            } else {
                decimalPart = "";
                for (int i = 0; i < decimalPlaces; i++) {
                    decimalPart = decimalPart + "0";
                }

                str = rounded + ((decimalPlaces > 0) ? ("." + decimalPart) : "");
            }
        }
        return str;
    }

    public static byte[] toUtf8Bytes(String str) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes("UTF-8");
        } catch (Exception e) {
            // The checked encoding exception is rethrown unchecked, keeping only its text.
            throw new RuntimeException(e.toString());
        }
    }

    public static byte[] fromHex(String data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads two hex digits per byte; an odd trailing digit is ignored and non-hex text throws
        // NumberFormatException, e.g. "0aff" gives {10, -1}.
        for (int i = 0; i < data.length() / 2; i++) {
            b.write((char) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16));
        }
        return b.toByteArray();
    }


    public static long parseHexLong(String str) {
        // Accepts an optional sign but no 0x prefix.
        return Long.parseLong(str, 16);
    }

    public static boolean isBlank(String s) {
        if (s == null) return true;

        // Whitespace-only text counts as blank.
        return (s.trim().length() == 0);
    }

    public static int lastIndexOfChar(String s, char ch) {
        char[] c = s.toCharArray();
        for (int i = c.length-1; i >= 0; i--) {
            if (c[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public static String longToHex(long value) {
        // Writes sign and magnitude rather than two's complement, e.g. -255 gives "-ff".
        if (value < 0) {
            return "-" + Long.toString(-value, 16);
        }
        return Long.toString(value, 16);
    }

    // returns the part after the n-th occurrence of ch (the whole string for n=0),
    // or null if there are fewer occurrences
    public static String substringAfterOccurrence(String rawDate, char ch, int fromOccurrence) {
        if (fromOccurrence == 0) {
            return rawDate;
        }

        // maxIndex moves one past each found ch, so after a successful search it is at least 1 and
        // only a missing occurrence (-1) reaches null, e.g. ("a-b-c", '-', 2) gives "c" and ("a-",
        // '-', 1) gives "".
        int maxIndex = 0;
        for (int i = 0; i < fromOccurrence; i++) {
            maxIndex = rawDate.indexOf(ch, maxIndex);
            if (maxIndex < 0) {
                maxIndex = -1;
                break;
            } else {
                maxIndex++;
            }
        }
        if (maxIndex > 0) {
            return rawDate.substring(maxIndex);
        } else {
            return null;
        }
    }

    public static String bytesToTrimmedString(byte[] bytes) {
        if (bytes == null) return null;
        try {
            int len = bytes.length;
            // Trailing zero bytes are dropped before decoding, e.g. {0x41, 0, 0} gives "A"; an
            // exception while decoding falls back to toHex.
            while (len > 0) {
                if (bytes[len - 1] != 0) break;
                len--;
            }
            return new String(bytes, 0, len, "UTF-8");
        } catch (Exception e) {
            return toHex(bytes);
        }
    }

    public static String charsToString(char[] c, int start, int length) {
        if (start >= c.length || start < 0 || length < 0) {
            c = null;
        } else {
            // length is clamped to the chars left after start, e.g. 10 chars, start 8 and length 5
            // copy 2.
            length = Math.min(length, c.length - start);
            char[] newArray = new char[length];
            System.arraycopy(c, start, newArray, 0, length);
            c = newArray;
        }

        return new String(c);
    }

    public static String replaceAll(String s, String remove, String insert) {
        // Blank text, whitespace-only included, and an empty remove return s unchanged.
        if (isBlank(s)) return s;
        if (remove == null || remove.length() == 0) return s;

        StringBuffer sb = new StringBuffer();
        int start = 0;
        // Matches are literal and non-overlapping, scanning on from after each replacement, e.g.
        // ("aaa", "aa", "b") gives "ba".
        while (true) {
            int index = s.indexOf(remove, start);
            if (index < 0) break;
            sb.append(s.substring(start, index));
            sb.append(insert);
            start = index + remove.length();
        }
        sb.append(s.substring(start));
        return sb.toString();
    }

    /**
     * Splits on a literal separator and keeps empty fields, so the result has one more element
     * than there are matches, e.g. "a,,b" on "," gives ["a", "", "b"] and "" gives [""].
     */
    public static String[] split(String original, String separator) {

        if (original == null) return null;

        Vector nodes = new Vector();
        // Parse nodes into vector
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement(original);

        // Create splitted string array
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }
        return result;
    }

    public static String substringBefore(String s, String separator) {
        int c = s.indexOf(separator);
        if (c < 0) return null;
        return s.substring(0, c);
    }

    public static String substringAfter(String s, String separator) {
        int c = s.indexOf(separator);
        if (c < 0) return null;
        return s.substring(c + separator.length());
    }

    public static boolean parseBoolean(String value) {
        if (value != null) {
            value = value.trim();
            // Trimmed and case-insensitive: "true", "1" and "yes" are true; anything else, null
            // included, is false.
            boolean b = (value.equalsIgnoreCase("true") | value.equalsIgnoreCase("1"));
            b |= value.equalsIgnoreCase("yes");
            return b;
        } else {
            return false;
        }
    }

    public static String[] splitIntoChunks(String s) {
        // Cuts into 1023-character pieces with the last one shorter, e.g. 2050 chars give 1023,
        // 1023 and 4; a length that is an exact multiple adds no empty piece.
        if (s.length() <= 1023) {
            return new String[]{s};
        } else {
            int chunksCount;
            if (s.length() % 1023 == 0) chunksCount = s.length() / 1023;
            else chunksCount = s.length() / 1023 + 1;
            String[] result = new String[chunksCount];
            for (int i=0;i<chunksCount;i++) {
                int fromOffset = i*1023;
                int toOffset = fromOffset + 1023;
                if (toOffset > s.length()) toOffset = s.length();

                result[i]= s.substring(fromOffset,toOffset);
            }
            return  result;
        }
    }

    /**
     * Converts a double to a string, replacing a comma used as decimal delimiter with a dot.
     */
    public static String doubleToPlainString(double val) {

        // String.valueOf uses exponent form for magnitudes of 10^7 or more and below 10^-3, e.g.
        // "1.0E7".
        String str = String.valueOf(val);
        str = str.replaceFirst(",", ".");

        return str;
    }

    public static String vectorToString (Vector source) {
        if (source == null){
            return null;
        }
        // Elements are appended through String.valueOf, so nested arrays are not expanded as in
        // valueToString.
        StringBuffer s = new StringBuffer("[");
        for (int i = 0; i < source.size(); i++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(source.elementAt(i));
        }
        s.append("]");
        return s.toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean areEqual(String s1, String s2) {
        return equalsSafe(s1, s2);
    }

    public static boolean safeEquals(String s1, String s2) {
        return equalsSafe(s1, s2);
    }

    /**
     * False when either side is null.
     */
    public static boolean equalsNonNull(String s1, String s2) {
        return s1 != null && s2 != null && s1.equals(s2);
    }

    public static int compare(String s1, String s2) {
        return compareSafe(s1, s2);
    }

    public static String applyUppercase(String s, boolean upper) {
        // null stays null here, whereas valueOrEmptyCase turns it into "".
        return (s != null && upper) ? s.toUpperCase() : s;
    }

    public static String toUpperCaseIf(String s, boolean upper) {
        return applyUppercase(s, upper);
    }

    public static StringBuilder newBuilder(String s) {
        // null starts an empty builder.
        return new StringBuilder(valueOrEmpty(s));
    }

    public static StringBuilder builder(String s) {
        return newBuilder(s);
    }

    public static StringBuilder startBuilder(String s) {
        return newBuilder(s);
    }

    public static StringBuilder prefixed(String s) {
        return newBuilder(s);
    }

    /**
     * Overloaded by format(long) below, which returns a String instead of a builder; the argument
     * type picks the overload.
     */
    public static StringBuilder format(String s) {
        return newBuilder(s);
    }

    public static StringBuffer startBuffer(String s) {
        return new StringBuffer(valueOrEmpty(s));
    }

    public static StringBuffer newBuffer(String s) {
        return startBuffer(s);
    }

    public static String concat(Object... parts) {
        // null parts are appended as the text "null", unlike newBuilder, which maps null to empty.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String concatNumber(String s, long n) {
        return concat(s, Long.valueOf(n));
    }

    public static String withNumber(String s, long n) {
        return concat(s, Long.valueOf(n));
    }

    public static String formatPair(String s, Object value) {
        return concat(s, value);
    }

    public static String appendSuffix(String s, String suffix) {
        return concat(s, suffix);
    }

    public static String concatTwo(StringBuilder sb, Object a, Object b) {
        // Appends to the caller's sb and returns everything it holds, including text from before
        // the call.
        return sb.append(a).append(b).toString();
    }

    public static String concatThree(StringBuilder sb, Object a, Object b, Object c) {
        return sb.append(a).append(b).append(c).toString();
    }

    /**
     * Appends the parts to sb and returns the text.
     */
    public static String finish(StringBuilder sb, Object... parts) {
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String appendPath(StringBuilder sb, String separator, String name) {
        return finish(sb, separator, name);
    }

    /**
     * The builder that holds the parts, for callers that append more.
     */
    public static StringBuilder join(Object... parts) {
        // Parts are appended with no separator, and the builder is returned unfinished.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb;
    }

    /**
     * Appends the bytes as text (bytesToString) and then the label of the next field.
     */
    public static void appendBytes(byte[] data, StringBuffer sb, String nextLabel) {
        sb.append(bytesToString(data));
        sb.append(nextLabel);
    }

    public static void appendField(byte[] data, StringBuffer sb, String nextLabel) {
        appendBytes(data, sb, nextLabel);
    }

    /**
     * The overload is chosen by static type: byte[] is trimmed and decoded as UTF-8, while
     * toText(Object) renders arrays as bracketed lists.
     */
    public static String toText(byte[] data) {
        return bytesToTrimmedString(data);
    }

    public static String toText(Object value) {
        return valueOrEmpty(value);
    }

    /**
     * Gives a signed decimal list, not decoded text; compare toText(byte[]).
     */
    public static String toPrintString(byte[] data) {
        return bytesToString(data);
    }

    public static String format(long id) {
        return Long.toString(id);
    }

    public static String formatId(long id) {
        return format(id);
    }

    /**
     * Trimmed text, "" for null.
     */
    public static String normalize(String s) {
        return valueOrEmpty(s).trim();
    }

    public static String resolve(Hashtable values, String key) {
        // Returns "" when values, key or the entry is missing; lookup below returns null in those
        // cases and throws ClassCastException for a non-String value.
        return valueOrEmpty(values == null || key == null ? null : values.get(key));
    }

    public static String lookup(Hashtable values, Object key) {
        return (values == null || key == null) ? null : (String) values.get(key);
    }

    public static String appendAndBuild(Throwable e, StringBuilder sb) {
        // Appends e.toString(), the class name plus message, while appendMessage below appends the
        // message alone.
        return sb.append(e).toString();
    }

    public static String appendMessage(Throwable e, StringBuilder sb) {
        // A null message is appended as "null".
        return sb.append(e.getMessage()).toString();
    }

    public static String wrapError(Throwable e, StringBuilder sb) {
        return appendMessage(e, sb);
    }

    public static void logError(Throwable e, StringBuilder sb, String tag) {
        // Passing e as the third argument logs its stack trace with the message.
        Log.e(tag, sb.append(e.getMessage()).toString(), e);
    }

    public static void logException(Throwable e, StringBuilder sb, String tag) {
        logError(e, sb, tag);
    }

    public static void logWithCause(Throwable e, StringBuilder sb, String tag) {
        logError(e, sb, tag);
    }

    /**
     * Sets the view's width and height, keeping its other layout parameters.
     */
    public static void setLayoutSize(int width, int height, View view) {
        // Views without layout params get new LinearLayout.LayoutParams, while existing ones keep
        // their other fields; setLayoutParams is called after mutating lp so the view requests a
        // new layout.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        } else {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setSize(int width, int height, View view) {
        setLayoutSize(width, height, view);
    }

    public static void applyLayoutParams(int width, int height, View view) {
        setLayoutSize(width, height, view);
    }

    public static void setWrapContentParams(int width, int height, View view) {
        setLayoutSize(width, height, view);
    }

    public static void setSizeParams(int width, int height, View view) {
        setLayoutSize(width, height, view);
    }
}
