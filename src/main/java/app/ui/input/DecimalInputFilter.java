/*
 * Input filter that accepts an edit only when the whole inserted text matches a regular
 * expression. When a separator is set, both '.' and ',' are first rewritten to it. A rejected edit
 * is replaced by an empty string, so the keystroke or paste is dropped.
 */
package app.ui.input;

import android.text.InputFilter;
import android.text.Spanned;

import image.header.StringUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DecimalInputFilter implements InputFilter {
    public final Character decimalSeparator;
    public final String pattern;

    public DecimalInputFilter(final Character decimalSeparator,
                              final String pattern) {
        this.decimalSeparator = decimalSeparator;
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(final CharSequence source,
                               final int start, final int end,
                               final Spanned dest,
                               final int dstart, final int dend) {
        CharSequence sequence = source;

        // Translate decimal separator character if required.
        if (this.decimalSeparator != null &&
                !StringUtils2.isBlank(this.decimalSeparator.toString())) {
            // With separator ',' the input "1.5" becomes "1,5" before matching.
            sequence = sequence.toString().
                    replace(".", this.decimalSeparator.toString()).
                    replace(",", this.decimalSeparator.toString());
        }

        // Check pattern.
        Pattern pattern = Pattern.compile(this.pattern);
        // matches() needs the entire sequence to fit the pattern, not just a prefix or substring.
        Matcher matcher = pattern.matcher(sequence);

        // Check if pattern is matched by the decimal string.
        if (matcher.matches()) return sequence;
        // An accepted edit returns the translated sequence, so the field receives the rewritten
        // separator rather than the typed one.
        return "";
    }
}
