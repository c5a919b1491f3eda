package image.header.dates;

import java.text.DecimalFormatSymbols;

/**
 * Shows a stored decimal answer (always with a dot) with the decimal separator of the device's
 * language.
 */
public class DateConverter {

    public static String convertDate(String stored) {
        if (stored == null || stored.indexOf('.') < 0) {
            return stored;
        }
        try {
            Double.parseDouble(stored.trim());
        } catch (NumberFormatException e) {
            // not a number: shown as it is
            return stored;
        }
        return stored.replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator());
    }
}
