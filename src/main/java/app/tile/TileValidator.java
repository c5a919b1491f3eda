/*
 * Checks tile parameters for each attribute type. validate fills in a missing width or height from
 * the type's defaults and checks the pair against that type's table of allowed size codes.
 * validateRange checks a numeric string against bounds given by the caller, such as minValue and
 * maxValue. Each check returns null when the input is accepted, and otherwise an English message
 * with its placeholders replaced by the values and size names.
 */
package app.tile;

import image.header.StringUtils2;

/** Implements validation and parsing for tiles, based on their specific limitations */
public class TileValidator
{

    public static String validate(byte attributeType, Byte width, Byte height)
    {
        // A null width or height falls back to the type's default, so validate(103, null, null)
        // checks {1, 2}, which table 103 accepts.
        byte w = (width != null) ? width.byteValue() : defaultWidth(attributeType);
        byte h = (height != null) ? height.byteValue() : defaultHeight(attributeType);
        switch (attributeType) {
            case 101: return validateSize(attributeType, w, h, VALID_SIZES_101);
            case 102: return validateSize(attributeType, w, h, VALID_SIZES_102);
            case 103: return validateSize(attributeType, w, h, VALID_SIZES_103);
            case 104: return validateSize(attributeType, w, h, VALID_SIZES_104);
            case 105: return validateSize(attributeType, w, h, VALID_SIZES_105);
            case 106: return validateSize(attributeType, w, h, VALID_SIZES_106);
        }
        // Types outside 101 to 106 have no size table and are always accepted.
        return null;
    }

    public static String validateSize(byte attributeType, byte width, byte height, byte[][] validSizes)
    {
        for (int i = 0; i < validSizes.length; i++) {
            // Column 0 of a row is the width and column 1 is the height; the order of the rows
            // does not matter.
            if (width == validSizes[i][0] && height == validSizes[i][1]) {
                return null;
            }
        }
        // Sizes appear by name, so width 5 with height 0 for type 104 reads width=FULL,
        // height=QUARTER.
        return "A tile with attributeType=%1% does not support the tile sizes width=%2%, height=%3%."
            .replaceAll("%1%", attributeType+"")
            .replaceAll("%2%", sizeName(width))
            .replaceAll("%3%", sizeName(height));
    }

    public static String validateRange(String value, float minValue, float maxValue)
    {
        // A blank value passes unchecked; non-numeric text makes Float.parseFloat throw
        // NumberFormatException instead of returning a message.
        if (!StringUtils2.isBlank(value)) {
            float nvalue = Float.parseFloat(value);
            // Both bounds are inclusive: with type 104's limits of 0 and 100, "100" passes and
            // "100.5" fails.
            if (nvalue < minValue || nvalue > maxValue) {
                return "The value='%1%' is not a valid value (minValue=%2%, maxValue=%3%)."
                    .replaceAll("%1%", value)
                    .replaceAll("%2%", minValue+"")
                    .replaceAll("%3%", maxValue+"");
            }
        }
        return null;
    }

    // Valid Tile Sizes -------------------------------------------------------
    // Sizes: 0=QUARTER, 1=ONE_THIRD, 2=HALF, 3=TWO_THIRDS, 4=THREE_QUARTERS, 5=FULL (see sizeName)

    public static final byte[][] VALID_SIZES_101 = {
        {0, 0},
        {1, 0},
        {2, 0},
        {3, 0},
        {4, 0},
        {5, 0},
        {2, 2},
        {3, 2},
        {4, 2},
        {5, 2}
    };

    public final static byte[][] VALID_SIZES_102 = {
        {0, 0},
        {1, 0},
        {2, 0},
        {3, 0},
        {4, 0},
        {5, 0},
    };

    public final static byte[][] VALID_SIZES_103 = {
        {1, 1},
        {1, 2},
        {1, 3},
        {2, 0},
        {2, 1},
        {2, 2},
        {2, 3},
        {2, 4},
        {3, 0},
        {3, 1},
        {3, 2},
        {3, 3},
        {3, 4},
        {3, 5},
        {4, 0},
        {4, 1},
        {4, 2},
        {4, 3},
        {4, 4},
        {4, 5},
        {5, 0},
        {5, 1},
        {5, 2},
        {5, 3},
        {5, 4},
        {5, 5},
    };

    public final static byte[][] VALID_SIZES_104 = {
        {2, 1},
        {2, 2},
        {3, 1},
        {3, 2},
        {4, 1},
        {4, 2},
        {5, 1},
        {5, 2},
    };

    /**
     * Type 106 allows the same pairs as type 104.
     */
    public final static byte[][] VALID_SIZES_106 = {
        {2, 1},
        {2, 2},
        {3, 1},
        {3, 2},
        {4, 1},
        {4, 2},
        {5, 1},
        {5, 2},
    };

    /**
     * Type 105 allows only widths 4 and 5, each with height 1 or 2.
     */
    public final static byte[][] VALID_SIZES_105 = {
        {5, 1},
        {5, 2},
        {4, 1},
        {4, 2},
    };

    /**
     * Types without a listed bound fall back to plus or minus Float.MAX_VALUE, so any finite value
     * passes for them.
     */
    public static float maxValue(byte attributeType)
    {
        switch (attributeType) {
            case 105: return 999999f;
            case 104: return 100f;
            case 106: return 5f;
            case 101: return 9999f;
        }
        return Float.MAX_VALUE;
    }

    public static float minValue(byte attributeType)
    {
        switch (attributeType) {
            case 105: return -999999f;
            // 106 falls through to 104, so both have a lower bound of 0.
            case 106:
            case 104: return 0f;
            case 101: return -9999f;
        }
        return -Float.MAX_VALUE;
    }

    /**
     * For each type from 101 to 106, the default width and height form a pair that the type's own
     * table accepts; for example, 105 defaults to {5, 2}.
     */
    public static byte defaultWidth(byte attributeType)
    {
        switch (attributeType) {
            case 105: return 5;
            case 103: return 1;
            case 102: return 0;
        }
        return 2;
    }

    public static byte defaultHeight(byte attributeType)
    {
        switch (attributeType) {
            case 102: return 0;
        }
        return 2;
    }

    /**
     * Codes outside 0 to 5 map to an empty string, so the message then shows an empty size name.
     */
    public static String sizeName(byte value)
    {
        switch (value) {
            case 1: return "ONE_THIRD";
            case 2: return "HALF";
            case 0: return "QUARTER";
            case 4: return "THREE_QUARTERS";
            case 5: return "FULL";
            case 3: return "TWO_THIRDS";
        }
        return "";
    }

}
