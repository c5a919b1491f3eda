/*
 * Translates numeric customizing ids into client appearance and behaviour settings:
 * getCustomization reads one value and setCustomValue checks and stores one. Incoming values pass
 * through the parse helpers, which turn loosely typed input into a bounded byte, short, int,
 * boolean, colour or string and throw before anything is changed. Most colours live in the
 * IconLayoutSettings built from records 41 and 39, and saveLayoutSettings or saveButtonStyles
 * writes them back whole after each change; other values go to the ClientSettings object, and
 * splash values go to the platform's splash configuration. Ids below 501 and from 800 to 999 carry
 * image bytes instead: loadIconData reads custom icons from the CustomIcons table, getCustomIcon
 * checks them against per-id size tables, decodes and caches them, and setCustomIcon replaces
 * them. clientSettings must be assigned from outside before any id that uses it is read or
 * written.
 */
package app.customization;

import android.database.Cursor;

import app.connect.FontManager;
import app.connect.ImageCodec;
import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.connect.SplashScreenConfig;
import app.controller.state.OptionsMenuState;
import app.data.sqlite.CustomIconStore;
import app.error.CodedException;
import app.layout.style.ColorPair;
import app.layout.style.Insets;
import app.session.ClientSettings;
import app.session.engine.Resolver;
import app.session.engine.StartupDelegate;
import app.storage.core.Store;
import app.storage.events.Listener;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.text.StringBuilders;
import app.util.ByteUtils;
import app.wire.filter.Handler2;
import app.wire.hooks.Reader;
import image.header.ImageInfo;
import image.header.ImageSniffer;
import image.header.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public class CustomizationManager {

    /**
     * Shared sentinel meaning no size limit. getIconDimensions and getIconLimits return this very
     * instance for id 0, and decodeImage passes it as the target size. decodeCustomIcon compares
     * against it with ==, so a separate ImageInfo built with the same (-1, -1, -1) values would
     * still be tested with isLargerThan rather than treated as unlimited.
     */
    public static final ImageInfo unconstrainedSize = new ImageInfo(-1, -1, -1);

    /**
     * Taken from the registry's settings. Every use in this class casts it to SplashScreenConfig:
     * for the splash colours, the image fit, the size tables and the bundled icon fallback. The
     * object the registry supplies must therefore be of that type, or the first such use throws
     * ClassCastException.
     */
    public final Listener platform;
    /**
     * The engine record store. Records 41 and 39 hold the serialised colour array and colour
     * pairs: the constructor and refresh read them, and saveLayoutSettings and saveButtonStyles
     * overwrite them. Its getInfo() also supplies the icon store.
     */
    public final AbstractRecordStore recordStore;
    /**
     * Consulted only when id 617 is written, to get the list of languages a requested code is
     * matched against.
     */
    public final Localizer localizer;
    /**
     * Owner of the database that holds the CustomIcons table: loadIconData queries that database
     * directly with a raw query, and setCustomIcon writes through setIcon.
     */
    public final CustomIconStore iconStore;
    /**
     * Decoded custom icons keyed by a Short icon id. getCustomIcon adds an entry after a
     * successful decode, and setCustomIcon removes one once replacement bytes have passed
     * validation. Hashtable refuses null keys and values, which is why getCustomIcon returns
     * before put when loading or decoding yields null.
     */
    public final Hashtable iconCache;
    /**
     * The registry's sensors object; every decode in this class casts it to ImageCodec and calls
     * decodeImageData on it, so it must be of that type.
     */
    public final Reader imageDecoder;
    /**
     * The registry's assets object. When it is null, id 630 is refused with code 414 before the
     * font name is looked at. Otherwise it is cast to FontManager so that its fontFamilies list
     * can be searched.
     */
    public final Handler2 customFontSupport;
    /**
     * Holds the colour values and colour pairs. Every colour id except 590, 1018 and 1103 reads
     * and writes through this object. saveLayoutSettings serialises its colors array and
     * saveButtonStyles serialises its colorPairs array.
     */
    public final IconLayoutSettings iconLayout;
    /**
     * The Resolver given to the constructor; the same instance is also passed into
     * IconLayoutSettings when that object is built.
     */
    public final Resolver resourceLoader;
    /**
     * Receives errors that are reported instead of thrown: a failed icon load in getCustomIcon,
     * and a language code for id 617 that the localizer does not offer. In both cases the caller
     * continues normally.
     */
    public final StartupDelegate startupDelegate;
    /**
     * Never assigned in this class. Every clientSettings read in getCustomization and every write
     * in setCustomValue dereferences it, so it must be set by the owner before such an id is used,
     * or those calls throw NullPointerException.
     */
    public ClientSettings clientSettings;
    public ImageStateHelper helper;
    /** The colours and sizes that the screens style their views with; ControllerStateSync reads it too. */
    public app.layout.style.Metrics styleDefaults;

    /**
     * Pulls its collaborators out of the store, then loads the two stored records and builds the
     * layout settings from them. The store must be a ServiceRegistry or the casts throw
     * ClassCastException. The order matters: recordStore has to be set before iconStore and before
     * the record reads, and iconLayout before styleDefaults and helper.
     */
    public CustomizationManager(Store store, Resolver resolver, StartupDelegate delegate) {
        this.iconCache = new Hashtable();
        this.platform = ((ServiceRegistry) store).settings;
        ServiceRegistry registry = (ServiceRegistry) store;
        // The engine has to be taken first, because getInfo() and readBytes() are called on it
        // right after.
        this.recordStore = registry.getEngine();
        this.localizer = registry.resources;
        // The icon store comes from the engine, so this relies on recordStore having been assigned
        // on the line above.
        this.iconStore = this.recordStore.getInfo();
        this.imageDecoder = registry.sensors;
        this.customFontSupport = registry.assets;
        this.resourceLoader = resolver;
        this.startupDelegate = delegate;
        // Record 41 is read raw and handed to IconLayoutSettings. saveLayoutSettings later writes
        // the same record as 91 big-endian ints, so the format it writes must stay what
        // IconLayoutSettings parses here, or a restart would load shifted or truncated colours.
        byte[] layoutData = this.recordStore.readBytes(41);
        // Record 39 carries the colour pairs that saveButtonStyles writes as five entries of int,
        // int, byte. It is read now because IconLayoutSettings takes both records in its
        // constructor.
        byte[] buttonData = this.recordStore.readBytes(39);
        this.iconLayout = new IconLayoutSettings(layoutData, buttonData, resolver, true);
        // The screens style their views with the same object, so a customized color shows at once.
        this.styleDefaults = this.iconLayout;
        // helper receives this before construction ends, so ImageStateHelper must not depend
        // on fields assigned after this line. clientSettings is still null at this point.
        this.helper = new ImageStateHelper(this, true);
    }

    /** Reads the stored layout colours and button pairs again (records 41 and 39). */
    public void refresh() {
        // Replaces the in-memory colours with what the store holds. Every colour write through
        // setCustomValue saves immediately afterwards, so nothing set that way is lost by
        // reloading here.
        this.iconLayout.setLayoutSettings(this.recordStore.readBytes(41));
        // The pairs are reloaded second. Values read afterwards through getCustomization reflect
        // the stored records, and so do the screens that share the object through styleDefaults.
        this.iconLayout.setIconSettings(this.recordStore.readBytes(39));
    }

    /** The request of the options menu's command with this id, which refreshes the options screen. */
    public CommandRequest getCommand(short id) {
        // A new request object is built on every call. Nothing is cached or checked here, so any
        // short id is accepted, including one the options menu does not know.
        return new CommandRequest(id);
    }

    /**
     * The result is exactly ByteUtils.isValidColor for the text. No separate emptiness test is
     * made, so any text that fails the colour check counts as false here.
     */
    public static boolean isNotEmpty(String text) {
        return ByteUtils.isValidColor(text);
    }

    /**
     * Case-insensitive lookup of fontName among the FontManager's fontFamilies. A null helper, a
     * null or empty family list, or no match all give false. For example, with families {"Serif",
     * "Mono"} the name "MONO" matches, because both sides are lower-cased before equalsSafe
     * compares them.
     */
    public static boolean isFontSupported(String fontName, Handler2 fontSupport) {
        if (fontSupport == null) {
            return false;
        }
        // The helper must actually be a FontManager; any other Handler2 implementation makes this
        // cast throw ClassCastException.
        String[] families = ((FontManager) fontSupport).fontFamilies;
        // A null or zero-length family list skips the loop and gives false, without looking at
        // fontName.
        if (families != null && families.length > 0) {
            for (int index = 0; index < families.length; index++) {
                // Both fontName and the current family are lower-cased on every pass, so neither
                // may be null once the list is non-empty. The first match ends the search with
                // true.
                if (StringUtils2.equalsSafe(fontName.toLowerCase(), families[index].toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts a size only if it equals an entry of OptionsMenuState.logFileSizes, scanning from
     * index 0; an empty table rejects every size. parseMelLogFilesizeMax relies on it, so the
     * table alone decides which maximum log file sizes id 636 accepts.
     */
    public static boolean isAllowedValue(int size) {
        int index = 0;

        while (true) {
            // Running off the end of the table without a match means the size is not allowed.
            if (index >= OptionsMenuState.logFileSizes.length) {
                return false;
            }

            // Exact int equality, with no rounding to the nearest entry: a size one unit away from
            // a listed value is refused.
            if (size == OptionsMenuState.logFileSizes[index]) {
                break;
            }

            ++index;
        }

        return true;
    }

    /**
     * Builds, but does not throw, the error for a value of the wrong Java type; callers throw what
     * it returns. The text quotes value.toString(), or the word null, then the id, then the
     * expected type name. parseBoolean(539, 5) thus produces text beginning "Data type of the
     * value '5' for customizing id 539 is not valid. A " followed by Boolean. Every such error
     * carries code 414 and the byte 2.
     */
    public static CodedException typeMismatchError(short id, String expectedType, Object value) {
        StringBuilder message = StringBuilders.start("Data type of the value '").append(value != null ? value.toString() : "null").append("' for customizing id ").append(id).append(" is not valid. A ");
        return new CodedException((short) 414, StringBuilders.finishWithText(message, expectedType, " is expected."), (Throwable) null, (byte) 2);
    }

    /**
     * Accepts a Boolean object, or a String that reads true or false after lower-casing and
     * trimming, so " TRUE " gives true. Anything else ends in the Boolean type-mismatch error
     * rather than a default value: "yes", "1", the Integer 1 and null alike.
     */
    public static boolean parseBoolean(short id, Object value) {
        try {
            if (value instanceof Boolean) {
                // Plain unboxing; the instanceof test above already rules out null.
                return (Boolean) value;
            }
            if (value instanceof String) {
                String text = ((String) value).toLowerCase().trim();
                if (text.equals("true")) {
                    return true;
                }

                if (text.equals("false")) {
                    return false;
                }
            }
        } catch (Exception e) {
        }

        // Reached by every input that did not return above, so callers always get either a real
        // boolean or this error.
        throw typeMismatchError(id, "Boolean", value);
    }

    /**
     * Converts the accepted numeric types, and decimal strings, to int. Float, Boolean, Character,
     * null and any other type are not handled and give the Numeric type-mismatch error. Every
     * byte- and short-valued parse helper builds on this, so the conversions here set what the
     * narrowing casts in those helpers see.
     */
    public static int parseInt(short id, Object value) {
        try {
            // Short, Byte and Integer are unboxed and widened to int without loss.
            if (value instanceof Short) {
                return (Short) value;
            } else if (value instanceof Byte) {
                return (Byte) value;
            } else if (value instanceof Integer) {
                return (Integer) value;
            } else if (value instanceof Long) {
                // Long to int keeps only the low 32 bits, so out-of-range values wrap instead of
                // failing: 4294967297 becomes 1.
                return ((Long) value).intValue();
            } else if (value instanceof Double) {
                // Double to int truncates toward zero and saturates at the int limits: 3.9 becomes
                // 3, -2.7 becomes -2, and 1e12 becomes Integer.MAX_VALUE.
                return ((Double) value).intValue();
            } else if (value instanceof String) {
                // Integer.parseInt accepts only an optional sign and digits, so " 12" and "12.0"
                // fail. The NumberFormatException is caught below and becomes the type-mismatch
                // error, not a raw parse exception.
                return Integer.parseInt((String) value);
            }
        } catch (Exception e) {
        }

        // Every unhandled type and every failed string parse ends here, with the value's own text
        // quoted in the message.
        throw typeMismatchError(id, "Numeric", value);
    }

    /**
     * Any value except a byte array or a Hashtable is turned into text by ByteUtils.toStringValue,
     * so numbers and booleans are accepted for text settings. Binary and table values are refused
     * with the String type-mismatch error.
     */
    public static String parseString(short id, Object value) {
        if (!(value instanceof byte[]) && !(value instanceof Hashtable)) {
            return ByteUtils.toStringValue(value);
        } else {
            throw typeMismatchError(id, "String", value);
        }
    }

    /**
     * Narrows the parsed int to short before the 1..500 test, so the test sees the wrapped value:
     * 65537 becomes 1 and passes, while 40000 becomes -25536 and fails. Id 1043 is its only caller
     * here.
     */
    public final short parseTableMaxRows(short id, Object value) {
        short rows = (short) parseInt(id, value);
        boolean valid;
        if (rows > 0 && rows <= 500) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            // Range failures in these parse helpers are plain RuntimeExceptions without a code.
            // Type failures from typeMismatchError, and the rejections in parseOrientation and
            // parseFontName, are CodedExceptions with code 414.
            throw new RuntimeException(StringBuilders.startWithTwoNumbers("The tablePreloadedMaxRows value ", rows, " for customizing id ", id, " is not valid. Value must be between 1 and ").append(500).toString());
        } else {
            return rows;
        }
    }

    /**
     * Byte cast first, then 0..3 inclusive. Because the cast keeps the low 8 bits, 259 becomes 3
     * and is accepted, while 128 becomes -128 and is refused. Id 1033 is its only caller here.
     */
    public final byte parseTableRowPadding(short id, Object value) {
        byte padding = (byte) parseInt(id, value);
        boolean valid;
        if (padding >= 0 && padding <= 3) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The tableRowPaddingVertical value ", padding, " for customizing id ", id, " is not valid"));
        } else {
            return padding;
        }
    }

    /**
     * Shared range check for every margin and padding side and for the combined four-side ids.
     * target changes only the message: parseThickness(1105, 7, "mainScreenMarginTop") fails with
     * text naming mainScreenMarginTop and id 1105.
     */
    public final byte parseThickness(short id, Object value, String target) {
        // The cast happens before isValidThickness, so 262 becomes 6 and is accepted, while 7 and
        // -1 are refused.
        byte thickness = (byte) parseInt(id, value);
        if (!isValidThickness(thickness)) {
            throw new RuntimeException(StringBuilders.finishWithNumber(StringBuilders.startWithNumberAndText("The thickness value ", thickness, " for ", target, " / customizing id "), id, " is not valid"));
        } else {
            return thickness;
        }
    }

    /**
     * 0..2 after the byte cast, tested by isValidRowAlignment. Ids 1022, 1034, 1072 and 1073 are
     * its callers.
     */
    public final byte parseAlignment(short id, Object value) {
        byte alignment = (byte) parseInt(id, value);
        if (!isValidRowAlignment(alignment)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The alignment value ", alignment, " for customizing id ", id, " is not valid"));
        } else {
            return alignment;
        }
    }

    /**
     * Turns a packed int colour back into the string form that getCustomization hands out.
     * setCustomValue 590 and 1103 also use it to store a parsed colour as text in the splash
     * configuration.
     */
    public final String formatId(int color) {
        return ByteUtils.formatColor(color);
    }

    /**
     * 0..2 after the byte cast, tested by isValidAlignment: the same numeric range as
     * parseAlignment, but through the other validator. Callers are ids 541, 544, 1047, 1050, 1055
     * and 1058.
     */
    public final byte parseColumnSizeTypeOrAlignment(short id, Object value) {
        byte alignment = (byte) parseInt(id, value);
        if (!isValidAlignment(alignment)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The alignment value ", alignment, " for customizing id ", id, " is not valid"));
        } else {
            return alignment;
        }
    }

    /**
     * Accepts 0 or 1 after the byte cast; id 1004 is its only caller.
     */
    public final byte parseButtonStyle(short id, Object value) {
        byte style = (byte) parseInt(id, value);
        if (!isValidButtonStyle(style)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The buttonStyle value ", style, " for customizing id ", id, " is not valid"));
        } else {
            return style;
        }
    }

    /**
     * The range 0..2 is tested inline rather than through isValidMonthviewStyle, which tests the
     * same range, so the two must change together. Id 1032 is its caller.
     */
    public final byte parseMonthviewStyle(short id, Object value) {
        byte style = (byte) parseInt(id, value);
        boolean valid;
        if (style >= 0 && style <= 2) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The calendarMonthviewStyle value ", style, " for customizing id ", id, " is not valid"));
        } else {
            return style;
        }
    }

    /**
     * Converts the value to text, checks it with ByteUtils.isValidColor and only then parses it to
     * a packed int, so an invalid colour throws before any setter or save runs. The text is
     * produced twice, once for the test and once for the parse. Used by every colour id that lives
     * in iconLayout and by 590 and 1103.
     */
    public final int parseColor(short id, Object value) {
        if (!ByteUtils.isValidColor(StringUtils2.valueOrEmpty(value))) {
            throw new RuntimeException("The color " + value + " for customizing id " + id + " is not valid");
        } else {
            return ByteUtils.parseColor(StringUtils2.valueOrEmpty(value));
        }
    }

    /**
     * Unlike parseColor, this returns the text itself and lets a blank string through untested. Id
     * 1018 can thus be cleared with "", while any non-blank value must still pass the colour test
     * and is kept as written.
     */
    public final String parseColorString(short id, Object value) {
        String color = StringUtils2.valueOrEmpty(value);
        // isBlank decides what counts as empty; blank input skips the colour test entirely.
        if (!StringUtils2.isBlank(color) && !ByteUtils.isValidColor(color)) {
            throw new RuntimeException("The color " + value + " for customizing id " + id + " is not valid");
        } else {
            return color;
        }
    }

    /**
     * Range 1..4, tested inline; 0 is refused here, unlike the 0-based ranges of most helpers.
     * isValidColumnSizeType tests the same range. Id 1046 is its caller.
     */
    public final byte parseColumnSizeType(short id, Object value) {
        byte sizeType = (byte) parseInt(id, value);
        boolean valid;
        if (sizeType >= 1 && sizeType <= 4) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The columnSizeType value ", sizeType, " for customizing id ", id, " is not valid"));
        } else {
            return sizeType;
        }
    }

    /**
     * 0..2 after the byte cast, via isValidDateFormat; id 1061 is its caller.
     */
    public final byte parseDateFormat(short id, Object value) {
        byte format = (byte) parseInt(id, value);
        if (!isValidDateFormat(format)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The dateFormat value ", format, " for customizing id ", id, " is not valid"));
        } else {
            return format;
        }
    }

    /**
     * Two separate checks, both with code 414: the platform must have font support at all, and the
     * text must then match one of its families case-insensitively. The returned name keeps the
     * caller's spelling, not the family's, so "mono" is stored as given even when the list holds
     * "Mono". No id takes part, so the messages carry none.
     */
    public final String parseFontName(Object value) {
        // Tested first, so on a platform without font support the value is never inspected.
        if (this.customFontSupport == null) {
            throw new CodedException((short) 414, "Font Customization is not supported for the current platform.");
        } else {
            String fontName = StringUtils2.valueOrEmpty(value);
            if (!isFontSupported(fontName, this.customFontSupport)) {
                throw new CodedException((short) 414, StringBuilders.concatText("Font (", fontName, ") is not supported for the current platform."));
            } else {
                return fontName;
            }
        }
    }

    /**
     * 0..6 after the byte cast. Besides the font size ids, it is also the check for ids 595, 598,
     * 1031, 1051 and 1059.
     */
    public final byte parseFontSize(short id, Object value) {
        byte size = (byte) parseInt(id, value);
        if (!isValidFontSize(size)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The fontSize value ", size, " for customizing id ", id, " is not valid"));
        } else {
            return size;
        }
    }

    /**
     * 0..3 after the byte cast. Besides the font style ids, it is also the check for ids 597,
     * 1052, 1054 and 1060.
     */
    public final byte parseFontStyle(short id, Object value) {
        byte style = (byte) parseInt(id, value);
        if (!isValidFontStyle(style)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The fontStyle value ", style, " for customizing id ", id, " is not valid"));
        } else {
            return style;
        }
    }

    /**
     * Narrows to short, then accepts 75..200 inclusive, tested inline with the same bounds as
     * isValidFontSizeMultiplier. Id 626 is its caller, and the value is kept as a short.
     */
    public final short parseFontSizeMultiplier(short id, Object value) {
        short multiplier = (short) parseInt(id, value);
        boolean valid;
        if (multiplier >= 75 && multiplier <= 200) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            throw new RuntimeException(StringBuilders.concatNumber("The font size multiplicator ", multiplier, " is not valid. Only values between 50 and 150 are allowed."));
        } else {
            return multiplier;
        }
    }

    /**
     * Unlike most helpers, this tests the range 0..5 on the full int before narrowing, so 261 is
     * refused instead of wrapping to 5. Ids 1020 and 1021 are its callers.
     */
    public final byte parseMaxButtons(short id, Object value) {
        int count = parseInt(id, value);
        if (!isValidMaxButtons(count)) {
            throw new RuntimeException(StringBuilders.startWithTwoNumbers("The maxButtons value ", count, " for customizing id ", id, " is not valid. Only values between ").append(0).append(" and ").append(5).append(" are allowed.").toString());
        } else {
            return (byte) count;
        }
    }

    /**
     * 0 or 1 after the byte cast; id 1014 is its caller.
     */
    public final byte parseIconButtonStyle(short id, Object value) {
        byte style = (byte) parseInt(id, value);
        if (!isValidIconButtonStyle(style)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The iconButtonStyle value ", style, " for customizing id ", id, " is not valid"));
        } else {
            return style;
        }
    }

    /**
     * 0..3 after the byte cast; ids 555 and 558 are its callers.
     */
    public final byte parseLineStyle(short id, Object value) {
        byte style = (byte) parseInt(id, value);
        if (!isValidLineStyle(style)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The lineStyle value ", style, " for customizing id ", id, " is not valid"));
        } else {
            return style;
        }
    }

    /**
     * 0..2 after the byte cast; ids 554, 557 and 563 are its callers.
     */
    public final byte parseLineWeight(short id, Object value) {
        byte weight = (byte) parseInt(id, value);
        if (!isValidLineWeight(weight)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The lineWeight value ", weight, " for customizing id ", id, " is not valid"));
        } else {
            return weight;
        }
    }

    /**
     * 0 or 1 after the byte cast; id 635 is its caller.
     */
    public final byte parseMelLogDestination(short id, Object value) {
        byte destination = (byte) parseInt(id, value);
        if (!isValidMelLogDestination(destination)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The melLogDestination value ", destination, " for customizing id ", id, " is not valid."));
        } else {
            return destination;
        }
    }

    /**
     * No numeric range: the value must appear in OptionsMenuState.logFileSizes (see
     * isAllowedValue). The full int is kept, so sizes beyond the byte range can pass. Id 636 is
     * its caller.
     */
    public final int parseMelLogFilesizeMax(short id, Object value) {
        int size = parseInt(id, value);
        if (!isAllowedValue(size)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The melLogFilesizeMax value ", size, " for customizing id ", id, " is not valid."));
        } else {
            return size;
        }
    }

    /**
     * 0..4 after the byte cast; id 634 is its caller.
     */
    public final byte parseMelLogLevelMax(short id, Object value) {
        byte level = (byte) parseInt(id, value);
        if (!isValidMelLogLevel(level)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The melLogLevelMax value ", level, " for customizing id ", id, " is not valid."));
        } else {
            return level;
        }
    }

    /**
     * Any int from 0 upward. A Long above the int range has already wrapped in parseInt and may
     * arrive here negative, in which case it is refused. Ids 621 and 622 are its callers.
     */
    public final int parseRate(short id, Object value) {
        int rate = parseInt(id, value);
        // 0 is accepted here, unlike parseSignatureStrokeWidth, which requires a value above 0.
        if (rate < 0) {
            throw new RuntimeException(StringBuilders.concatNumber("The rate value ", rate, " is not valid. Only 0 or positive values are allowed"));
        } else {
            return rate;
        }
    }

    /**
     * Tested as an int 0..100 before the narrowing cast, so every accepted value fits in a byte
     * unchanged. Id 623 is its caller.
     */
    public final byte parseRateRegression(short id, Object value) {
        int regression = parseInt(id, value);
        if (regression >= 0 && regression <= 100) {
            return (byte) regression;
        } else {
            throw new RuntimeException(StringBuilders.concatNumber("The rate regression value ", regression, " is not valid. Only values between 0 and 100 are allowed."));
        }
    }

    /**
     * Tested as an int 0..4 before narrowing; id 624 is its caller.
     */
    public final byte parseMinSignalLevel(short id, Object value) {
        int level = parseInt(id, value);
        if (level >= 0 && level <= 4) {
            return (byte) level;
        } else {
            throw new RuntimeException(StringBuilders.concatNumber("The min signal level value ", level, " is not valid. Only values between 0 and 4 are allowed."));
        }
    }

    /**
     * Bypasses parseInt, so only a Long is accepted: an Integer, Short or String such as "1" fails
     * with code 414. The Long is cut to int and then to byte before the 0..2 test, so 258 becomes
     * 2 and passes. Used for the weight byte of every colour pair: 504, 507, 510, 513 and 534.
     */
    public final byte parseOrientation(short id, Object value) {
        if (value instanceof Long) {
            byte orientation = (byte) ((Long) value).intValue();
            // The range test runs on the already narrowed byte, which is why wrapped values can
            // pass.
            if (orientation < 0 || orientation > 2) {
                throw new CodedException((short) 414, StringBuilders.concatNumber("Orientation value for customizing id ", id, " must be a Numeric with value either 0, 1 or 2"));
            }

            return orientation;
        } else {
            throw new CodedException((short) 414, StringBuilders.concatNumber("Orientation value for customizing id ", id, " must be a Numeric with value either 0, 1 or 2"));
        }
    }

    /**
     * 0..4 after the byte cast, tested inline; id 562 is its caller.
     */
    public final byte parseSelectionIndicatorStyle(short id, Object value) {
        byte style = (byte) parseInt(id, value);
        boolean valid;
        if (style >= 0 && style <= 4) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The SelectionIndicatorStyle value ", style, " for customizing id ", id, " is not valid"));
        } else {
            return style;
        }
    }

    /**
     * 0 or 1 via isValidSpacerStyle; id 1003 is its caller.
     */
    public final byte parseSpacerStyle(short id, Object value) {
        byte style = (byte) parseInt(id, value);
        if (!isValidSpacerStyle(style)) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The spacerStyle value ", style, " for customizing id ", id, " is not valid"));
        } else {
            return style;
        }
    }

    /**
     * 0..2 after the byte cast; id 1102 is its only caller, and that value goes to the splash
     * configuration.
     */
    public final byte parseSplashImageFit(short id, Object value) {
        byte fit = (byte) parseInt(id, value);
        boolean valid;
        if (fit >= 0 && fit <= 2) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            throw new RuntimeException(StringBuilders.concatTwoNumbers("The splash screen image fit value ", fit, " for customizing id ", id, " is not valid"));
        } else {
            return fit;
        }
    }

    /**
     * Any int above 0, tested without narrowing, so large values are kept as given. Id 620 is its
     * caller.
     */
    public final int parseSignatureStrokeWidth(short id, Object value) {
        int width = parseInt(id, value);
        boolean valid;
        if (width > 0) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            throw new RuntimeException(StringBuilders.concatNumber("The signature stroke width value ", width, " is not valid. Must be a value larger than 0."));
        } else {
            return width;
        }
    }

    /**
     * Serialises the five colour pairs in big-endian DataOutputStream order: two ints and a byte
     * each, 9 bytes per pair and 45 in all. It then overwrites record 39. The constructor and
     * refresh hand that record back to IconLayoutSettings, so this layout must match what it
     * parses. If colorPairs holds fewer than five entries or a null pair, the exception is caught
     * and reported as code 415, and the record is left untouched.
     */
    public final void saveButtonStyles() {
        AbstractRecordStore store = this.recordStore;
        IconLayoutSettings layout = this.iconLayout;

        byte[] data;
        try {
            // The stream writes to memory, so the catch is reached by failures such as a short
            // array or a null pair rather than by disk errors.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);

            // Fixed count of five. Changing how many pairs exist means changing this loop and the
            // reader of record 39 together.
            for (int index = 0; index < 5; ++index) {
                ColorPair pair = layout.colorPairs[index];
                output.writeInt(pair.first);
                output.writeInt(pair.second);
                output.writeByte(pair.weight);
            }

            // The byte array is complete before the write below, so a failure partway through
            // never stores a partial record.
            data = bytes.toByteArray();
        } catch (Exception e) {
            // The layout object itself is passed as the second argument of the error, alongside
            // the cause.
            throw new CodedException((short) 415, layout, e);
        }

        // The write sits outside the try, so an error from writeBytes reaches the caller
        // unwrapped.
        store.writeBytes(39, data);
    }

    /**
     * Writes all 91 colour ints (364 bytes) to record 41 on every call, even when only one colour
     * changed. A colors array shorter than 91 makes the loop throw, which surfaces as code 415
     * with the record unchanged.
     */
    public final void saveLayoutSettings() {
        AbstractRecordStore store = this.recordStore;
        IconLayoutSettings layout = this.iconLayout;

        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);

            // 91 is the fixed length of the stored colour record; IconLayoutSettings reads record
            // 41 back at construction and in refresh.
            for (int index = 0; index < 91; ++index) {
                output.writeInt(layout.colors[index]);
            }

            // Built fully in memory before the write, as in saveButtonStyles.
            data = bytes.toByteArray();
        } catch (Exception e) {
            throw new CodedException((short) 415, layout, e);
        }

        // Outside the try as well, so errors from the store itself are not turned into code 415.
        store.writeBytes(41, data);
    }

    /**
     * 0..2 inclusive; the check behind parseColumnSizeTypeOrAlignment.
     */
    public static boolean isValidAlignment(byte value) {
        boolean valid;
        if (value >= 0 && value <= 2) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0 or 1; the check behind parseButtonStyle.
     */
    public static boolean isValidButtonStyle(byte value) {
        boolean valid;
        if (value >= 0 && value <= 1) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..2; the same range that parseMonthviewStyle tests inline.
     */
    public static boolean isValidMonthviewStyle(byte value) {
        boolean valid;
        if (value >= 0 && value <= 2) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 1..4; the same range that parseColumnSizeType tests inline, so 0 is false here.
     */
    public static boolean isValidColumnSizeType(byte value) {
        boolean valid;
        if (value >= 1 && value <= 4) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..2; the check behind parseDateFormat.
     */
    public static boolean isValidDateFormat(byte value) {
        boolean valid;
        if (value >= 0 && value <= 2) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..6; the check behind parseFontSize and therefore behind every id that uses it.
     */
    public static boolean isValidFontSize(byte value) {
        boolean valid;
        if (value >= 0 && value <= 6) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 75..200; the same range that parseFontSizeMultiplier tests inline.
     */
    public static boolean isValidFontSizeMultiplier(short value) {
        boolean valid;
        if (value >= 75 && value <= 200) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..3; the check behind parseFontStyle.
     */
    public static boolean isValidFontStyle(byte value) {
        boolean valid;
        if (value >= 0 && value <= 3) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..5 on the full int; the check behind parseMaxButtons, applied before any narrowing.
     */
    public static boolean isValidMaxButtons(int value) {
        boolean valid;
        if (value >= 0 && value <= 5) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0 or 1; the check behind parseIconButtonStyle.
     */
    public static boolean isValidIconButtonStyle(byte value) {
        boolean valid;
        if (value >= 0 && value <= 1) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..3; the check behind parseLineStyle.
     */
    public static boolean isValidLineStyle(byte value) {
        boolean valid;
        if (value >= 0 && value <= 3) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..2; the check behind parseLineWeight.
     */
    public static boolean isValidLineWeight(byte value) {
        boolean valid;
        if (value >= 0 && value <= 2) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0 or 1; the check behind parseMelLogDestination.
     */
    public static boolean isValidMelLogDestination(byte value) {
        boolean valid;
        if (value >= 0 && value <= 1) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..4; the check behind parseMelLogLevelMax.
     */
    public static boolean isValidMelLogLevel(byte value) {
        boolean valid;
        if (value >= 0 && value <= 4) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..4; the same range that parseMinSignalLevel tests on its int before narrowing.
     */
    public static boolean isValidRateLevel(byte value) {
        boolean valid;
        if (value >= 0 && value <= 4) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Strictly greater than 0, the same test parseSignatureStrokeWidth makes inline, so 0 gives
     * false.
     */
    public static boolean isPositive(int value) {
        boolean valid;
        if (value > 0) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0 or 1; the check behind parseSpacerStyle.
     */
    public static boolean isValidSpacerStyle(byte value) {
        boolean valid;
        if (value >= 0 && value <= 1) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 1..500; the same range that parseTableMaxRows tests inline.
     */
    public static boolean isValidTableMaxRows(short value) {
        boolean valid;
        if (value > 0 && value <= 500) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..3; the same range that parseTableRowPadding tests inline.
     */
    public static boolean isValidVerticalPadding(byte value) {
        boolean valid;
        if (value >= 0 && value <= 3) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..6; the check behind parseThickness, and so behind every margin and padding id, single
     * side or combined.
     */
    public static boolean isValidThickness(byte value) {
        boolean valid;
        if (value >= 0 && value <= 6) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 0..2; the check behind parseAlignment.
     */
    public static boolean isValidRowAlignment(byte value) {
        boolean valid;
        if (value >= 0 && value <= 2) {
            valid = true;
        } else {
            valid = false;
        }

        return valid;
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Returns the current value of one customizing id, mostly boxed as Byte, Boolean, Integer,
     * Short, Long or String, with colours turned back into strings by formatId. Ids 501..799 and
     * 1000 upward are looked up in a chain of switches, each default passing on to the next block
     * of ids; an id that no block lists yields null. Every other id is an image id, read through
     * loadIconData except for the splash and push ids. name matters only for ids 640 and 680.
     */
    public Object getCustomization(short id, String name) throws Exception {
        // 32767 is handled before everything else: it reads as null here and is a no-op in
        // setCustomValue.
        if (id == 32767) {
            return null;
        }
        // Selects the settings ids: 501..799 and 1000 upward. Ids 800..999, and everything below
        // 501 including negative ids, skip the switches and reach the image branch after them.
        if (id >= 501 && (id < 800 || id >= 1000)) {
            switch (id) {
                case 501: {
                    // A null title falls back to the localised main-title text, so this id never
                    // returns a null title as long as the localization lookup gives text.
                    String title = this.clientSettings.mainMenuTitle;
                    return title != null ? title : this.clientSettings.localization.getText("main-title");
                }
                case 502:
                    // Ids 502..513 come in groups of three per colour pair: first colour, second
                    // colour and the pair's weight byte. 532..534 follow the same pattern for one
                    // more pair.
                    return this.formatId(this.iconLayout.getColorPair502().getFirst());
                case 503:
                    return this.formatId(this.iconLayout.getColorPair502().getSecond());
                case 504:
                    // The weight is boxed as a Byte, matching the byte that parseOrientation
                    // produces when it is set.
                    return new Byte(this.iconLayout.getColorPair502().weight);
                case 505:
                    return this.formatId(this.iconLayout.getColorPair505().getFirst());
                case 506:
                    return this.formatId(this.iconLayout.getColorPair505().getSecond());
                case 507:
                    return new Byte(this.iconLayout.getColorPair505().weight);
                case 508:
                    return this.formatId(this.iconLayout.getColorPair508().getFirst());
                case 509:
                    return this.formatId(this.iconLayout.getColorPair508().getSecond());
                case 510:
                    return new Byte(this.iconLayout.getColorPair508().weight);
                case 511:
                    return this.formatId(this.iconLayout.getColorPair511().getFirst());
                case 512:
                    return this.formatId(this.iconLayout.getColorPair511().getSecond());
                case 513:
                    return new Byte(this.iconLayout.getColorPair511().weight);
                case 514:
                    // getColorAt reads by position: 514 and 515 use positions 0 and 1, 525 and 526
                    // use 11 and 12, 529..531 use 15..17, and 564 uses 26. The other colour ids go
                    // through named getters, and their slots are decided inside
                    // IconLayoutSettings.
                    return this.formatId(this.iconLayout.getColorAt(0));
                case 515:
                    return this.formatId(this.iconLayout.getColorAt(1));
                case 516:
                    // Each colour is stored as a packed int and only turned into text here, so
                    // every read produces a fresh string in formatId's form, whatever spelling was
                    // used when the colour was set.
                    return this.formatId(this.iconLayout.getColor516());
                case 517:
                    return this.formatId(this.iconLayout.getColor517());
                case 518:
                    return this.formatId(this.iconLayout.getColor518());
                case 519:
                    return this.formatId(this.iconLayout.getColor519());
                case 520:
                    return this.formatId(this.iconLayout.getColor520());
                case 521:
                    return this.formatId(this.iconLayout.getColor521());
                case 522:
                    return this.formatId(this.iconLayout.getColor522());
                case 523:
                    return this.formatId(this.iconLayout.getColor523());
                case 524:
                    return this.formatId(this.iconLayout.getColor524());
                case 525:
                    return this.formatId(this.iconLayout.getColorAt(11));
                case 526:
                    return this.formatId(this.iconLayout.getColorAt(12));
                case 527:
                    return this.formatId(this.iconLayout.getColor527());
                case 528:
                    return this.formatId(this.iconLayout.getColor528());
                case 529:
                    return this.formatId(this.iconLayout.getColorAt(15));
                case 530:
                    return this.formatId(this.iconLayout.getColorAt(16));
                case 531:
                    return this.formatId(this.iconLayout.getColorAt(17));
                case 532:
                    return this.formatId(this.iconLayout.getColorPair532().getFirst());
                case 533:
                    return this.formatId(this.iconLayout.getColorPair532().getSecond());
                case 534:
                    return new Byte(this.iconLayout.getColorPair532().weight);
                case 535:
                    // Text ids return the stored object as is, without formatting or a fallback.
                    return this.clientSettings.text535;
                case 536:
                    return this.clientSettings.text536;
                case 537:
                    return this.formatId(this.iconLayout.getColor537());
                case 538:
                    return this.formatId(this.iconLayout.getColor538());
                case 539:
                    // Booleans are boxed with new Boolean, so every call returns a fresh object;
                    // callers must compare with equals, not ==.
                    return new Boolean(this.clientSettings.synevelTableZebraStriping);
                case 540:
                    return this.formatId(this.iconLayout.getColor540());
                case 541:
                    // Byte-valued settings are boxed the same way. Their values lie in the ranges
                    // the matching parse helpers enforce when they are set through this class.
                    return new Byte(this.clientSettings.alignment541);
                case 542:
                    return new Byte(this.clientSettings.fontStyle542);
                case 543:
                    return new Byte(this.clientSettings.fontSize543);
                case 544:
                    return new Byte(this.clientSettings.alignment544);
                case 545:
                    return new Byte(this.clientSettings.fontStyle545);
                case 546:
                    return new Byte(this.clientSettings.fontSize546);
                case 547:
                    return new Byte(this.clientSettings.fontStyle547);
                case 548:
                    return new Byte(this.clientSettings.fontSize548);
                case 549:
                    return new Byte(this.clientSettings.fontStyle549);
                case 550:
                    return new Byte(this.clientSettings.fontSize550);
                case 551:
                    // Flags mixed into this block are 539, 551, 561, 565 and 566; the rest are
                    // colours, texts and byte settings.
                    return new Boolean(this.clientSettings.barcodeAssumeGs1);
                case 552:
                    return this.formatId(this.iconLayout.getColor552());
                case 553:
                    return this.formatId(this.iconLayout.getColor553());
                case 554:
                    return new Byte(this.clientSettings.headerSeparatorLineweight);
                case 555:
                    return new Byte(this.clientSettings.headerSeparatorLinestyle);
                case 556:
                    return this.formatId(this.iconLayout.getColor556());
                case 557:
                    return new Byte(this.clientSettings.footerSeparatorLineweight);
                case 558:
                    return new Byte(this.clientSettings.footerSeparatorLinestyle);
                case 559:
                    return this.formatId(this.iconLayout.getColor559());
                case 560:
                    return this.formatId(this.iconLayout.getColor560());
                case 561:
                    return new Boolean(this.clientSettings.imageSelectScreenSelectionInfo);
                case 562:
                    return new Byte(this.clientSettings.selectionIndicatorStyle562);
                case 563:
                    return new Byte(this.clientSettings.lineWeight563);
                case 564:
                    return this.formatId(this.iconLayout.getColorAt(26));
                case 565:
                    return new Boolean(this.clientSettings.calendarScreenToggleButton);
                case 566:
                    return new Boolean(this.clientSettings.calendarScreenMonthViewNoAppointmentsMode);
                case 567:
                    return this.clientSettings.text567;
                case 568:
                    return this.clientSettings.text568;
                case 569:
                    return this.clientSettings.text569;
                case 570:
                    return this.clientSettings.text570;
                case 571:
                    return this.clientSettings.text571;
                case 572:
                    // Ids 572..576 are read through getters rather than fields and return their
                    // text unchanged.
                    return this.clientSettings.getFooterActionMenuDirectButtonsAlt();
                case 573:
                    return this.clientSettings.getSynevelScreenIconButtonStyleAlt();
                case 574:
                    return this.clientSettings.getSynevelScreenSpacerStyleValue();
                case 575:
                    return this.clientSettings.getSynevelScreenButtonStyleValue();
                case 576:
                    return this.clientSettings.getCaptureSignatureWatermarkStyle();
                case 577:
                    return new Boolean(this.clientSettings.getSynevelScreenValueInfoFontStyleAlt2());
                case 578:
                    return new Boolean(this.clientSettings.getSynevelScreenAnswerMarginRightAlt());
                case 579:
                    return new Boolean(this.clientSettings.getSynevelScreenValueInfoFontSizeAlt2());
                case 580:
                    return this.formatId(this.iconLayout.getColor580());
                case 581:
                    return this.formatId(this.iconLayout.getColor581());
                case 582:
                    return this.formatId(this.iconLayout.getColor582());
                case 583:
                    return this.formatId(this.iconLayout.getColor583());
                case 584:
                    return this.formatId(this.iconLayout.getColor584());
                case 585:
                    return this.formatId(this.iconLayout.getColor585());
                case 586:
                    return this.formatId(this.iconLayout.getColor586());
                case 587:
                    return this.formatId(this.iconLayout.getColor587());
                case 588:
                    return this.formatId(this.iconLayout.getColor588());
                case 589:
                    return this.formatId(this.iconLayout.getColor589());
                case 590:
                    // Read from the platform's splash configuration rather than from iconLayout.
                    // setCustomValue 590 writes it there as a formatted string without saving any
                    // record.
                    return ((SplashScreenConfig) this.platform).getBackgroundColor("#ffaa00");
                case 591:
                    return this.formatId(this.iconLayout.getColor591());
                case 592:
                    return this.formatId(this.iconLayout.getColor592());
                case 593:
                    return this.formatId(this.iconLayout.getColor593());
                case 594:
                    return new Byte(this.clientSettings.getFontStyle594());
                case 595:
                    // Returned as a Byte. setCustomValue 595 checks incoming values with
                    // parseFontSize, so only 0..6 can be stored through this class.
                    return new Byte(this.clientSettings.getMelLogFilesizeMaxValue());
                case 596:
                    return this.formatId(this.iconLayout.getColor596());
                case 597:
                    return new Byte(this.clientSettings.getScreenTableMaxRowsEnabled());
                case 598:
                    return new Byte(this.clientSettings.getScreenTablePreloadedRowsValue());
                case 599:
                    // Returned as an Integer, mirroring setCustomValue 599, which stores
                    // parseInt's full int with no range check.
                    return new Integer(this.clientSettings.getSignatureMinPixels());
                default:
                    // Ids 601..607 sit in their own switch. Ids 600 and 608 are not listed
                    // anywhere, so they pass through every later switch and end as null.
                    switch (id) {
                        case 601:
                            // Returned exactly as the getter gives it, with no boxing here.
                            return this.clientSettings.getMaxUploadSize();
                        case 602:
                            // The search offset and count are widened to Long on the way out,
                            // while setCustomValue takes them in as ints through parseInt.
                            return new Long(this.clientSettings.getSearchLimitOffset());
                        case 603:
                            return new Boolean(this.clientSettings.getSynevelScreenValueHintFontSizeAlt());
                        case 604:
                            return new Boolean(this.clientSettings.getSynevelScreenValueHintFontStyleAlt());
                        case 605:
                            return new Long(this.clientSettings.getSearchLimitCount());
                        case 606:
                            return this.clientSettings.getEncodingCodepageValue();
                        case 607:
                            return new Boolean(this.clientSettings.getSynevelScreenValueFontStyleAlt());
                        default:
                            // Ids 609..637; 608 is not listed and reads as null.
                            switch (id) {
                                case 609:
                                    // Ids 609..613 all read from the object returned by
                                    // getMainScreenItemMarginBottom, so that object must exist,
                                    // while setCustomValue writes them through setters on
                                    // clientSettings itself.
                                    return this.clientSettings.getMainScreenItemMarginBottom().getText609();
                                case 610:
                                    return new Integer(this.clientSettings.getMainScreenItemMarginBottom().getNumber610());
                                case 611:
                                    return this.clientSettings.getMainScreenItemMarginBottom().getText611();
                                case 612:
                                    return this.clientSettings.getMainScreenItemMarginBottom().getText612();
                                case 613:
                                    return new Boolean(this.clientSettings.getMainScreenItemMarginBottom().isEnabled613());
                                case 614:
                                    return new Boolean(this.clientSettings.getMainScreenItemPaddingBottom());
                                case 615:
                                    // 615 combines two settings: while the push flag is on it
                                    // reports 0, otherwise the stored main menu style. This
                                    // mirrors setCustomValue 615, where 0 sets the flag, and 1 or
                                    // 2 clear it and store the style. Writing 2 then reading gives
                                    // 2, and writing 0 gives 0.
                                    if (this.clientSettings.isPushEnabled()) {
                                        return new Integer(0);
                                    }

                                    return new Integer(this.clientSettings.getMainMenuStyle());
                                case 616:
                                    // Same encoding as 615, using the AnswerMarginLeftAlt flag and
                                    // the category style: 0 while the flag is on, the stored style
                                    // otherwise.
                                    if (this.clientSettings.getSynevelScreenAnswerMarginLeftAlt()) {
                                        return new Integer(0);
                                    }

                                    return new Integer(this.clientSettings.getSynevelCategoryStyle());
                                case 617:
                                    // Returns the code that setCustomValue 617 stored, which is
                                    // the entry matched from the localizer's list rather than the
                                    // caller's own text.
                                    return this.clientSettings.getLanguageCode();
                                case 618:
                                    return new Boolean(this.clientSettings.isEnabled618());
                                case 619:
                                    return new Boolean(this.clientSettings.isEnabled619());
                                case 620:
                                    return new Integer(this.clientSettings.getMainScreenItemPaddingRight());
                                case 621:
                                    return new Integer(this.clientSettings.getSynevelScreenHorGroupRowAlignmentVertical());
                                case 622:
                                    return new Integer(this.clientSettings.getHeaderSeparatorWidth());
                                case 623:
                                    return new Byte(this.clientSettings.getSynevelScreenColumnSizeTypeValue());
                                case 624:
                                    return new Integer(this.clientSettings.getTableRowPaddingVertical());
                                case 625:
                                    return new Boolean(this.clientSettings.getSynevelCategoryNameFontStyle());
                                case 626:
                                    // Returned as a Short, because parseFontSizeMultiplier narrows
                                    // to short when the value is set.
                                    return new Short(this.clientSettings.getFontSizeMultiplicatorValue());
                                case 627:
                                    return new Boolean(this.clientSettings.getSynevelCategorySubTextFontStyle());
                                case 628:
                                    return new Boolean(this.clientSettings.getSynevelCategoryNameFontSize());
                                case 629:
                                    return new Boolean(this.clientSettings.getSynevelCategorySubTextStyle());
                                case 630:
                                    // Returned as a new String copy of the stored font name, so
                                    // callers never receive the stored instance.
                                    return new String(this.clientSettings.getFontName());
                                case 631:
                                    return new Boolean(this.clientSettings.isEnabled631());
                                case 632:
                                    return new Boolean(this.clientSettings.isAutosyncVisible());
                                case 633:
                                    return new Boolean(this.clientSettings.isEnabled633());
                                case 634:
                                    return new Byte(this.clientSettings.getMainScreenPaddingRight());
                                case 635:
                                    return new Byte(this.clientSettings.getMainScreenPaddingLeft());
                                case 636:
                                    return new Integer(this.clientSettings.getMainMenuItemPadding());
                                case 637:
                                    return new Boolean(this.clientSettings.getCommandOkLabel());
                                default:
                                    // Ids 640..686; 638 and 639 are not listed and read as null.
                                    switch (id) {
                                        case 640:
                                            // 640 and 680 are keyed by the caller's name: 640
                                            // returns the named option's value, and 680 whether
                                            // that option is enabled. Every other id ignores name.
                                            return this.clientSettings.getOptionByName(name);
                                        case 641:
                                            return new Boolean(this.clientSettings.isOnlineSyncShowProgress());
                                        case 642:
                                            return new Boolean(this.clientSettings.isEnabled642());
                                        case 643:
                                            return new Boolean(this.clientSettings.isEnabled643());
                                        case 644:
                                            return new Boolean(this.clientSettings.isEnabled644());
                                        case 645:
                                            return new Boolean(this.clientSettings.isProxyDisabled());
                                        case 646:
                                            return new Boolean(this.clientSettings.isEnabled646());
                                        case 647:
                                            return new Boolean(this.clientSettings.isEnabled647());
                                        case 648:
                                            return new Boolean(this.clientSettings.isEnabled648());
                                        case 649:
                                            return new Boolean(this.clientSettings.isEnabled649());
                                        case 650:
                                            return new Boolean(this.clientSettings.isEnabled650());
                                        case 651:
                                            return new Boolean(this.clientSettings.isEnabled651());
                                        case 652:
                                            return new Boolean(this.clientSettings.isEnabled652());
                                        case 653:
                                            return new Boolean(this.clientSettings.isEnabled653());
                                        case 654:
                                            return new Boolean(this.clientSettings.isEnabled654());
                                        case 655:
                                            return new Boolean(this.clientSettings.isPushOptionVisible());
                                        case 656:
                                            return new Boolean(this.clientSettings.isCalendarVisible());
                                        case 657:
                                            return new Boolean(this.clientSettings.isDialogPopupTitleVisible());
                                        case 658:
                                            return new Boolean(this.clientSettings.isEnabled658());
                                        case 659:
                                            return new Boolean(this.clientSettings.isEnabled659());
                                        case 660:
                                            return new Boolean(this.clientSettings.isEnabled660());
                                        case 661:
                                            return new Boolean(this.clientSettings.isCalendarMonthVisible());
                                        case 662:
                                            return new Boolean(this.clientSettings.isCalendarDayVisible());
                                        case 663:
                                            return new Boolean(this.clientSettings.isEnabled663());
                                        case 664:
                                            return new Boolean(this.clientSettings.isEnabled664());
                                        case 665:
                                            return new Boolean(this.clientSettings.isEnabled665());
                                        case 666:
                                            return new Boolean(this.clientSettings.getQuestionTextMarginTopValue());
                                        case 667:
                                            return new Boolean(this.clientSettings.getQuestionTextPaddingLeftValue());
                                        case 668:
                                            return new Boolean(this.clientSettings.getCategoryJumpVisible());
                                        case 669:
                                            return new Boolean(this.clientSettings.isEnabled669());
                                        case 670:
                                            return new Boolean(this.clientSettings.isSyncCounterVisible());
                                        case 671:
                                            return new Boolean(this.clientSettings.getCommandBackTextValue());
                                        case 672:
                                            return new Boolean(this.clientSettings.isEnabled672());
                                        case 673:
                                            return new Boolean(this.clientSettings.isSyncCounterTextVisible());
                                        case 674:
                                            return new Boolean(this.clientSettings.isEnabled674());
                                        case 675:
                                            return new Boolean(this.clientSettings.isEnabled675());
                                        case 676:
                                            return new Boolean(this.clientSettings.isEnabled676());
                                        case 677:
                                            return new Boolean(this.clientSettings.getDialogPopupButtonFontSize());
                                        case 678:
                                            return new Boolean(this.clientSettings.isSyncSilentVisible());
                                        case 679:
                                            return new Boolean(this.clientSettings.getQuestionTextPaddingRightValue());
                                        case 680:
                                            return new Boolean(this.clientSettings.isOptionEnabledByName(name));
                                        case 681:
                                            return new Boolean(this.clientSettings.isEnabled681());
                                        case 682:
                                            return new Boolean(this.clientSettings.isEnabled682());
                                        case 683:
                                            return new Boolean(this.clientSettings.isEnabled683());
                                        case 684:
                                            return new Boolean(this.clientSettings.isEnabled684());
                                        case 685:
                                            return new Boolean(this.clientSettings.isSyncCounterVisibleAlt());
                                        case 686:
                                            return new Boolean(this.clientSettings.isEnabled686());
                                        default:
                                            // Ids 1001 onward. 1000 itself falls inside the
                                            // settings range but is not listed, so it reads as
                                            // null.
                                            switch (id) {
                                                case 1001: {
                                                    // Combined four-side ids such as 1001 report a
                                                    // single byte only when all four sides agree, and
                                                    // null otherwise. After 1001 is set to 3, all four
                                                    // sides hold 3 and 1001 reads 3. After a later write
                                                    // of 5 to 1074 the sides differ, so 1001 reads null
                                                    // while 1074..1077 still read individually.
                                                    byte top = this.clientSettings.getSynevelScreenSubLabelAlignmentValue();
                                                    return Insets.allEqual(top, this.clientSettings.getSynevelScreenValueHintFontStyleValue(), this.clientSettings.getSynevelScreenValueFontSizeValue(), this.clientSettings.getSynevelScreenValueFontStyleValue()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1002: {
                                                    // The sides compared for 1002 are the values that
                                                    // ids 1082..1085 read one by one.
                                                    byte top = this.clientSettings.getCaptureSignatureScreenMinPixels();
                                                    return Insets.allEqual(top, this.clientSettings.getSynevelComplexGridScreenMarginRightValue(), this.clientSettings.getMargin1084(), this.clientSettings.getSynevelComplexLinearScreenMarginBottom()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1003:
                                                    return new Byte(this.clientSettings.getSpacerStyle1003());
                                                case 1004:
                                                    return new Byte(this.clientSettings.getButtonStyle1004());
                                                case 1005:
                                                    return this.formatId(this.iconLayout.getColor1005());
                                                case 1006:
                                                    return this.formatId(this.iconLayout.getColor1006());
                                                case 1007:
                                                    return this.formatId(this.iconLayout.getColor1007());
                                                case 1008:
                                                    return this.clientSettings.getCommandBackLabel();
                                                case 1009:
                                                    return this.clientSettings.getCategoryJumpLabel();
                                                case 1010:
                                                    return this.clientSettings.getText1010();
                                                case 1011:
                                                    return this.clientSettings.getCaptureSignatureWatermarkSize();
                                                case 1012:
                                                    return this.clientSettings.getSynevelScreenLabelAlignmentAlt();
                                                case 1013:
                                                    return this.clientSettings.getSynevelScreenLabelFontSizeAlt();
                                                case 1014:
                                                    return new Byte(this.clientSettings.getSynevelScreenIconButtonStyle());
                                                case 1015:
                                                    return this.clientSettings.getTableScreenCellAlignmentAlt();
                                                case 1016:
                                                    return this.clientSettings.getHeaderActionMenuDirectButtonsAlt();
                                                case 1017: {
                                                    // The sides compared for 1017 are the values that
                                                    // ids 1086..1089 read.
                                                    byte top = this.clientSettings.getDialogPopupItemSecondaryTextFontStyle();
                                                    return Insets.allEqual(top, this.clientSettings.getSynevelScreenSubLabelFontSize(), this.clientSettings.getSynevelScreenAnswerMarginTop(), this.clientSettings.getSynevelComplexLinearScreenMarginTop()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1018:
                                                    // Id 1018 is set from text by parseColorString and
                                                    // kept as text, so it is returned without formatId
                                                    // and may be blank.
                                                    return this.clientSettings.getColor1018();
                                                case 1019:
                                                    return this.formatId(this.iconLayout.getColor1019());
                                                case 1020:
                                                    // 1020 and 1021 are widened to Integer here,
                                                    // although setCustomValue stores them as bytes
                                                    // checked to 0..5.
                                                    return new Integer(this.clientSettings.getMaxButtons1020());
                                                case 1021:
                                                    return new Integer(this.clientSettings.getMaxButtons1021());
                                                case 1022:
                                                    return new Byte(this.clientSettings.getSynevelScreenLabelFontStyleAlt());
                                                case 1023:
                                                    return this.formatId(this.iconLayout.getColor1023());
                                                case 1024:
                                                    return this.formatId(this.iconLayout.getColor1024());
                                                case 1025:
                                                    return this.formatId(this.iconLayout.getColor1025());
                                                case 1026:
                                                    return this.formatId(this.iconLayout.getColor1026());
                                                case 1027:
                                                    return this.formatId(this.iconLayout.getColor1027());
                                                case 1028:
                                                    return this.formatId(this.iconLayout.getColor1028());
                                                case 1029:
                                                    return this.formatId(this.iconLayout.getColor1029());
                                                case 1030:
                                                    return new Byte(this.clientSettings.getFontStyle1030());
                                                case 1031:
                                                    return new Byte(this.clientSettings.getSignatureLineWidth());
                                                case 1032:
                                                    return new Byte(this.clientSettings.getMonthviewStyle1032());
                                                case 1033:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueFontSizeAlt());
                                                case 1034:
                                                    return new Byte(this.clientSettings.getSynevelScreenLabelFontSize());
                                                case 1035:
                                                    return new Byte(this.clientSettings.getFontStyle1035());
                                                case 1036:
                                                    return new Byte(this.clientSettings.getFontSize1036());
                                                case 1037:
                                                    return new Boolean(this.clientSettings.getSynevelScreenAnswerMarginBottomAlt());
                                                case 1038:
                                                    return new Boolean(this.clientSettings.getCommandCancelLabel());
                                                case 1039:
                                                    return new Boolean(this.clientSettings.getSynevelScreenAnswerPaddingTopAlt());
                                                case 1040:
                                                    return new Boolean(this.clientSettings.isScrollbarPersists());
                                                case 1041:
                                                    return new Boolean(this.clientSettings.isEncryptionKeyAlertActive());
                                                case 1042:
                                                    return new Boolean(this.clientSettings.isEnabled1042());
                                                case 1043:
                                                    // Returned as a Short, matching the short that
                                                    // parseTableMaxRows produces.
                                                    return new Short(this.clientSettings.getTableMaxRows1043());
                                                case 1044:
                                                    return new Boolean(this.clientSettings.isEncryptionEnabled());
                                                case 1045: {
                                                    // The sides compared for 1045 are the values that
                                                    // ids 1078..1081 read.
                                                    byte top = this.clientSettings.getSynevelScreenValueInfoFontStyleValue();
                                                    return Insets.allEqual(top, this.clientSettings.getSynevelScreenValueInfoFontSizeValue(), this.clientSettings.getSynevelScreenSubLabelFontStyleValue(), this.clientSettings.getSynevelScreenValueInfoAlignmentValue()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1046:
                                                    return new Byte(this.clientSettings.getDialogPopupItemTextFontStyle());
                                                case 1047:
                                                    return new Byte(this.clientSettings.getSynevelScreenLabelAlignmentValue());
                                                case 1048:
                                                    return new Byte(this.clientSettings.getSynevelScreenLabelFontSizeValue());
                                                case 1049:
                                                    return new Byte(this.clientSettings.getSynevelScreenLabelFontStyleValue());
                                                case 1050:
                                                    return new Byte(this.clientSettings.getSynevelScreenQuestionPaddingTop());
                                                case 1051:
                                                    return new Byte(this.clientSettings.getSynevelScreenQuestionPaddingRight());
                                                case 1052:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueInfoPadding());
                                                case 1053:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueHintFontSize());
                                                case 1054:
                                                    return new Byte(this.clientSettings.getSynevelScreenMarginSize());
                                                case 1055:
                                                    return new Byte(this.clientSettings.getAlignment1055());
                                                case 1056:
                                                    return new Byte(this.clientSettings.getFontSize1056());
                                                case 1057:
                                                    return new Byte(this.clientSettings.getFontStyle1057());
                                                case 1058:
                                                    return new Byte(this.clientSettings.getSynevelScreenDateFormat());
                                                case 1059:
                                                    return new Byte(this.clientSettings.getMainScreenMarginBottom());
                                                case 1060:
                                                    return new Byte(this.clientSettings.getMainScreenMarginRight());
                                                case 1061:
                                                    return new Byte(this.clientSettings.getSynevelScreenSpacerStyle());
                                                case 1062: {
                                                    // The sides compared for 1062 are the values that
                                                    // ids 1063..1066 read.
                                                    byte top = this.clientSettings.getDialogPopupFontStyle();
                                                    return Insets.allEqual(top, this.clientSettings.getImageSelectScreenSelectionIndicatorLineweight(), this.clientSettings.getImageSelectScreenSelectionIndicatorStyle(), this.clientSettings.getImageSelectScreenSelectionIndicatorLineweightValue()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1063:
                                                    return new Byte(this.clientSettings.getDialogPopupFontStyle());
                                                case 1064:
                                                    return new Byte(this.clientSettings.getImageSelectScreenSelectionIndicatorLineweight());
                                                case 1065:
                                                    return new Byte(this.clientSettings.getImageSelectScreenSelectionIndicatorStyle());
                                                case 1066:
                                                    return new Byte(this.clientSettings.getImageSelectScreenSelectionIndicatorLineweightValue());
                                                case 1067: {
                                                    // The sides compared for 1067 are the values that
                                                    // ids 1068..1071 read.
                                                    byte top = this.clientSettings.getSynevelScreenAnswerPaddingRight();
                                                    return Insets.allEqual(top, this.clientSettings.getSynevelScreenAnswerPaddingTop(), this.clientSettings.getMelLogOutputLevelValue(), this.clientSettings.getSynevelCategorySubTextFontSize()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1068:
                                                    return new Byte(this.clientSettings.getSynevelScreenAnswerPaddingRight());
                                                case 1069:
                                                    return new Byte(this.clientSettings.getSynevelScreenAnswerPaddingTop());
                                                case 1070:
                                                    return new Byte(this.clientSettings.getMelLogOutputLevelValue());
                                                case 1071:
                                                    return new Byte(this.clientSettings.getSynevelCategorySubTextFontSize());
                                                case 1072:
                                                    return new Byte(this.clientSettings.getMainScreenPaddingTop());
                                                case 1073:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueAlignmentValue());
                                                case 1074:
                                                    return new Byte(this.clientSettings.getSynevelScreenSubLabelAlignmentValue());
                                                case 1075:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueHintFontStyleValue());
                                                case 1076:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueFontSizeValue());
                                                case 1077:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueFontStyleValue());
                                                case 1078:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueInfoFontStyleValue());
                                                case 1079:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueInfoFontSizeValue());
                                                case 1080:
                                                    return new Byte(this.clientSettings.getSynevelScreenSubLabelFontStyleValue());
                                                case 1081:
                                                    return new Byte(this.clientSettings.getSynevelScreenValueInfoAlignmentValue());
                                                case 1082:
                                                    return new Byte(this.clientSettings.getCaptureSignatureScreenMinPixels());
                                                case 1083:
                                                    return new Byte(this.clientSettings.getSynevelComplexGridScreenMarginRightValue());
                                                case 1084:
                                                    return new Byte(this.clientSettings.getMargin1084());
                                                case 1085:
                                                    return new Byte(this.clientSettings.getSynevelComplexLinearScreenMarginBottom());
                                                case 1086:
                                                    return new Byte(this.clientSettings.getDialogPopupItemSecondaryTextFontStyle());
                                                case 1087:
                                                    return new Byte(this.clientSettings.getSynevelScreenSubLabelFontSize());
                                                case 1088:
                                                    return new Byte(this.clientSettings.getSynevelScreenAnswerMarginTop());
                                                case 1089:
                                                    return new Byte(this.clientSettings.getSynevelComplexLinearScreenMarginTop());
                                                case 1090: {
                                                    // The sides compared for 1090 are the values that
                                                    // ids 1091..1094 read.
                                                    byte top = this.clientSettings.getSynevelScreenAnswerMarginLeftValue();
                                                    return Insets.allEqual(top, this.clientSettings.getSynevelScreenAnswerMarginBottomValue(), this.clientSettings.getSynevelScreenDateFormatValue(), this.clientSettings.getSynevelScreenAnswerMarginRightValue()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1091:
                                                    return new Byte(this.clientSettings.getSynevelScreenAnswerMarginLeftValue());
                                                case 1092:
                                                    return new Byte(this.clientSettings.getSynevelScreenAnswerMarginBottomValue());
                                                case 1093:
                                                    return new Byte(this.clientSettings.getSynevelScreenDateFormatValue());
                                                case 1094:
                                                    return new Byte(this.clientSettings.getSynevelScreenAnswerMarginRightValue());
                                                case 1095: {
                                                    // The sides compared for 1095 are the values that
                                                    // ids 1096..1099 read.
                                                    byte top = this.clientSettings.getSynevelComplexLinearScreenMarginLeftValue();
                                                    return Insets.allEqual(top, this.clientSettings.getSynevelComplexLinearScreenMarginBottomValue(), this.clientSettings.getSynevelComplexLinearScreenMarginTopValue(), this.clientSettings.getSynevelComplexLinearScreenMarginRightValue()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1096:
                                                    return new Byte(this.clientSettings.getSynevelComplexLinearScreenMarginLeftValue());
                                                case 1097:
                                                    return new Byte(this.clientSettings.getSynevelComplexLinearScreenMarginBottomValue());
                                                case 1098:
                                                    return new Byte(this.clientSettings.getSynevelComplexLinearScreenMarginTopValue());
                                                case 1099:
                                                    return new Byte(this.clientSettings.getSynevelComplexLinearScreenMarginRightValue());
                                                case 1100:
                                                    return new Boolean(this.clientSettings.isEnabled1100());
                                                case 1101:
                                                    return new Boolean(this.clientSettings.getSynevelScreenDateFormatAlt());
                                                case 1102:
                                                    // The image fit is read from the splash
                                                    // configuration, like 1103, not from clientSettings;
                                                    // setCustomValue 1102 writes it there.
                                                    return new Byte(((SplashScreenConfig) this.platform).getImageFit((byte) 0));
                                                case 1103:
                                                    // Read from the splash configuration; setCustomValue
                                                    // 1103 writes it there as a formatted colour string.
                                                    return ((SplashScreenConfig) this.platform).getProgressColor("#000000");
                                                case 1104: {
                                                    // 1104 compares the values read by 1105..1108. 1109,
                                                    // 1114 and 1119 below do the same for the four ids
                                                    // that follow each of them.
                                                    byte top = this.clientSettings.getMargin1105();
                                                    return Insets.allEqual(top, this.clientSettings.getMargin1106(), this.clientSettings.getMargin1107(), this.clientSettings.getMargin1108()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1105:
                                                    return new Byte(this.clientSettings.getMargin1105());
                                                case 1106:
                                                    return new Byte(this.clientSettings.getMargin1106());
                                                case 1107:
                                                    return new Byte(this.clientSettings.getMargin1107());
                                                case 1108:
                                                    return new Byte(this.clientSettings.getMargin1108());
                                                case 1109: {
                                                    byte top = this.clientSettings.getPadding1110();
                                                    return Insets.allEqual(top, this.clientSettings.getPadding1111(), this.clientSettings.getPadding1112(), this.clientSettings.getPadding1113()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1110:
                                                    return new Byte(this.clientSettings.getPadding1110());
                                                case 1111:
                                                    return new Byte(this.clientSettings.getPadding1111());
                                                case 1112:
                                                    return new Byte(this.clientSettings.getPadding1112());
                                                case 1113:
                                                    return new Byte(this.clientSettings.getPadding1113());
                                                case 1114: {
                                                    byte top = this.clientSettings.getItemMargin1115();
                                                    return Insets.allEqual(top, this.clientSettings.getItemMargin1116(), this.clientSettings.getItemMargin1117(), this.clientSettings.getItemMargin1118()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1115:
                                                    return new Byte(this.clientSettings.getItemMargin1115());
                                                case 1116:
                                                    return new Byte(this.clientSettings.getItemMargin1116());
                                                case 1117:
                                                    return new Byte(this.clientSettings.getItemMargin1117());
                                                case 1118:
                                                    return new Byte(this.clientSettings.getItemMargin1118());
                                                case 1119: {
                                                    byte top = this.clientSettings.getItemPadding1120();
                                                    return Insets.allEqual(top, this.clientSettings.getItemPadding1121(), this.clientSettings.getItemPadding1122(), this.clientSettings.getItemPadding1123()) ? Byte.valueOf(top) : null;
                                                }
                                                case 1120:
                                                    return new Byte(this.clientSettings.getItemPadding1120());
                                                case 1121:
                                                    return new Byte(this.clientSettings.getItemPadding1121());
                                                case 1122:
                                                    return new Byte(this.clientSettings.getItemPadding1122());
                                                case 1123:
                                                    return new Byte(this.clientSettings.getItemPadding1123());
                                                default:
                                                    // Ids 1200..1249: colours, font style and size
                                                    // pairs, and a few flags.
                                                    switch (id) {
                                                        case 1200:
                                                            return this.formatId(this.iconLayout.getColor1200());
                                                        case 1201:
                                                            return this.formatId(this.iconLayout.getColor1201());
                                                        case 1202:
                                                            return this.formatId(this.iconLayout.getColor1202());
                                                        case 1203:
                                                            return this.formatId(this.iconLayout.getColor1203());
                                                        case 1204:
                                                            return this.formatId(this.iconLayout.getColor1204());
                                                        case 1205:
                                                            return this.formatId(this.iconLayout.getColor1205());
                                                        case 1206:
                                                            return this.formatId(this.iconLayout.getColor1206());
                                                        case 1207:
                                                            return this.formatId(this.iconLayout.getColor1207());
                                                        case 1208:
                                                            return this.formatId(this.iconLayout.getColor1208());
                                                        case 1209:
                                                            return this.formatId(this.iconLayout.getColor1209());
                                                        case 1210:
                                                            return this.formatId(this.iconLayout.getColor1210());
                                                        case 1211:
                                                            return this.formatId(this.iconLayout.getColor1211());
                                                        case 1212:
                                                            return this.formatId(this.iconLayout.getColor1212());
                                                        case 1213:
                                                            return new Byte(this.clientSettings.getFontStyle1213());
                                                        case 1214:
                                                            return new Byte(this.clientSettings.getFontSize1214());
                                                        case 1215:
                                                            return new Byte(this.clientSettings.getFontStyle1215());
                                                        case 1216:
                                                            return new Byte(this.clientSettings.getFontSize1216());
                                                        case 1217:
                                                            return new Byte(this.clientSettings.getFontStyle1217());
                                                        case 1218:
                                                            return new Byte(this.clientSettings.getFontSize1218());
                                                        case 1219:
                                                            return new Byte(this.clientSettings.getFontStyle1219());
                                                        case 1220:
                                                            return new Byte(this.clientSettings.getFontSize1220());
                                                        case 1221:
                                                            return new Byte(this.clientSettings.getFontStyle1221());
                                                        case 1222:
                                                            return new Byte(this.clientSettings.getFontSize1222());
                                                        case 1223:
                                                            return this.formatId(this.iconLayout.getColor1223());
                                                        case 1224:
                                                            return this.formatId(this.iconLayout.getColor1224());
                                                        case 1225:
                                                            return this.formatId(this.iconLayout.getColor1225());
                                                        case 1226:
                                                            return this.formatId(this.iconLayout.getColor1226());
                                                        case 1227:
                                                            return this.formatId(this.iconLayout.getColor1227());
                                                        case 1228:
                                                            return this.formatId(this.iconLayout.getColor1228());
                                                        case 1229:
                                                            return this.formatId(this.iconLayout.getColor1229());
                                                        case 1230:
                                                            return this.formatId(this.iconLayout.getColor1230());
                                                        case 1231:
                                                            return this.formatId(this.iconLayout.getColor1231());
                                                        case 1232:
                                                            return this.formatId(this.iconLayout.getColor1232());
                                                        case 1233:
                                                            return this.formatId(this.iconLayout.getColor1233());
                                                        case 1234:
                                                            return this.formatId(this.iconLayout.getColor1234());
                                                        case 1235:
                                                            return this.formatId(this.iconLayout.getColor1235());
                                                        case 1236:
                                                            return this.formatId(this.iconLayout.getColor1236());
                                                        case 1237:
                                                            return this.formatId(this.iconLayout.getColor1237());
                                                        case 1238:
                                                            return this.formatId(this.iconLayout.getColor1238());
                                                        case 1239:
                                                            return this.formatId(this.iconLayout.getColor1239());
                                                        case 1240:
                                                            return this.formatId(this.iconLayout.getColor1240());
                                                        case 1241:
                                                            return this.formatId(this.iconLayout.getColor1241());
                                                        case 1242:
                                                            return this.formatId(this.iconLayout.getColor1242());
                                                        case 1243:
                                                            return this.formatId(this.iconLayout.getColor1243());
                                                        case 1244:
                                                            return new Boolean(this.clientSettings.isEnabled1244());
                                                        case 1245:
                                                            return new Boolean(this.clientSettings.isEnabled1245());
                                                        case 1246:
                                                            return this.formatId(this.iconLayout.getColor1246());
                                                        // 1247 reads the same flag as 1041, and 1248 the
                                                        // same flag as 1042, so each pair of ids always
                                                        // reports the same value and writing either id
                                                        // changes both.
                                                        case 1247:
                                                            return new Boolean(this.clientSettings.isEncryptionKeyAlertActive());
                                                        case 1248:
                                                            return new Boolean(this.clientSettings.isEnabled1042());
                                                        case 1249:
                                                            return new Boolean(this.clientSettings.isEnabled1249());
                                                        default:
                                                            // Ids 1251..1257; 1250 and every id above 1257 read
                                                            // as null.
                                                            switch (id) {
                                                                case 1251:
                                                                    // 1251 reads the same colour as 1019.
                                                                    return this.formatId(this.iconLayout.getColor1019());
                                                                case 1252:
                                                                    return this.formatId(this.iconLayout.getColor1252());
                                                                case 1253:
                                                                    return this.formatId(this.iconLayout.getColor1253());
                                                                case 1254:
                                                                    return this.formatId(this.iconLayout.getColor1254());
                                                                case 1255:
                                                                    return this.formatId(this.iconLayout.getColor1255());
                                                                case 1256:
                                                                    return this.clientSettings.getText1256();
                                                                case 1257:
                                                                    return this.clientSettings.getText1257();
                                                                default:
                                                                    // Unlisted settings ids give null rather than an
                                                                    // error.
                                                                    return null;
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
        }
        // Image branch. The splash and push images (98, 424, 99) are handed to the platform
        // configuration by setCustomValue and are not read back here, so they give null.
        if (id == 98) {
            return null;
        } else if (id == 424) {
            return null;
        } else if (id == 99) {
            return null;
        } else {
            // Every other id in this branch, including 0 and negative ids, returns the raw stored
            // bytes rather than a decoded image, or null when neither the table nor the platform
            // has any. A read failure surfaces as the code 416 error from loadIconData.
            return this.loadIconData(id);
        }
    }

    /**
     * Returns the decoded icon for an id, decoding at most once while the entry stays cached. On a
     * miss the bytes come from loadIconData and are checked and decoded by decodeCustomIcon with
     * error code 416, and the result is cached under a Short key. Missing data or a null decode
     * returns null without caching, so the next call asks the store again. Any exception is
     * reported to startupDelegate and the caller gets null, never an exception.
     */
    public Object getCustomIcon(short id) {
        try {
            // Short keys compare by value in the Hashtable, so a new Short for the same id finds
            // the earlier entry.
            Short key = new Short(id);
            Object icon = this.iconCache.get(key);
            if (icon == null) {
                byte[] data = this.loadIconData(id);
                if (data == null) {
                    return null;
                }

                // No question or answer ids are passed, so size errors use the message form that
                // names only the icon id.
                icon = this.decodeCustomIcon(data, id, (short) 416, (Short) null, (Short) null);
                if (icon == null) {
                    return null;
                }

                // Only non-null decodes reach this point, which Hashtable requires.
                this.iconCache.put(key, icon);
            }
            return icon;
        } catch (Exception e) {
            // The error already thrown by loadIconData or decodeCustomIcon becomes the cause of
            // this one, so the report carries this message on top and the original failure beneath
            // it.
            CodedException error = new CodedException((short) 416, StringBuilders.concatTrailingNumber("Exception while trying to get a custom icon for icon id: ", id), (Throwable) e, (byte) 2);
            this.startupDelegate.reportException(error);
            return null;
        }
    }

    /**
     * Looks up the raw blob for the id in CustomIcons, using only the first row, and falls back to
     * the platform's bundled image when no row matches or the blob read yields null. The cursor is
     * closed in a finally even when reading it throws. Any failure, in the query or in the
     * fallback, is rethrown as code 416 with the id in the message and the cause attached.
     */
    public byte[] loadIconData(short id) {
        try {
            byte[] data;
            // The id is bound as a String parameter rather than written into the SQL text.
            Cursor cursor = this.iconStore.database.rawQuery("SELECT value FROM CustomIcons WHERE customIconID = ?", new String[]{String.valueOf(id)});
            try {
                // moveToFirst is false when no row holds this id, which leaves data null and leads
                // to the fallback below.
                if (!cursor.moveToFirst()) {
                    data = null;
                } else {
                    data = cursor.getBlob(0);
                }
            } finally {
                cursor.close();
            }

            if (data == null) {
                // fall back to the icon bundled with the platform
                data = ((SplashScreenConfig) this.platform).loadImageBytes(id);
            }

            // Can still be null when the platform has no image for the id either; callers take
            // null to mean no icon.
            return data;
        } catch (Exception e) {
            throw new CodedException((short) 416, StringBuilders.concatTrailingNumber("Exception while trying to get a custom icon data for icon id: ", id), (Throwable) e, (byte) 2);
        }
    }

    /**
     * Picks the largest size an icon id may have, from the splash configuration and by id range.
     * Tests run in order, so specific ids come before ranges that contain them: 424 and 425..442
     * are matched before 356..449. 460 and 461 get smallThumb and 0 gets the unconstrained
     * sentinel. Every unmatched id, such as 59, 98, 99, 355 or a negative id, keeps smallIconSize.
     * decodeCustomIcon uses the result to refuse oversized data.
     */
    public ImageInfo getIconDimensions(short id) {
        SplashScreenConfig config = (SplashScreenConfig) this.platform;
        ImageInfo size = config.smallIconSize;
        if (id == 424) {
            size = config.largeIconSize;
        } else if (id >= 1 && id < 50 || id >= 900 && id <= 905) {
            size = config.largeBanner;
        } else if (id >= 80 && id < 98 || id >= 800 && id <= 803) {
            size = config.largeIconSizeBase;
        } else if (id == 50) {
            size = config.largeIconSizeAlt2;
        } else if (id >= 51 && id <= 58) {
            size = config.largeIconSizeBase;
        } else if (id >= 60 && id < 80 || id >= 470 && id <= 495) {
            size = config.largeThumbBase;
        } else if (id >= 425 && id <= 442) {
            size = config.mediumDot;
        } else if (id >= 100 && id <= 354) {
            size = config.largeThumbBase;
        } else if (id >= 356 && id < 450) {
            size = config.largeIconSizeBase;
        } else if (id >= 450 && id <= 454) {
            size = config.largeBadge;
        } else if (id != 460 && id != 461) {
            if (id == 0) {
                size = unconstrainedSize;
            }
        } else {
            size = config.smallThumb;
        }

        return size;
    }

    /**
     * Parallel to getIconDimensions with the same id ranges, but gives the target size handed to
     * the decoder instead of the bound used for checking. The default here is smallIconSizeAlt,
     * and 460 and 461 get largeThumb. Changing a range in one of the two methods and not the other
     * makes checking and decoding disagree for those ids.
     */
    public ImageInfo getIconLimits(short id) {
        SplashScreenConfig config = (SplashScreenConfig) this.platform;
        ImageInfo size = config.smallIconSizeAlt;
        if (id == 424) {
            size = config.largeIconSizeAlt;
        } else if (id >= 1 && id < 50 || id >= 900 && id <= 905) {
            size = config.smallBanner;
        } else if (id >= 80 && id < 98 || id >= 800 && id <= 803) {
            size = config.smallIconSizeBase;
        } else if (id == 50) {
            size = config.smallIconSizeAlt2;
        } else if (id >= 51 && id <= 58) {
            size = config.smallIconSizeBase;
        } else if (id >= 60 && id < 80 || id >= 470 && id <= 495) {
            size = config.smallThumbBase;
        } else if (id >= 425 && id <= 442) {
            size = config.smallDot;
        } else if (id >= 100 && id <= 354) {
            size = config.smallThumbBase;
        } else if (id >= 356 && id < 450) {
            size = config.smallIconSizeBase;
        } else if (id >= 450 && id <= 454) {
            size = config.mediumBadge;
        } else if (id != 460 && id != 461) {
            if (id == 0) {
                size = unconstrainedSize;
            }
        } else {
            size = config.largeThumb;
        }

        return size;
    }

    /**
     * Checks and stores one customizing value. Settings ids (501..799 and 1000 upward) go to a
     * parse helper and then a setter. The parse always runs before the setter, so an invalid value
     * throws and the old setting stays. Colour ids also rewrite their whole stored record. Image
     * ids need a byte array: 98 and 424 go to the splash images, 99 to the push icon, the rest to
     * setCustomIcon. Unlisted settings ids are silently ignored.
     */
    public void setCustomValue(short id, String name, Object value) throws Exception {
        if (id == 32767) {
            return;
        }

        // Tested before the range check, so every id other than 32767, listed or not, refuses
        // null.
        if (value == null) {
            throw new RuntimeException(StringBuilders.concatNumber("Setting property ", id, " to null is not valid"));
        } else if (id >= 501 && (id < 800 || id >= 1000)) {
            // Every case ends in return except the marked 1244 fall-through, so each id changes
            // only the settings listed under it.
            switch (id) {
                case 501:
                    // Text ids accept any non-binary value, so the number 5 is stored as whatever
                    // text ByteUtils.toStringValue makes of it.
                    this.clientSettings.setMainMenuTitle(parseString(id, value));
                    return;
                case 502:
                    // Colour pair ids parse first, change the pair in memory, then rewrite record
                    // 39 with all five pairs. If that save throws, the in-memory pair already
                    // holds the new colour while the record still holds the old one.
                    this.iconLayout.getColorPair502().setFirst(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 503:
                    this.iconLayout.getColorPair502().setSecond(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 504:
                    // The weight goes through parseOrientation, so only a Long 0..2 is accepted;
                    // an Integer 1 is refused with code 414.
                    this.iconLayout.getColorPair502().setWeight(this.parseOrientation(id, value));
                    this.saveButtonStyles();
                    return;
                case 505:
                    this.iconLayout.getColorPair505().setFirst(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 506:
                    this.iconLayout.getColorPair505().setSecond(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 507:
                    this.iconLayout.getColorPair505().setWeight(this.parseOrientation(id, value));
                    this.saveButtonStyles();
                    return;
                case 508:
                    this.iconLayout.getColorPair508().setFirst(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 509:
                    this.iconLayout.getColorPair508().setSecond(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 510:
                    this.iconLayout.getColorPair508().setWeight(this.parseOrientation(id, value));
                    this.saveButtonStyles();
                    return;
                case 511:
                    this.iconLayout.getColorPair511().setFirst(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 512:
                    this.iconLayout.getColorPair511().setSecond(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 513:
                    this.iconLayout.getColorPair511().setWeight(this.parseOrientation(id, value));
                    this.saveButtonStyles();
                    return;
                case 514:
                    // Single colour ids follow one sequence: parse, set on iconLayout, then
                    // saveLayoutSettings, which writes all 91 colours to record 41 each time.
                    this.iconLayout.setColor514(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 515:
                    this.iconLayout.setColor515(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 516:
                    this.iconLayout.setColor516(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 517:
                    this.iconLayout.setColor517(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 518:
                    this.iconLayout.setColor518(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 519:
                    this.iconLayout.setColor519(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 520:
                    this.iconLayout.setColor520(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 521:
                    this.iconLayout.setColor521(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 522:
                    this.iconLayout.setColor522(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 523:
                    this.iconLayout.setColor523(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 524:
                    this.iconLayout.setColor524(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 525:
                    this.iconLayout.setColor525(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 526:
                    this.iconLayout.setColor526(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 527:
                    this.iconLayout.setColor527(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 528:
                    this.iconLayout.setColor528(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 529:
                    this.iconLayout.setColor529(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 530:
                    this.iconLayout.setColor530(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 531:
                    this.iconLayout.setColor531(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 532:
                    // One more colour pair, handled with the same parse, set and save-all-pairs
                    // sequence as 502..513.
                    this.iconLayout.getColorPair532().setFirst(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 533:
                    this.iconLayout.getColorPair532().setSecond(this.parseColor(id, value));
                    this.saveButtonStyles();
                    return;
                case 534:
                    this.iconLayout.getColorPair532().setWeight(this.parseOrientation(id, value));
                    this.saveButtonStyles();
                    return;
                case 535:
                    // 535 and 536 are text settings stored through parseString, with no length or
                    // content check.
                    this.clientSettings.setText535(parseString(id, value));
                    return;
                case 536:
                    this.clientSettings.setText536(parseString(id, value));
                    return;
                case 537:
                    this.iconLayout.setColor537(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 538:
                    this.iconLayout.setColor538(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 539:
                    // Flag ids take a Boolean, or the strings true or false, through parseBoolean;
                    // anything else throws the Boolean type error.
                    this.clientSettings.setSynevelTableZebraStriping(parseBoolean(id, value));
                    return;
                case 540:
                    this.iconLayout.setColor540(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 541:
                    // 541 and 544 are alignments 0..2; 542..550 alternate between font style 0..3
                    // and font size 0..6.
                    this.clientSettings.setAlignment541(this.parseColumnSizeTypeOrAlignment(id, value));
                    return;
                case 542:
                    this.clientSettings.setFontStyle542(this.parseFontStyle(id, value));
                    return;
                case 543:
                    this.clientSettings.setFontSize543(this.parseFontSize(id, value));
                    return;
                case 544:
                    this.clientSettings.setAlignment544(this.parseColumnSizeTypeOrAlignment(id, value));
                    return;
                case 545:
                    this.clientSettings.setFontStyle545(this.parseFontStyle(id, value));
                    return;
                case 546:
                    this.clientSettings.setFontSize546(this.parseFontSize(id, value));
                    return;
                case 547:
                    this.clientSettings.setFontStyle547(this.parseFontStyle(id, value));
                    return;
                case 548:
                    this.clientSettings.setFontSize548(this.parseFontSize(id, value));
                    return;
                case 549:
                    this.clientSettings.setFontStyle549(this.parseFontStyle(id, value));
                    return;
                case 550:
                    this.clientSettings.setFontSize550(this.parseFontSize(id, value));
                    return;
                case 551:
                    this.clientSettings.setBarcodeAssumeGs1(parseBoolean(id, value));
                    return;
                case 552:
                    this.iconLayout.setColor552(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 553:
                    this.iconLayout.setColor553(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 554:
                    // Line weight 0..2 and line style 0..3 for one separator; 557 and 558 repeat
                    // the same checks for the other.
                    this.clientSettings.setHeaderSeparatorLineweight(this.parseLineWeight(id, value));
                    return;
                case 555:
                    this.clientSettings.setHeaderSeparatorLinestyle(this.parseLineStyle(id, value));
                    return;
                case 556:
                    this.iconLayout.setColor556(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 557:
                    this.clientSettings.setFooterSeparatorLineweight(this.parseLineWeight(id, value));
                    return;
                case 558:
                    this.clientSettings.setFooterSeparatorLinestyle(this.parseLineStyle(id, value));
                    return;
                case 559:
                    this.iconLayout.setColor559(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 560:
                    this.iconLayout.setColor560(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 561:
                    this.clientSettings.setImageSelectScreenSelectionInfo(parseBoolean(id, value));
                    return;
                case 562:
                    // 0..4 through parseSelectionIndicatorStyle.
                    this.clientSettings.setSelectionIndicatorStyle562(this.parseSelectionIndicatorStyle(id, value));
                    return;
                case 563:
                    this.clientSettings.setLineWeight563(this.parseLineWeight(id, value));
                    return;
                case 564:
                    this.iconLayout.setColor564(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 565:
                    this.clientSettings.setCalendarScreenToggleButton(parseBoolean(id, value));
                    return;
                case 566:
                    this.clientSettings.setCalendarScreenMonthViewNoAppointmentsMode(parseBoolean(id, value));
                    return;
                case 567:
                    // Ids 567..576 are text settings; each accepts any non-binary value.
                    this.clientSettings.setText567(parseString(id, value));
                    return;
                case 568:
                    this.clientSettings.setText568(parseString(id, value));
                    return;
                case 569:
                    this.clientSettings.setText569(parseString(id, value));
                    return;
                case 570:
                    this.clientSettings.setText570(parseString(id, value));
                    return;
                case 571:
                    this.clientSettings.setText571(parseString(id, value));
                    return;
                case 572:
                    this.clientSettings.setFooterActionMenuDirectButtonsAlt(parseString(id, value));
                    return;
                case 573:
                    this.clientSettings.setSynevelScreenIconButtonStyleAlt(parseString(id, value));
                    return;
                case 574:
                    this.clientSettings.setSynevelScreenSpacerStyleValue(parseString(id, value));
                    return;
                case 575:
                    this.clientSettings.setSynevelScreenButtonStyleValue(parseString(id, value));
                    return;
                case 576:
                    this.clientSettings.setCaptureSignatureWatermarkStyle(parseString(id, value));
                    return;
                case 577:
                    // Ids 577..579 are flags.
                    this.clientSettings.setSynevelScreenValueInfoFontStyleAlt2(parseBoolean(id, value));
                    return;
                case 578:
                    this.clientSettings.setSynevelScreenAnswerMarginRightAlt(parseBoolean(id, value));
                    return;
                case 579:
                    this.clientSettings.setSynevelScreenValueInfoFontSizeAlt2(parseBoolean(id, value));
                    return;
                case 580:
                    this.iconLayout.setColor580(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 581:
                    this.iconLayout.setColor581(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 582:
                    this.iconLayout.setColor582(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 583:
                    this.iconLayout.setColor583(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 584:
                    this.iconLayout.setColor584(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 585:
                    this.iconLayout.setColor585(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 586:
                    this.iconLayout.setColor586(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 587:
                    this.iconLayout.setColor587(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 588:
                    this.iconLayout.setColor588(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 589:
                    this.iconLayout.setColor589(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 590: {
                    // The splash background goes to the platform configuration as text. The value
                    // is first parsed to an int, which rejects an invalid colour, and formatId
                    // turns it back, so any accepted spelling is stored in formatId's form. No
                    // record is saved.
                    Listener config = this.platform;
                    String color = this.formatId(this.parseColor(id, value));
                    ((SplashScreenConfig) config).setBackgroundColor(color);
                    return;
                }
                case 591:
                    this.iconLayout.setColor591(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 592:
                    this.iconLayout.setColor592(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 593:
                    this.iconLayout.setColor593(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 594:
                    this.clientSettings.setFontStyle594(this.parseFontStyle(id, value));
                    return;
                case 595:
                    // Tested with parseFontSize, so only 0..6 is accepted.
                    this.clientSettings.setMelLogFilesizeMaxValue(this.parseFontSize(id, value));
                    return;
                case 596:
                    this.iconLayout.setColor596(this.parseColor(id, value));
                    this.saveLayoutSettings();
                    return;
                case 597:
                    // Tested with parseFontStyle (0..3) and stored as a byte.
                    this.clientSettings.setScreenTableMaxRowsEnabled(this.parseFontStyle(id, value));
                    return;
                case 598:
                    this.clientSettings.setScreenTablePreloadedRowsValue(this.parseFontSize(id, value));
                    return;
                case 599:
                    // The full int from parseInt, with no range check.
                    this.clientSettings.setSignatureMinPixels(parseInt(id, value));
                    return;
                default:
                    switch (id) {
                        case 601:
                            // 601, 602 and 605 take any int parseInt accepts, with no range check
                            // here.
                            this.clientSettings.setMaxUploadSize(parseInt(id, value));
                            return;
                        case 602:
                            this.clientSettings.setSearchLimitOffset(parseInt(id, value));
                            return;
                        case 603:
                            // 603, 604 and 607 are flags.
                            this.clientSettings.setSynevelScreenValueHintFontSizeAlt(parseBoolean(id, value));
                            return;
                        case 604:
                            this.clientSettings.setSynevelScreenValueHintFontStyleAlt(parseBoolean(id, value));
                            return;
                        case 605:
                            this.clientSettings.setSearchLimitCount(parseInt(id, value));
                            return;
                        case 606:
                            // The code page text is stored without being checked against any list.
                            this.clientSettings.setEncodingCodepageValue(parseString(id, value));
                            return;
                        case 607:
                            this.clientSettings.setSynevelScreenValueFontStyleAlt(parseBoolean(id, value));
                            return;
                        default:
                            int style;
                            switch (id) {
                                case 609:
                                    // 609..612 are texts and a number stored on clientSettings;
                                    // 613 and 614 are flags.
                                    this.clientSettings.setText609(parseString(id, value));
                                    return;
                                case 610:
                                    this.clientSettings.setNumber610(parseInt(id, value));
                                    return;
                                case 611:
                                    this.clientSettings.setText611(parseString(id, value));
                                    return;
                                case 612:
                                    this.clientSettings.setText612(parseString(id, value));
                                    return;
                                case 613:
                                    this.clientSettings.setEnabled613(parseBoolean(id, value));
                                    return;
                                case 614:
                                    this.clientSettings.setMainScreenItemPaddingBottom(parseBoolean(id, value));
                                    return;
                                case 615:
                                    // 0 switches the push flag on and leaves the stored style
                                    // alone; 1 or 2 switch it off and store the style. Any other
                                    // number returns without change and without error, so writing
                                    // 3 leaves 615 reading its old value.
                                    style = parseInt(id, value);
                                    if (style == 0) {
                                        this.clientSettings.setPushEnabled(true);
                                        return;
                                    } else {
                                        if (style == 1 || style == 2) {
                                            this.clientSettings.setPushEnabled(false);
                                            this.clientSettings.setMainMenuStyle(style);
                                            return;
                                        }

                                        return;
                                    }
                                // Id 616 uses the same 0/1/2 scheme as 615, but for the
                                // categories' toggle flag and style. Values other than 0,
                                // 1 and 2 are silently ignored.
                                case 616:
                                    style = parseInt(id, value);
                                    if (style == 0) {
                                        this.clientSettings.setSynevelScreenAnswerMarginLeftAlt(true);
                                        return;
                                    } else {
                                        if (style == 1 || style == 2) {
                                            this.clientSettings.setSynevelScreenAnswerMarginLeftAlt(false);
                                            this.clientSettings.setSynevelCategoryStyle(style);
                                            return;
                                        }

                                        return;
                                    }
                                case 617: {
                                    // The requested text is matched against the languages the
                                    // localizer offers; only a match is stored.
                                    String requested = parseString(id, value);
                                    String language = ByteUtils.matchLanguage(parseString(id, value), this.localizer.getLanguages());
                                    if (language != null) {
                                        this.clientSettings.setLanguageCode(language);
                                        return;
                                    }

                                    // For an unknown language the error goes to startupDelegate
                                    // instead of being thrown, so setCustomValue returns normally
                                    // and the stored language stays as it was.
                                    CodedException error = new CodedException((short) 414, StringBuilders.concatText("Unable to set language ", requested, " since the provided language is not available on the client"), (Throwable) null, (byte) 2);
                                    this.startupDelegate.reportException(error);
                                    return;
                                }
                                case 618:
                                    this.clientSettings.setEnabled618(parseBoolean(id, value));
                                    return;
                                case 619:
                                    this.clientSettings.setEnabled619(parseBoolean(id, value));
                                    return;
                                case 620:
                                    // Must be greater than 0 (parseSignatureStrokeWidth).
                                    this.clientSettings.setMainScreenItemPaddingRight(this.parseSignatureStrokeWidth(id, value));
                                    return;
                                case 621:
                                    // 621 and 622 accept any int from 0 up (parseRate).
                                    this.clientSettings.setSynevelScreenHorGroupRowAlignmentVertical(this.parseRate(id, value));
                                    return;
                                case 622:
                                    this.clientSettings.setHeaderSeparatorWidth(this.parseRate(id, value));
                                    return;
                                case 623:
                                    // 0..100 (parseRateRegression), checked before the narrowing
                                    // cast.
                                    this.clientSettings.setSynevelScreenColumnSizeTypeValue(this.parseRateRegression(id, value));
                                    return;
                                case 624:
                                    // 0..4 (parseMinSignalLevel), checked before the narrowing
                                    // cast.
                                    this.clientSettings.setTableRowPaddingVertical(this.parseMinSignalLevel(id, value));
                                    return;
                                case 625:
                                    // 625 and 627..629 are flags.
                                    this.clientSettings.setSynevelCategoryNameFontStyle(parseBoolean(id, value));
                                    return;
                                case 626:
                                    // 75..200 (parseFontSizeMultiplier), kept as a short.
                                    this.clientSettings.setFontSizeMultiplicatorValue(this.parseFontSizeMultiplier(id, value));
                                    return;
                                case 627:
                                    this.clientSettings.setSynevelCategorySubTextFontStyle(parseBoolean(id, value));
                                    return;
                                case 628:
                                    this.clientSettings.setSynevelCategoryNameFontSize(parseBoolean(id, value));
                                    return;
                                case 629:
                                    this.clientSettings.setSynevelCategorySubTextStyle(parseBoolean(id, value));
                                    return;
                                case 630:
                                    // Refused with code 414 when the platform has no font support
                                    // or lacks the family. The id plays no part, so the error text
                                    // carries none.
                                    this.clientSettings.setFontName(this.parseFontName(value));
                                    return;
                                case 631:
                                    this.clientSettings.setEnabled631(parseBoolean(id, value));
                                    return;
                                case 632:
                                    this.clientSettings.setAutosyncVisible(parseBoolean(id, value));
                                    return;
                                case 633:
                                    this.clientSettings.setEnabled633(parseBoolean(id, value));
                                    return;
                                case 634:
                                    // 634 accepts 0..4, 635 accepts 0 or 1, and 636 only sizes
                                    // listed in OptionsMenuState.logFileSizes.
                                    this.clientSettings.setMainScreenPaddingRight(this.parseMelLogLevelMax(id, value));
                                    return;
                                case 635:
                                    this.clientSettings.setMainScreenPaddingLeft(this.parseMelLogDestination(id, value));
                                    return;
                                case 636:
                                    this.clientSettings.setMainMenuItemPadding(this.parseMelLogFilesizeMax(id, value));
                                    return;
                                case 637:
                                    this.clientSettings.setCommandOkLabel(parseBoolean(id, value));
                                    return;
                                default:
                                    switch (id) {
                                        case 640:
                                            try {
                                                // The named option receives the raw value, unparsed.
                                                // Whatever it throws is wrapped as code 418 with the
                                                // option name in the message.
                                                this.clientSettings.customizeOption(name, value);
                                                return;
                                            } catch (Exception e) {
                                                throw new CodedException((short) 418, StringBuilders.concatTrailingText("Unable to set custom option ", name), e, (byte) 2);
                                            }
                                        case 641:
                                            // Ids 641..686 are all flags parsed with parseBoolean;
                                            // 680 also uses name, to set that named option.
                                            this.clientSettings.setOnlineSyncShowProgress(parseBoolean(id, value));
                                            return;
                                        case 642:
                                            this.clientSettings.setEnabled642(parseBoolean(id, value));
                                            return;
                                        case 643:
                                            this.clientSettings.setEnabled643(parseBoolean(id, value));
                                            return;
                                        case 644:
                                            this.clientSettings.setEnabled644(parseBoolean(id, value));
                                            return;
                                        case 645:
                                            this.clientSettings.setProxyDisabled(parseBoolean(id, value));
                                            return;
                                        case 646:
                                            this.clientSettings.setEnabled646(parseBoolean(id, value));
                                            return;
                                        case 647:
                                            this.clientSettings.setEnabled647(parseBoolean(id, value));
                                            return;
                                        case 648:
                                            this.clientSettings.setEnabled648(parseBoolean(id, value));
                                            return;
                                        case 649:
                                            this.clientSettings.setEnabled649(parseBoolean(id, value));
                                            return;
                                        case 650:
                                            this.clientSettings.setEnabled650(parseBoolean(id, value));
                                            return;
                                        case 651:
                                            this.clientSettings.setEnabled651(parseBoolean(id, value));
                                            return;
                                        case 652:
                                            this.clientSettings.setEnabled652(parseBoolean(id, value));
                                            return;
                                        case 653:
                                            this.clientSettings.setEnabled653(parseBoolean(id, value));
                                            return;
                                        case 654:
                                            this.clientSettings.setEnabled654(parseBoolean(id, value));
                                            return;
                                        case 655:
                                            this.clientSettings.setPushOptionVisible(parseBoolean(id, value));
                                            return;
                                        case 656:
                                            this.clientSettings.setCalendarVisible(parseBoolean(id, value));
                                            return;
                                        case 657:
                                            this.clientSettings.setDialogPopupTitleVisible(parseBoolean(id, value));
                                            return;
                                        case 658:
                                            this.clientSettings.setEnabled658(parseBoolean(id, value));
                                            return;
                                        case 659:
                                            this.clientSettings.setEnabled659(parseBoolean(id, value));
                                            return;
                                        case 660:
                                            this.clientSettings.setEnabled660(parseBoolean(id, value));
                                            return;
                                        case 661:
                                            this.clientSettings.setCalendarMonthVisible(parseBoolean(id, value));
                                            return;
                                        case 662:
                                            this.clientSettings.setCalendarDayVisible(parseBoolean(id, value));
                                            return;
                                        case 663:
                                            this.clientSettings.setEnabled663(parseBoolean(id, value));
                                            return;
                                        case 664:
                                            this.clientSettings.setEnabled664(parseBoolean(id, value));
                                            return;
                                        case 665:
                                            this.clientSettings.setEnabled665(parseBoolean(id, value));
                                            return;
                                        case 666:
                                            this.clientSettings.setQuestionTextMarginTopValue(parseBoolean(id, value));
                                            return;
                                        case 667:
                                            this.clientSettings.setQuestionTextPaddingLeftValue(parseBoolean(id, value));
                                            return;
                                        case 668:
                                            this.clientSettings.setCategoryJumpVisible(parseBoolean(id, value));
                                            return;
                                        case 669:
                                            this.clientSettings.setEnabled669(parseBoolean(id, value));
                                            return;
                                        case 670:
                                            this.clientSettings.setSyncCounterVisible(parseBoolean(id, value));
                                            return;
                                        case 671:
                                            this.clientSettings.setCommandBackTextValue(parseBoolean(id, value));
                                            return;
                                        case 672:
                                            this.clientSettings.setEnabled672(parseBoolean(id, value));
                                            return;
                                        case 673:
                                            this.clientSettings.setSyncCounterTextVisible(parseBoolean(id, value));
                                            return;
                                        case 674:
                                            this.clientSettings.setEnabled674(parseBoolean(id, value));
                                            return;
                                        case 675:
                                            this.clientSettings.setEnabled675(parseBoolean(id, value));
                                            return;
                                        case 676:
                                            this.clientSettings.setEnabled676(parseBoolean(id, value));
                                            return;
                                        case 677:
                                            this.clientSettings.setDialogPopupButtonFontSize(parseBoolean(id, value));
                                            return;
                                        case 678:
                                            this.clientSettings.setSyncSilentVisible(parseBoolean(id, value));
                                            return;
                                        case 679:
                                            this.clientSettings.setQuestionTextPaddingRightValue(parseBoolean(id, value));
                                            return;
                                        case 680:
                                            // Unlike 640, an error thrown by this setter is not
                                            // wrapped.
                                            this.clientSettings.setOptionEnabledByName(name, parseBoolean(id, value));
                                            return;
                                        case 681:
                                            this.clientSettings.setEnabled681(parseBoolean(id, value));
                                            return;
                                        case 682:
                                            this.clientSettings.setEnabled682(parseBoolean(id, value));
                                            return;
                                        case 683:
                                            this.clientSettings.setEnabled683(parseBoolean(id, value));
                                            return;
                                        case 684:
                                            this.clientSettings.setEnabled684(parseBoolean(id, value));
                                            return;
                                        case 685:
                                            this.clientSettings.setSyncCounterVisibleAlt(parseBoolean(id, value));
                                            return;
                                        case 686:
                                            this.clientSettings.setEnabled686(parseBoolean(id, value));
                                            return;
                                        default:
                                            byte thickness;
                                            switch (id) {
                                                case 1001:
                                                    // Combined ids set all four sides to one value, so
                                                    // the matching getter reads it back as a single
                                                    // byte. 1001 sets the sides that 1074..1077 read.
                                                    // The target string only labels the error message.
                                                    thickness = this.parseThickness(id, value, "questionMargin");
                                                    this.clientSettings.setSynevelScreenSubLabelAlignmentValue(thickness);
                                                    this.clientSettings.setSynevelScreenValueHintFontStyleValue(thickness);
                                                    this.clientSettings.setSynevelScreenValueFontSizeValue(thickness);
                                                    this.clientSettings.setSynevelScreenValueFontStyleValue(thickness);
                                                    return;
                                                case 1002:
                                                    // 1002 sets the sides that 1082..1085 read one by
                                                    // one.
                                                    thickness = this.parseThickness(id, value, "complexLinearQuestionMargin");
                                                    this.clientSettings.setCaptureSignatureScreenMinPixels(thickness);
                                                    this.clientSettings.setSynevelComplexGridScreenMarginRightValue(thickness);
                                                    this.clientSettings.setMargin1084(thickness);
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginBottom(thickness);
                                                    return;
                                                case 1003:
                                                    // 0 or 1 (parseSpacerStyle).
                                                    this.clientSettings.setSpacerStyle1003(this.parseSpacerStyle(id, value));
                                                    return;
                                                case 1004:
                                                    // 0 or 1 (parseButtonStyle).
                                                    this.clientSettings.setButtonStyle1004(this.parseButtonStyle(id, value));
                                                    return;
                                                case 1005:
                                                    this.iconLayout.setColor1005(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1006:
                                                    this.iconLayout.setColor1006(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1007:
                                                    this.iconLayout.setColor1007(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1008:
                                                    // Ids 1008..1016, apart from 1014, are text settings
                                                    // stored through parseString.
                                                    this.clientSettings.setCommandBackLabel(parseString(id, value));
                                                    return;
                                                case 1009:
                                                    this.clientSettings.setCategoryJumpLabel(parseString(id, value));
                                                    return;
                                                case 1010:
                                                    this.clientSettings.setText1010(parseString(id, value));
                                                    return;
                                                case 1011:
                                                    this.clientSettings.setCaptureSignatureWatermarkSize(parseString(id, value));
                                                    return;
                                                case 1012:
                                                    this.clientSettings.setSynevelScreenLabelAlignmentAlt(parseString(id, value));
                                                    return;
                                                case 1013:
                                                    this.clientSettings.setSynevelScreenLabelFontSizeAlt(parseString(id, value));
                                                    return;
                                                case 1014:
                                                    // 0 or 1 (parseIconButtonStyle).
                                                    this.clientSettings.setSynevelScreenIconButtonStyle(this.parseIconButtonStyle(id, value));
                                                    return;
                                                case 1015:
                                                    this.clientSettings.setTableScreenCellAlignmentAlt(parseString(id, value));
                                                    return;
                                                case 1016:
                                                    this.clientSettings.setHeaderActionMenuDirectButtonsAlt(parseString(id, value));
                                                    return;
                                                case 1017:
                                                    // 1017 sets the sides that 1086..1089 read.
                                                    thickness = this.parseThickness(id, value, "complexGridQuestionMargin");
                                                    this.clientSettings.setDialogPopupItemSecondaryTextFontStyle(thickness);
                                                    this.clientSettings.setSynevelScreenSubLabelFontSize(thickness);
                                                    this.clientSettings.setSynevelScreenAnswerMarginTop(thickness);
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginTop(thickness);
                                                    return;
                                                case 1018:
                                                    // Blank text is stored as is, which clears the
                                                    // colour; any other text must be a valid colour and
                                                    // is kept as text rather than as an int.
                                                    this.clientSettings.setColor1018(this.parseColorString(id, value));
                                                    return;
                                                case 1019:
                                                    // Also written by id 1251, which sets the same
                                                    // colour.
                                                    this.iconLayout.setColor1019(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1020:
                                                    // 0..5, checked before narrowing (parseMaxButtons).
                                                    this.clientSettings.setMaxButtons1020(this.parseMaxButtons(id, value));
                                                    return;
                                                case 1021:
                                                    this.clientSettings.setMaxButtons1021(this.parseMaxButtons(id, value));
                                                    return;
                                                case 1022:
                                                    // 0..2 (parseAlignment).
                                                    this.clientSettings.setSynevelScreenLabelFontStyleAlt(this.parseAlignment(id, value));
                                                    return;
                                                case 1023:
                                                    this.iconLayout.setColor1023(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1024:
                                                    this.iconLayout.setColor1024(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1025:
                                                    this.iconLayout.setColor1025(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1026:
                                                    this.iconLayout.setColor1026(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1027:
                                                    this.iconLayout.setColor1027(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1028:
                                                    this.iconLayout.setColor1028(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1029:
                                                    this.iconLayout.setColor1029(this.parseColor(id, value));
                                                    this.saveLayoutSettings();
                                                    return;
                                                case 1030:
                                                    // Ids 1030, 1035 and 1057 are font styles 0..3; 1036
                                                    // and 1056 are font sizes 0..6.
                                                    this.clientSettings.setFontStyle1030(this.parseFontStyle(id, value));
                                                    return;
                                                case 1031:
                                                    // 0..6 (parseFontSize).
                                                    this.clientSettings.setSignatureLineWidth(this.parseFontSize(id, value));
                                                    return;
                                                case 1032:
                                                    // 0..2 (parseMonthviewStyle).
                                                    this.clientSettings.setMonthviewStyle1032(this.parseMonthviewStyle(id, value));
                                                    return;
                                                case 1033:
                                                    // 0..3 (parseTableRowPadding).
                                                    this.clientSettings.setSynevelScreenValueFontSizeAlt(this.parseTableRowPadding(id, value));
                                                    return;
                                                case 1034:
                                                    this.clientSettings.setSynevelScreenLabelFontSize(this.parseAlignment(id, value));
                                                    return;
                                                case 1035:
                                                    this.clientSettings.setFontStyle1035(this.parseFontStyle(id, value));
                                                    return;
                                                case 1036:
                                                    this.clientSettings.setFontSize1036(this.parseFontSize(id, value));
                                                    return;
                                                case 1037:
                                                    // Ids 1037..1042 and 1044 are flags; 1037's flag is
                                                    // also written by 1244 and 1245.
                                                    this.clientSettings.setSynevelScreenAnswerMarginBottomAlt(parseBoolean(id, value));
                                                    return;
                                                case 1038:
                                                    this.clientSettings.setCommandCancelLabel(parseBoolean(id, value));
                                                    return;
                                                case 1039:
                                                    this.clientSettings.setSynevelScreenAnswerPaddingTopAlt(parseBoolean(id, value));
                                                    return;
                                                case 1040:
                                                    this.clientSettings.setScrollbarPersists(parseBoolean(id, value));
                                                    return;
                                                case 1041:
                                                    // Also written by id 1247, and read back through
                                                    // both 1041 and 1247.
                                                    this.clientSettings.setEncryptionKeyAlertActive(parseBoolean(id, value));
                                                    return;
                                                case 1042:
                                                    // Also written by id 1248.
                                                    this.clientSettings.setEnabled1042(parseBoolean(id, value));
                                                    return;
                                                case 1043:
                                                    // 1..500 after narrowing to short
                                                    // (parseTableMaxRows).
                                                    this.clientSettings.setTableMaxRows1043(this.parseTableMaxRows(id, value));
                                                    return;
                                                case 1044:
                                                    this.clientSettings.setEncryptionEnabled(parseBoolean(id, value));
                                                    return;
                                                case 1045:
                                                    // 1045 sets the sides that 1078..1081 read.
                                                    thickness = this.parseThickness(id, value, "questionPadding");
                                                    this.clientSettings.setSynevelScreenValueInfoFontStyleValue(thickness);
                                                    this.clientSettings.setSynevelScreenValueInfoFontSizeValue(thickness);
                                                    this.clientSettings.setSynevelScreenSubLabelFontStyleValue(thickness);
                                                    this.clientSettings.setSynevelScreenValueInfoAlignmentValue(thickness);
                                                    return;
                                                case 1046:
                                                    // 1..4 (parseColumnSizeType), so 0 is refused.
                                                    this.clientSettings.setDialogPopupItemTextFontStyle(this.parseColumnSizeType(id, value));
                                                    return;
                                                case 1047:
                                                    this.clientSettings.setSynevelScreenLabelAlignmentValue(this.parseColumnSizeTypeOrAlignment(id, value));
                                                    return;
                                                case 1048:
                                                    // Ids 1048..1060 mix font sizes (0..6), font styles
                                                    // (0..3) and alignments (0..2), each checked by the
                                                    // helper named in its case.
                                                    this.clientSettings.setSynevelScreenLabelFontSizeValue(this.parseFontSize(id, value));
                                                    return;
                                                case 1049:
                                                    this.clientSettings.setSynevelScreenLabelFontStyleValue(this.parseFontStyle(id, value));
                                                    return;
                                                case 1050:
                                                    this.clientSettings.setSynevelScreenQuestionPaddingTop(this.parseColumnSizeTypeOrAlignment(id, value));
                                                    return;
                                                case 1051:
                                                    this.clientSettings.setSynevelScreenQuestionPaddingRight(this.parseFontSize(id, value));
                                                    return;
                                                case 1052:
                                                    this.clientSettings.setSynevelScreenValueInfoPadding(this.parseFontStyle(id, value));
                                                    return;
                                                case 1053:
                                                    this.clientSettings.setSynevelScreenValueHintFontSize(this.parseFontSize(id, value));
                                                    return;
                                                case 1054:
                                                    this.clientSettings.setSynevelScreenMarginSize(this.parseFontStyle(id, value));
                                                    return;
                                                case 1055:
                                                    this.clientSettings.setAlignment1055(this.parseColumnSizeTypeOrAlignment(id, value));
                                                    return;
                                                case 1056:
                                                    this.clientSettings.setFontSize1056(this.parseFontSize(id, value));
                                                    return;
                                                case 1057:
                                                    this.clientSettings.setFontStyle1057(this.parseFontStyle(id, value));
                                                    return;
                                                case 1058:
                                                    this.clientSettings.setSynevelScreenDateFormat(this.parseColumnSizeTypeOrAlignment(id, value));
                                                    return;
                                                case 1059:
                                                    this.clientSettings.setMainScreenMarginBottom(this.parseFontSize(id, value));
                                                    return;
                                                case 1060:
                                                    this.clientSettings.setMainScreenMarginRight(this.parseFontStyle(id, value));
                                                    return;
                                                case 1061:
                                                    // 0..2 (parseDateFormat).
                                                    this.clientSettings.setSynevelScreenSpacerStyle(this.parseDateFormat(id, value));
                                                    return;
                                                case 1062:
                                                    // 1062 sets the sides that 1063..1066 read; each of
                                                    // those ids below writes its side alone.
                                                    thickness = this.parseThickness(id, value, "answerMargin");
                                                    this.clientSettings.setDialogPopupFontStyle(thickness);
                                                    this.clientSettings.setImageSelectScreenSelectionIndicatorLineweight(thickness);
                                                    this.clientSettings.setImageSelectScreenSelectionIndicatorStyle(thickness);
                                                    this.clientSettings.setImageSelectScreenSelectionIndicatorLineweightValue(thickness);
                                                    return;
                                                case 1063:
                                                    // Each single side passes its own name to
                                                    // parseThickness, and that name appears only in the
                                                    // error text.
                                                    this.clientSettings.setDialogPopupFontStyle(this.parseThickness(id, value, "answerMarginTop"));
                                                    return;
                                                case 1064:
                                                    this.clientSettings.setImageSelectScreenSelectionIndicatorLineweight(this.parseThickness(id, value, "answerMarginRight"));
                                                    return;
                                                case 1065:
                                                    this.clientSettings.setImageSelectScreenSelectionIndicatorStyle(this.parseThickness(id, value, "answerMarginBottom"));
                                                    return;
                                                case 1066:
                                                    this.clientSettings.setImageSelectScreenSelectionIndicatorLineweightValue(this.parseThickness(id, value, "answerMarginLeft"));
                                                    return;
                                                case 1067:
                                                    // 1067 sets the sides that 1068..1071 read.
                                                    thickness = this.parseThickness(id, value, "answerPadding");
                                                    this.clientSettings.setSynevelScreenAnswerPaddingRight(thickness);
                                                    this.clientSettings.setSynevelScreenAnswerPaddingTop(thickness);
                                                    this.clientSettings.setMelLogOutputLevelValue(thickness);
                                                    this.clientSettings.setSynevelCategorySubTextFontSize(thickness);
                                                    return;
                                                case 1068:
                                                    this.clientSettings.setSynevelScreenAnswerPaddingRight(this.parseThickness(id, value, "answerPaddingTop"));
                                                    return;
                                                case 1069:
                                                    this.clientSettings.setSynevelScreenAnswerPaddingTop(this.parseThickness(id, value, "answerPaddingRight"));
                                                    return;
                                                case 1070:
                                                    this.clientSettings.setMelLogOutputLevelValue(this.parseThickness(id, value, "answerPaddingBottom"));
                                                    return;
                                                case 1071:
                                                    this.clientSettings.setSynevelCategorySubTextFontSize(this.parseThickness(id, value, "answerPaddingLeft"));
                                                    return;
                                                case 1072:
                                                    // 0..2 (parseAlignment) for 1072 and 1073.
                                                    this.clientSettings.setMainScreenPaddingTop(this.parseAlignment(id, value));
                                                    return;
                                                case 1073:
                                                    this.clientSettings.setSynevelScreenValueAlignmentValue(this.parseAlignment(id, value));
                                                    return;
                                                case 1074:
                                                    // Single-side ids 1074..1099 each accept 0..6
                                                    // through parseThickness. A write here can make the
                                                    // combined id covering this side read null until all
                                                    // four sides match again.
                                                    this.clientSettings.setSynevelScreenSubLabelAlignmentValue(this.parseThickness(id, value, "questionMarginTop"));
                                                    return;
                                                case 1075:
                                                    this.clientSettings.setSynevelScreenValueHintFontStyleValue(this.parseThickness(id, value, "questionMarginRight"));
                                                    return;
                                                case 1076:
                                                    this.clientSettings.setSynevelScreenValueFontSizeValue(this.parseThickness(id, value, "questionMarginBottom"));
                                                    return;
                                                case 1077:
                                                    this.clientSettings.setSynevelScreenValueFontStyleValue(this.parseThickness(id, value, "questionMarginLeft"));
                                                    return;
                                                case 1078:
                                                    this.clientSettings.setSynevelScreenValueInfoFontStyleValue(this.parseThickness(id, value, "questionPaddingTop"));
                                                    return;
                                                case 1079:
                                                    this.clientSettings.setSynevelScreenValueInfoFontSizeValue(this.parseThickness(id, value, "questionPaddingRight"));
                                                    return;
                                                case 1080:
                                                    this.clientSettings.setSynevelScreenSubLabelFontStyleValue(this.parseThickness(id, value, "questionPaddingBottom"));
                                                    return;
                                                case 1081:
                                                    this.clientSettings.setSynevelScreenValueInfoAlignmentValue(this.parseThickness(id, value, "questionPaddingLeft"));
                                                    return;
                                                case 1082:
                                                    // 1082..1085 all pass the same target text, and
                                                    // 1086..1089 share another, so within each group the
                                                    // errors differ only by id.
                                                    this.clientSettings.setCaptureSignatureScreenMinPixels(this.parseThickness(id, value, "complexLinearQuestionMargin"));
                                                    return;
                                                case 1083:
                                                    this.clientSettings.setSynevelComplexGridScreenMarginRightValue(this.parseThickness(id, value, "complexLinearQuestionMargin"));
                                                    return;
                                                case 1084:
                                                    this.clientSettings.setMargin1084(this.parseThickness(id, value, "complexLinearQuestionMargin"));
                                                    return;
                                                case 1085:
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginBottom(this.parseThickness(id, value, "complexLinearQuestionMargin"));
                                                    return;
                                                case 1086:
                                                    this.clientSettings.setDialogPopupItemSecondaryTextFontStyle(this.parseThickness(id, value, "complexGridQuestionMargin"));
                                                    return;
                                                case 1087:
                                                    this.clientSettings.setSynevelScreenSubLabelFontSize(this.parseThickness(id, value, "complexGridQuestionMargin"));
                                                    return;
                                                case 1088:
                                                    this.clientSettings.setSynevelScreenAnswerMarginTop(this.parseThickness(id, value, "complexGridQuestionMargin"));
                                                    return;
                                                case 1089:
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginTop(this.parseThickness(id, value, "complexGridQuestionMargin"));
                                                    return;
                                                case 1090:
                                                    // 1090 sets the sides that 1091..1094 read.
                                                    thickness = this.parseThickness(id, value, "questionTextMargin");
                                                    this.clientSettings.setSynevelScreenAnswerMarginLeftValue(thickness);
                                                    this.clientSettings.setSynevelScreenAnswerMarginBottomValue(thickness);
                                                    this.clientSettings.setSynevelScreenDateFormatValue(thickness);
                                                    this.clientSettings.setSynevelScreenAnswerMarginRightValue(thickness);
                                                    return;
                                                case 1091:
                                                    this.clientSettings.setSynevelScreenAnswerMarginLeftValue(this.parseThickness(id, value, "questionTextMarginTop"));
                                                    return;
                                                case 1092:
                                                    this.clientSettings.setSynevelScreenAnswerMarginBottomValue(this.parseThickness(id, value, "questionTextMarginRight"));
                                                    return;
                                                case 1093:
                                                    this.clientSettings.setSynevelScreenDateFormatValue(this.parseThickness(id, value, "questionTextMarginBottom"));
                                                    return;
                                                case 1094:
                                                    this.clientSettings.setSynevelScreenAnswerMarginRightValue(this.parseThickness(id, value, "questionTextMarginLeft"));
                                                    return;
                                                case 1095:
                                                    // 1095 sets the sides that 1096..1099 read.
                                                    thickness = this.parseThickness(id, value, "questionTextPadding");
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginLeftValue(thickness);
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginBottomValue(thickness);
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginTopValue(thickness);
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginRightValue(thickness);
                                                    return;
                                                case 1096:
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginLeftValue(this.parseThickness(id, value, "questionTextPaddingTop"));
                                                    return;
                                                case 1097:
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginBottomValue(this.parseThickness(id, value, "questionTextPaddingRight"));
                                                    return;
                                                case 1098:
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginTopValue(this.parseThickness(id, value, "questionTextPaddingBottom"));
                                                    return;
                                                case 1099:
                                                    this.clientSettings.setSynevelComplexLinearScreenMarginRightValue(this.parseThickness(id, value, "questionTextPaddingLeft"));
                                                    return;
                                                case 1100:
                                                    this.clientSettings.setEnabled1100(parseBoolean(id, value));
                                                    return;
                                                case 1101:
                                                    this.clientSettings.setSynevelScreenDateFormatAlt(parseBoolean(id, value));
                                                    return;
                                                case 1102: {
                                                    Listener config = this.platform;
                                                    // 0..2 (parseSplashImageFit), stored in the splash
                                                    // configuration with no record save.
                                                    byte fit = this.parseSplashImageFit(id, value);
                                                    ((SplashScreenConfig) config).setImageFit(fit);
                                                    return;
                                                }
                                                case 1103: {
                                                    Listener config = this.platform;
                                                    // Parsed and reformatted like 590, then stored as
                                                    // the splash progress colour, again without a record
                                                    // save.
                                                    String color = this.formatId(this.parseColor(id, value));
                                                    ((SplashScreenConfig) config).setProgressColor(color);
                                                    return;
                                                }
                                                case 1104:
                                                    // 1104, 1109, 1114 and 1119 each set the values of
                                                    // the four ids after them. The setters run in a
                                                    // different order from the ids, which has no effect
                                                    // since all receive the same value.
                                                    thickness = this.parseThickness(id, value, "mainScreenMargin");
                                                    this.clientSettings.setMargin1105(thickness);
                                                    this.clientSettings.setMargin1108(thickness);
                                                    this.clientSettings.setMargin1107(thickness);
                                                    this.clientSettings.setMargin1106(thickness);
                                                    return;
                                                case 1105:
                                                    // Single sides of the group set by 1104; writing one
                                                    // can make 1104 read null until the four match
                                                    // again. The same holds for 1110..1113, 1115..1118
                                                    // and 1120..1123 with their groups.
                                                    this.clientSettings.setMargin1105(this.parseThickness(id, value, "mainScreenMarginTop"));
                                                    return;
                                                case 1106:
                                                    this.clientSettings.setMargin1106(this.parseThickness(id, value, "mainScreenMarginRight"));
                                                    return;
                                                case 1107:
                                                    this.clientSettings.setMargin1107(this.parseThickness(id, value, "mainScreenMarginBottom"));
                                                    return;
                                                case 1108:
                                                    this.clientSettings.setMargin1108(this.parseThickness(id, value, "mainScreenMarginLeft"));
                                                    return;
                                                case 1109:
                                                    thickness = this.parseThickness(id, value, "mainScreenPadding");
                                                    this.clientSettings.setPadding1110(thickness);
                                                    this.clientSettings.setPadding1113(thickness);
                                                    this.clientSettings.setPadding1112(thickness);
                                                    this.clientSettings.setPadding1111(thickness);
                                                    return;
                                                case 1110:
                                                    this.clientSettings.setPadding1110(this.parseThickness(id, value, "mainScreenPaddingTop"));
                                                    return;
                                                case 1111:
                                                    this.clientSettings.setPadding1111(this.parseThickness(id, value, "mainScreenPaddingRight"));
                                                    return;
                                                case 1112:
                                                    this.clientSettings.setPadding1112(this.parseThickness(id, value, "mainScreenPaddingBottom"));
                                                    return;
                                                case 1113:
                                                    this.clientSettings.setPadding1113(this.parseThickness(id, value, "mainScreenPaddingLeft"));
                                                    return;
                                                case 1114:
                                                    thickness = this.parseThickness(id, value, "mainScreenItemMargin");
                                                    this.clientSettings.setItemMargin1115(thickness);
                                                    this.clientSettings.setItemMargin1118(thickness);
                                                    this.clientSettings.setItemMargin1117(thickness);
                                                    this.clientSettings.setItemMargin1116(thickness);
                                                    return;
                                                case 1115:
                                                    this.clientSettings.setItemMargin1115(this.parseThickness(id, value, "mainScreenItemMarginTop"));
                                                    return;
                                                case 1116:
                                                    this.clientSettings.setItemMargin1116(this.parseThickness(id, value, "mainScreenItemMarginRight"));
                                                    return;
                                                case 1117:
                                                    this.clientSettings.setItemMargin1117(this.parseThickness(id, value, "mainScreenItemMarginBottom"));
                                                    return;
                                                case 1118:
                                                    this.clientSettings.setItemMargin1118(this.parseThickness(id, value, "mainScreenItemMarginLeft"));
                                                    return;
                                                case 1119:
                                                    thickness = this.parseThickness(id, value, "mainScreenItemPadding");
                                                    this.clientSettings.setItemPadding1120(thickness);
                                                    this.clientSettings.setItemPadding1123(thickness);
                                                    this.clientSettings.setItemPadding1122(thickness);
                                                    this.clientSettings.setItemPadding1121(thickness);
                                                    return;
                                                case 1120:
                                                    this.clientSettings.setItemPadding1120(this.parseThickness(id, value, "mainScreenItemPaddingTop"));
                                                    return;
                                                case 1121:
                                                    this.clientSettings.setItemPadding1121(this.parseThickness(id, value, "mainScreenItemPaddingRight"));
                                                    return;
                                                case 1122:
                                                    this.clientSettings.setItemPadding1122(this.parseThickness(id, value, "mainScreenItemPaddingBottom"));
                                                    return;
                                                case 1123:
                                                    this.clientSettings.setItemPadding1123(this.parseThickness(id, value, "mainScreenItemPaddingLeft"));
                                                    return;
                                                default:
                                                    switch (id) {
                                                        case 1200:
                                                            // Colours 1200..1243 follow the usual parse, set and
                                                            // save sequence.
                                                            this.iconLayout.setColor1200(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1201:
                                                            this.iconLayout.setColor1201(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1202:
                                                            this.iconLayout.setColor1202(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1203:
                                                            this.iconLayout.setColor1203(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1204:
                                                            this.iconLayout.setColor1204(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1205:
                                                            this.iconLayout.setColor1205(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1206:
                                                            this.iconLayout.setColor1206(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1207:
                                                            this.iconLayout.setColor1207(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1208:
                                                            this.iconLayout.setColor1208(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1209:
                                                            this.iconLayout.setColor1209(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1210:
                                                            this.iconLayout.setColor1210(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1211:
                                                            this.iconLayout.setColor1211(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1212:
                                                            this.iconLayout.setColor1212(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1213:
                                                            // Ids 1213..1222 alternate between font style (0..3)
                                                            // and font size (0..6).
                                                            this.clientSettings.setFontStyle1213(this.parseFontStyle(id, value));
                                                            return;
                                                        case 1214:
                                                            this.clientSettings.setFontSize1214(this.parseFontSize(id, value));
                                                            return;
                                                        case 1215:
                                                            this.clientSettings.setFontStyle1215(this.parseFontStyle(id, value));
                                                            return;
                                                        case 1216:
                                                            this.clientSettings.setFontSize1216(this.parseFontSize(id, value));
                                                            return;
                                                        case 1217:
                                                            this.clientSettings.setFontStyle1217(this.parseFontStyle(id, value));
                                                            return;
                                                        case 1218:
                                                            this.clientSettings.setFontSize1218(this.parseFontSize(id, value));
                                                            return;
                                                        case 1219:
                                                            this.clientSettings.setFontStyle1219(this.parseFontStyle(id, value));
                                                            return;
                                                        case 1220:
                                                            this.clientSettings.setFontSize1220(this.parseFontSize(id, value));
                                                            return;
                                                        case 1221:
                                                            this.clientSettings.setFontStyle1221(this.parseFontStyle(id, value));
                                                            return;
                                                        case 1222:
                                                            this.clientSettings.setFontSize1222(this.parseFontSize(id, value));
                                                            return;
                                                        case 1223:
                                                            this.iconLayout.setColor1223(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1224:
                                                            this.iconLayout.setColor1224(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            // After the save, refreshColor1224 is also called on
                                                            // clientSettings. 1226, 1227, 1228, 1234, 1240 and
                                                            // 1246 each call their own refresh method the same
                                                            // way; the other colour ids do not.
                                                            this.clientSettings.refreshColor1224();
                                                            return;
                                                        case 1225:
                                                            this.iconLayout.setColor1225(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1226:
                                                            this.iconLayout.setColor1226(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            this.clientSettings.refreshColor1226();
                                                            return;
                                                        case 1227:
                                                            this.iconLayout.setColor1227(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            this.clientSettings.refreshColor1227();
                                                            return;
                                                        case 1228:
                                                            this.iconLayout.setColor1228(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            this.clientSettings.refreshColor1228();
                                                            return;
                                                        case 1229:
                                                            this.iconLayout.setColor1229(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1230:
                                                            this.iconLayout.setColor1230(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1231:
                                                            this.iconLayout.setColor1231(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1232:
                                                            this.iconLayout.setColor1232(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1233:
                                                            this.iconLayout.setColor1233(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1234:
                                                            this.iconLayout.setColor1234(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            this.clientSettings.refreshColor1234();
                                                            return;
                                                        case 1235:
                                                            this.iconLayout.setColor1235(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1236:
                                                            this.iconLayout.setColor1236(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1237:
                                                            this.iconLayout.setColor1237(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1238:
                                                            this.iconLayout.setColor1238(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1239:
                                                            this.iconLayout.setColor1239(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1240:
                                                            this.iconLayout.setColor1240(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            this.clientSettings.refreshColor1240();
                                                            return;
                                                        case 1241:
                                                            this.iconLayout.setColor1241(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1242:
                                                            this.iconLayout.setColor1242(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1243:
                                                            this.iconLayout.setColor1243(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            return;
                                                        case 1244:
                                                            // Because of the fall-through, writing 1244 also
                                                            // sets 1245 and the flag that 1037 reads, all to the
                                                            // same parsed value; writing 1245 sets only those
                                                            // last two.
                                                            this.clientSettings.setEnabled1244(parseBoolean(id, value));
                                                            // falls through
                                                        case 1245:
                                                            this.clientSettings.setEnabled1245(parseBoolean(id, value));
                                                            this.clientSettings.setSynevelScreenAnswerMarginBottomAlt(parseBoolean(id, value));
                                                            return;
                                                        case 1246:
                                                            this.iconLayout.setColor1246(this.parseColor(id, value));
                                                            this.saveLayoutSettings();
                                                            this.clientSettings.refreshColor1246();
                                                            return;
                                                        case 1247:
                                                            // The same flag as 1041.
                                                            this.clientSettings.setEncryptionKeyAlertActive(parseBoolean(id, value));
                                                            return;
                                                        case 1248:
                                                            // The same flag as 1042.
                                                            this.clientSettings.setEnabled1042(parseBoolean(id, value));
                                                            return;
                                                        case 1249:
                                                            this.clientSettings.setEnabled1249(parseBoolean(id, value));
                                                            return;
                                                        default:
                                                            switch (id) {
                                                                case 1251:
                                                                    // 1251 is a second id for colour 1019.
                                                                    this.iconLayout.setColor1019(this.parseColor(id, value));
                                                                    this.saveLayoutSettings();
                                                                    return;
                                                                case 1252:
                                                                    this.iconLayout.setColor1252(this.parseColor(id, value));
                                                                    this.saveLayoutSettings();
                                                                    return;
                                                                case 1253:
                                                                    this.iconLayout.setColor1253(this.parseColor(id, value));
                                                                    this.saveLayoutSettings();
                                                                    return;
                                                                case 1254:
                                                                    this.iconLayout.setColor1254(this.parseColor(id, value));
                                                                    this.saveLayoutSettings();
                                                                    return;
                                                                case 1255:
                                                                    this.iconLayout.setColor1255(this.parseColor(id, value));
                                                                    this.saveLayoutSettings();
                                                                    return;
                                                                case 1256:
                                                                    this.clientSettings.setText1256(parseString(id, value));
                                                                    return;
                                                                case 1257:
                                                                    this.clientSettings.setText1257(parseString(id, value));
                                                                    return;
                                                                default:
                                                                    // Unlisted settings ids, such as 1250 or any id
                                                                    // above 1257, return with no change and no error.
                                                                    return;
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
        } else if (!(value instanceof byte[])) {
            // Image ids accept only byte arrays; anything else gets the Binary type-mismatch error
            // with code 414.
            throw typeMismatchError(id, "Binary", value);
        } else {
            byte[] data = (byte[]) value;
            if (id == 98) {
                // The splash image is decoded first only as a check, with code 410. If the data is
                // not a supported image or is too large, the exception propagates and nothing is
                // saved.
                this.decodeCustomIcon(data, id, (short) 410, (Short) null, (Short) null);
                ((SplashScreenConfig) this.platform).saveSplashImage(data);
            } else if (id == 424) {
                // 424 is checked against its own larger bound (largeIconSize in getIconDimensions)
                // before the landscape image is saved.
                this.decodeCustomIcon(data, id, (short) 410, (Short) null, (Short) null);
                ((SplashScreenConfig) this.platform).saveSplashLandscapeImage(data);
            } else if (id == 99) {
                // The push icon is checked with code 411 against the default small icon size,
                // since getIconDimensions matches no range for 99.
                this.decodeCustomIcon(data, id, (short) 411, (Short) null, (Short) null);
                ((SplashScreenConfig) this.platform).savePushIcon(data);
            } else {
                this.getIconDimensions(id);
                // Regular icons go through setCustomIcon, which validates the data, drops the
                // cached decode and stores the bytes.
                this.setCustomIcon(data, id);
            }
        }
    }

    /**
     * Decodes arbitrary image bytes without an id-based size table. Empty data gives null.
     * Otherwise the header must be recognised by ImageSniffer, the pixel area must not exceed
     * 24206400, and the file size must not exceed 5242880 bytes. Only then is the data decoded,
     * with the unconstrained sentinel as the target size.
     */
    public Object decodeImage(byte[] data, ImageInfo size) throws Exception {
        if (ByteUtils.isEmpty(data)) {
            return null;
        } else {
            // parseInfo works from the header, so the limits below are checked before any full
            // decode is attempted.
            ImageInfo info = ImageSniffer.parseInfo(data);
            if (info == null) {
                // An unreadable header gets code 424; the two size limits throw plain
                // RuntimeExceptions instead.
                throw new CodedException((short) 424, "The image data provided is not valid. Cannot identify a valid image header which is supported by the client.", (Throwable) null, (byte) 2);
            } else if (info.area() > 24206400) {
                throw new RuntimeException(StringBuilders.start("The image exceeds the platform's maximum constraints for image loading (actual numPixels=").append(info.width * info.height).append(", maxNumPixels=").append(24206400).append(")").toString());
            } else if (info.fileSize > 5242880) {
                throw new RuntimeException(StringBuilders.start("The image exceeds the platform's maximum constraint for image loading (actual fileSize=").append(info.fileSize).append(" bytes, maxFileSize=").append(5242880).append(" bytes)").toString());
            } else {
                ImageInfo targetSize = unconstrainedSize;
                return ((ImageCodec) this.imageDecoder).decodeImageData(data, targetSize);
            }
        }
    }

    /**
     * Checks image bytes for an icon id, then decodes them. The header must parse, the id must
     * have a size entry, and the image may not be larger than that entry unless the entry is the
     * unconstrained sentinel. Width, height and file size must always stay within 4920, 4920 and
     * 5242880. errorCode goes on every rejection, so each caller gets its own code; when
     * questionId and answerId are both given, messages name them instead of the id.
     */
    public Object decodeCustomIcon(byte[] data, short id, short errorCode, Short questionId, Short answerId) throws Exception {
        ImageInfo info = ImageSniffer.parseInfo(data);
        // Looked up before the header test, so it is computed even for unreadable data.
        ImageInfo maxSize = this.getIconDimensions(id);
        if (info == null) {
            throw new CodedException(errorCode, StringBuilders.concatTrailingNumber("Invalid icon data for ID ", id), (Throwable) null, (byte) 2);
        } else if (maxSize == null) {
            throw new CodedException(errorCode, "Custom icons are not supported on this client", (Throwable) null, (byte) 2);
        } else if (maxSize != unconstrainedSize && info.isLargerThan(maxSize)) {
            // Both ids must be non-null for the question form; with only one of them the message
            // that names the icon id is used.
            if (questionId != null && answerId != null) {
                throw new CodedException(errorCode, StringBuilders.start("icon for question ").append(questionId.shortValue()).append(", answer ").append(answerId.shortValue()).append(" exceeds maximum dimension of width: ").append(maxSize.width).append(", height: ").append(maxSize.height).append(", filesize: ").append(maxSize.fileSize).toString(), (Throwable) null, (byte) 2);
            } else {
                throw new CodedException(errorCode, StringBuilders.startWithNumber("", id, " exceeds maximum dimension of width: ").append(maxSize.width).append(", height: ").append(maxSize.height).append(", filesize: ").append(maxSize.fileSize).toString(), (Throwable) null, (byte) 2);
            }
        } else {
            // The overall limits apply to every id, the unconstrained id 0 included, after the
            // per-id test: 4921 pixels in either direction, or one byte over 5242880, fails.
            if (info.width > 4920 || info.height > 4920 || info.fileSize > 5242880) {
                if (questionId != null && answerId != null) {
                    throw new CodedException(errorCode, StringBuilders.start("icon for question ").append(questionId.shortValue()).append(", answer ").append(answerId.shortValue()).append(" exceeds overall maximum dimension of width: ").append(4920).append(", height: ").append(4920).append(", filesize: ").append(5242880).toString(), (Throwable) null, (byte) 2);
                }

                throw new CodedException(errorCode, StringBuilders.startWithTwoNumbers("", id, " exceeds overall maximum dimension of width: ", 4920, ", height: ").append(4920).append(", filesize: ").append(5242880).toString(), (Throwable) null, (byte) 2);
            }

            Reader decoder = this.imageDecoder;
            // The target size for the decode comes from the parallel limits table, not from the
            // bound used above.
            ImageInfo targetSize = this.getIconLimits(id);
            return ((ImageCodec) decoder).decodeImageData(data, targetSize);
        }
    }

    /**
     * Stores new bytes for a regular icon id. Empty data does nothing, so the cache and the store
     * keep their current entries. Otherwise the data is validated and decoded with code 411 first,
     * so rejected data changes nothing. Only then is the cached decode removed and the bytes
     * written, so the next getCustomIcon decodes the stored bytes afresh. Every exception,
     * validation errors included, is rewrapped as code 411 with the id in the message.
     */
    public void setCustomIcon(byte[] data, short id) {
        try {
            Short key = new Short(id);
            if (!ByteUtils.isEmpty(data)) {
                this.decodeCustomIcon(data, id, (short) 411, (Short) null, (Short) null);
                // Removing before the write means that a failing setIcon leaves no cached entry
                // for this id, rather than the old decoded icon.
                this.iconCache.remove(key);
                this.iconStore.setIcon(data, id);
            }

        } catch (Exception e) {
            throw new CodedException((short) 411, StringBuilders.concatTrailingNumber("Exception while trying to set a custom icon for icon id: ", id), (Throwable) e, (byte) 2);
        }
    }
}
