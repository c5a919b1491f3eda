/*
 * Accepts directory entries whose name up to the first dot equals the prefix: with prefix "data",
 * both "data.db" and "data" match, but "database.db" does not.
 */
package app.filter;

import image.header.StringUtils2;

import java.io.File;
import java.io.FilenameFilter;

public class PrefixFilenameFilter implements FilenameFilter
{
    public final String prefix;

    public PrefixFilenameFilter(final String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        // compare the part of the name before the first dot
        final int dot = name.indexOf(".");
        return StringUtils2.equalsSafe(prefix, dot < 0 ? name : name.substring(0, dot));
    }
}
