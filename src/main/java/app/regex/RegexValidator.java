/*
 * Compiles one regular expression at construction. split matches a whole string against it and
 * returns the captured groups, and toString shows the pattern source.
 */
package app.regex;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Validates a string against a regular expression */
public class RegexValidator implements Serializable {

    public final Pattern[] patterns;

    public RegexValidator(String regex)
    {
        // The array always gets exactly one entry here, so split and toString loop over a single
        // pattern.
        int patCount = 1;
        patterns = new Pattern[patCount];
        for (int i = 0; i < patCount; i++ ) {
            String value = regex;
            // A null or empty expression is rejected with an IllegalArgumentException naming index
            // 0.
            if (value != null && value.length() != 0) {
                patterns[i] = Pattern.compile(regex, 0);
            } else {
                throw new IllegalArgumentException("Regular expression[" + i + "] is missing");
            }
        }
    }

    public String[] split(String str) {
        if (str == null) {
            return null;
        }
        for (int i = 0; i < patterns.length; i++) {
            Matcher matcher = patterns[i].matcher(str);
            // matches() needs the whole input to match, not only a part of it, so a partial match
            // falls through to the null result.
            if (matcher.matches()) {
                int count = matcher.groupCount();
                String[] groups = new String[count];
                for (int j = 0; j < count; j++) {
                    // Group 0 is the whole match, so captures start at 1; for example (\w+)@(\w+)
                    // on "x@y" yields {"x", "y"}.
                    groups[j] = matcher.group(j + 1);
                }
                return groups;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("RegexValidator{");
        for (int i = 0; i < patterns.length; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(patterns[i].pattern());
        }
        return buffer.append("}").toString();
    }

}
