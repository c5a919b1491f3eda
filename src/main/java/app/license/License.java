/*
 * Describes one software license and orders licenses case-insensitively by short name. A static
 * table, filled once when the class loads, maps byte ids 1 to 3 to triples of name, full name and
 * URL.
 */
package app.license;

import app.list.sort.Orderable;
import image.header.StringUtils2;

import java.util.Hashtable;

public class License implements Orderable {
    /**
     * Keys are boxed Byte values, so lookups must use a Byte; an Integer 1 would not match.
     */
    public static Hashtable licenses;
    public final String name;
    public final String fullName;
    public final String url;
    public final byte id;

    static {
        licenses = new Hashtable();
        licenses.put((byte)1, new String[]{"ALv2", "Apache License Version 2.0", "http://www.apache.org/licenses/LICENSE-2.0"});
        licenses.put((byte)2, new String[]{"MIT", "The MIT License", "https://opensource.org/licenses/MIT"});
        licenses.put((byte)3, new String[]{"BSD", "Berkeley Software Distribution License", "Berkeley Software Distribution License"});
    }

    public License(final String name, final String fullName, final String url, final byte id) {
        this.name = name;
        this.fullName = fullName;
        this.url = url;
        this.id = id;
    }

    @Override
    public int compareTo(final Object o) {
        // Any argument that is not a License, including null, compares as equal (0).
        if (o != null && o instanceof License) {
            final License license = (License)o;
            // Both names are lowercased first, so "MIT" and "mit" compare as equal.
            return StringUtils2.compareSafe(this.name.toLowerCase(), license.name.toLowerCase());
        }
        return 0;
    }
}
