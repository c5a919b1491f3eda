/*
 * Loads localized UI texts and the list of selectable languages from property files under lang/ on
 * the class path, and formats dates and times to match the device's 12- or 24-hour setting. The
 * constructor runs loadLanguages, takes the language code from the default locale, then calls
 * loadTexts and setLocale; loadTexts reads currentLanguage, so that field must be set first.
 * setLanguage repeats the last two steps. getText and getLanguageName read the Properties those
 * loads fill and fall back to the key itself; each format method builds a fresh DateFormat,
 * adjusts it and pins a time zone.
 */
package app.connect;

import android.content.Context;

import image.header.StringUtils2;
import image.header.ValueChecks;
import image.header.view.ViewFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

public class Localizer {

    public String currentLanguage;
    public Properties texts;

    public Locale locale;
    public Context context;
    public char decimalSeparator;
    /**
     * Language codes from languages.txt, filtered by the voice command list and sorted;
     * getLanguages returns this array itself.
     */
    public String[] languageFiles;
    /**
     * Maps each language code to its display name; it holds every entry of languages.txt,
     * including codes that languageFiles leaves out.
     */
    public Properties languages;

    public Localizer(Context context) {
        this.context = context;
        this.texts = new Properties();
        this.languages = new Properties();

        loadLanguages();
        currentLanguage = Locale.getDefault().getLanguage();
        loadTexts();
        setLocale(currentLanguage);
    }

    public final DateFormat adjustDateFormat(DateFormat df) {
        // A format that is not a SimpleDateFormat is returned unchanged. The replacement is built
        // from the pattern alone, so it gets the default locale and time zone; every caller here
        // sets the zone afterwards.
        if (df instanceof SimpleDateFormat) {
            SimpleDateFormat sdf = (SimpleDateFormat) df;
            String f = sdf.toPattern();
            // 24-hour mode turns every "h" into "H" and drops " a". 12-hour mode turns "H" into
            // "h", strips any " a", then appends " a" after "ss" (or after "mm" when there are no
            // seconds), so "HH:mm" becomes "hh:mm a" with one marker.
            if (ViewFactory.is24HourFormat(context))
                sdf = new SimpleDateFormat(f.replace("h", "H").replace(" a", ""));
            else
                sdf = new SimpleDateFormat(f.replace("H", "h").replace(" a", "").replaceAll(f.contains("ss") ? "ss" : "mm", "$0 a"));
            df = sdf;
        }
        return df;
    }

    public final InputStream openResource(String name) throws IOException {
        ClassLoader cl = Localizer.class.getClassLoader();
        // Names are relative to lang/ on the class path, not to Android assets; a missing resource
        // becomes FileNotFoundException, so callers' catch blocks treat it like any read error.
        InputStream stream = cl.getResourceAsStream("lang/" + name);
        if (stream == null)
            throw new FileNotFoundException(name);
        return stream;
    }

    public final Properties loadVoiceCommandLanguages() {
        Properties props = new Properties();
        InputStream istream = null;
        try {
            // Any failure, including a missing asset, is swallowed and yields empty Properties,
            // which loadLanguages treats as no restriction.
            istream = context.getAssets().open("voicecommands" + '/' + "languages.txt");
            props.load(istream);
        } catch (Exception e) {
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException ioe) {
                }
            }
        }
        return props;
    }

    public final void loadLanguages() {
        InputStream is = null;
        try {
            is = openResource("languages.txt");
            languages.load(is);
            //restrict to voice command languages
            Properties voiceCommands = loadVoiceCommandLanguages();

            List<String> languages = new ArrayList<String>();
            for (Enumeration<?> keys = this.languages.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                // With a non-empty voice command list, only codes present in both files are kept;
                // e.g. languages.txt with de, en-gb and fr and a list with de and en-gb gives [de,
                // en-gb], sorted by code rather than by display name.
                if (voiceCommands.size() > 0) {
                    if (voiceCommands.containsKey(key))
                        languages.add(key);
                } else {
                    languages.add(key);
                }
            }
            Collections.sort(languages);
            languageFiles = languages.toArray(new String[0]);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Client must have this resouce file!");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final void loadTexts() {
        // Cleared first so that keys from the previous language cannot survive a switch.
        texts.clear();
        InputStream is = null;
        try {
            is = openResource(currentLanguage + ".texts");
            texts.load(is);
        } catch (Exception e) {
            try {
                is = openResource("en-gb" + ".texts");
                texts.load(is);
            } catch (Exception e2) {
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final void setLocale(String currentLanguage) {
        // The parameter shadows the field, and only locale and decimalSeparator change. "en-gb"
        // splits into Locale("en", "gb") and "de" into Locale("de"); a null result or three or
        // more parts falls back to the default locale.
        String[] p = StringUtils2.split(currentLanguage, "-");
        if (p == null || (p.length != 1 && p.length != 2)) {
            locale = Locale.getDefault();
        } else if (p.length == 1) {
            locale = new Locale(p[0]);
        } else if (p.length == 2) {
            locale = new Locale(p[0], p[1]);
        }
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(locale);
        // Taken from the locale's number symbols, e.g. '.' for en and ',' for de.
        decimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();
    }

    public final int toDateStyle(byte style) {
        // 1 maps to MEDIUM, 2 to LONG, and every other value, including 0 and negatives, to SHORT.
        switch (style) {
            case 1:
                return DateFormat.MEDIUM;
            case 2:
                return DateFormat.LONG;
            default:
                return DateFormat.SHORT;
        }
    }

    public String[] getLanguages() {
        if (languages == null) {
            loadLanguages();
        }
        return languageFiles;
    }

    public String getSystemLocale() {
        // Uses Locale.toString, e.g. "en_GB" with an underscore, unlike the hyphenated codes used
        // elsewhere in this class.
        return Locale.getDefault().toString();
    }


    public String getLanguageName(String code) {
        String lang = languages.getProperty(code);
        lang = (lang != null) ? lang : code;
        return lang;
    }


    public String formatDate(String dateStr, byte style) throws Exception {
        Date d = ValueChecks.parseDate(dateStr, true);
        DateFormat df = adjustDateFormat(DateFormat.getDateInstance(toDateStyle(style)));
        // Formatting in UTC shows the calendar day of the parsed instant as seen in UTC, so the
        // device zone cannot shift it.
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        df.setTimeZone(utcTimeZone);
        return df.format(d);
    }

    public String formatDateTime(long time, byte style) throws Exception {
        Date d = new Date(time);
        // Takes epoch milliseconds and shows them in the device zone, with the same style for both
        // the date and the time part.
        DateFormat df = adjustDateFormat(DateFormat.getDateTimeInstance(toDateStyle(style), toDateStyle(style)));
        TimeZone defaultTimeZone = TimeZone.getDefault();
        df.setTimeZone(defaultTimeZone);
        return df.format(d);
    }

    public String formatDateTimeUtc(String dateStr, byte style) throws Exception {
        Date d = ValueChecks.parseDateTime(dateStr, true);
        // The date part follows the style, while the time part is always SHORT, shown in UTC.
        DateFormat df = adjustDateFormat(DateFormat.getDateTimeInstance(toDateStyle(style), DateFormat.SHORT));
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        df.setTimeZone(utcTimeZone);
        return df.format(d);
    }

    public String formatTime(String timeStr) throws Exception {
        Date d = ValueChecks.parseTime(timeStr, true);
        DateFormat df = adjustDateFormat(DateFormat.getTimeInstance(DateFormat.SHORT));
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        df.setTimeZone(utcTimeZone);
        return df.format(d);
    }

    public String getText(String code) {
        // Keys carry a "text-" prefix: getText("ok") reads "text-ok" and returns "ok" when that
        // key is absent.
        String ret = texts.getProperty("text-" + code);
        return (ret != null) ? ret : code;
    }

    /**
     * The key of the app's databases for a restore. They are stored unencrypted (the store opens
     * them with no key), so there is none.
     */
    public String getDatabaseKey() {
        return null;
    }

    public void setLanguage(String language) throws Exception {
        // The field is set first because loadTexts reads it; the language list is not reloaded.
        this.currentLanguage = language;
        loadTexts();
        setLocale(currentLanguage);
    }
}
