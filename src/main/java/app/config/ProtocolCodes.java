/*
 * Abstract base for one version step: a subclass is built with a Codec and a Loader, keeps them in
 * two public final fields, and supplies six String getters, which VersionMigrator calls in a fixed
 * order. The class also carries six public static tables of int codes that no method in this class
 * reads.
 */
package app.config;

import app.storage.codec.Codec;
import app.wire.join.Loader;

/**
 * Base for one version step in VersionMigrator. That class ignores the returned strings: migrating
 * down calls getDescription, getTitle, getSubtitle; upgrading calls getActionLabel, getFooter,
 * getHint.
 */
public abstract class ProtocolCodes {

    /**
     * Each table is final only as a reference, so any code can still change its elements, and
     * every user of the class sees the change.
     */
    public static final int firstCodes[] = {2, 1, 3, 4, 5, 6, 7, 15, 
        19, 24, 30, 32, 34, 37, 38};
    public static final int secondCodes[] = {8, 12, 27, 28, 31, 
        33, 35, 36, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 
        56, 57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68, 69, 70, 72, 74, 
        76, 78, 181, 182, 210, 211, 213, 214, 217, 218, 219, 220, 221, 
        222, 223, 224, 235, 236, 237, 269, 271, 272, 273, 274, 275, 277};
    public static final int thirdCodes[] = {13, 20, 21, 22, 23, 25, 
        26, 40, 63, 79, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 
        247, 248, 249, 250, 251, 252, 254, 255, 257, 268};
    public static final int fourthCodes[] = {16, 17, 18, 29, 39, 41};
    public static final int fifthCodes[] = {
        71, 73, 75, 77, 180, 200, 201, 202, 203, 204, 205, 
        206, 207, 208, 209, 183, 184, 185, 186, 200, 201, 
        202, 203, 204, 205, 206, 207, 208, 209, 212, 
        215, 216, 238, 239, 240, 241, 242, 243, 244, 245, 
        246, 253, 256, 258, 259, 260, 261, 262, 263, 9, 
        264, 265, 266, 267, 276, 282, 283, 284, 285, 
        286, 287, 288, 289, 290, 291, 292, 293, 294, 
        295, 296, 297, 298, 299, 300, 301, 302, 303, 
        304, 305, 306, 307
    };

    public static final int sixthCodes[] = {11};

    public final Codec primary;
    public final Loader secondary;

    /**
     * Both arguments are stored as given, with no null checks.
     */
    public ProtocolCodes(Codec primaryCodec, Loader secondaryLoader)
    {
        primary = primaryCodec;
        secondary = secondaryLoader;
    }

    public abstract String getTitle();
    public abstract String getSubtitle();
    public abstract String getHint();
    public abstract String getDescription();
    public abstract String getActionLabel();
    public abstract String getFooter();
}
