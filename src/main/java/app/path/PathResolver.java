/*
 * Resolves a configured file path in three steps: it unifies separators to ls, substitutes values
 * from config, and fails when a known placeholder is still present afterwards. When substitution
 * left the path unchanged and rootPath is not blank, the result is rootPath prefixed to it, e.g.
 * "data/x.txt" with root "/mnt/" gives "/mnt/data/x.txt".
 */
package app.path;

import image.header.StringUtils2;

import java.util.Hashtable;

public class PathResolver {
    public static String[] PLACEHOLDERS = new String[] { "%SANDBOX%", "%SDCARD%", "%EXT_SDCARD%", "%APP_PACKAGE_NAME%", "%EXT_PROPERTIES%", "%BACKUPS%", "%WEBAPPS%"};

    public static String resolvePath(final String basePath, String rootPath, final Hashtable config, final String ls) throws Exception {
        final String startTime = normalizeSeparators(basePath, ls);
        final String runID = StringUtils2.substituteValues(config, startTime);
        final String targetPath = runID;

        // Any placeholder left after substitution has no media behind it
        for (final String replItem : PLACEHOLDERS) {
            if (targetPath.contains(replItem)) {
                throw new Exception("Cannot resolve filepath placeholder " + replItem + " for path " + basePath +
                        " (The associated media for the filepath placeholder is not available)");
            }
        }

        if (StringUtils2.equalsSafe(startTime, targetPath) && !StringUtils2.isBlank(rootPath)) {
            return normalizeSeparators(rootPath + startTime, ls);
        }

        return normalizeSeparators(targetPath, ls);
    }

    /**
     * Doubled separators are replaced before single ones, so a pair becomes one ls rather than
     * two; a blank path, including null, is returned as it came.
     */
    public static String normalizeSeparators(final String path, String ls) {
        if (StringUtils2.isBlank(path)) return path;
        final String t = StringUtils2.replaceAll(path, "//", ls);
        String s2 = StringUtils2.replaceAll(t, "/", ls);
        final String res = StringUtils2.replaceAll(s2, "\\\\", ls);
        s2 = StringUtils2.replaceAll(res, "\\", ls);
        return s2;
    }
}
