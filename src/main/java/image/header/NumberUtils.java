package image.header;

public class NumberUtils {

    /**
     * Rounds the distance from base to the nearest multiple of step, with halves going up. The
     * result is never below base. Value 7, base 0, step 5 gives 5. Value -7, base 0 also gives 5.
     * Step 0 throws from the modulo.
     */
    public static int roundToStep(int value, int base, int step) {
        int n = Math.abs(value - base);
        int d = n % step;
        if (Math.abs(d) >= step / 2d) {
            n = n - d + step;
        } else {
            n = n - d;
        }
        return base + n;
    }

    /**
     * Digits are read least significant first, so "21" gives 2 + 1*34 = 36. 'o' and 'l' are read
     * as 0 and 1 and are not in the alphabet. Any other unknown character returns -1. An empty
     * string returns 0, and the last mask clears the sign bit of a wrapped product.
     */
    public static long decodeBase34(String code) {

        long result = 0;

        long power = 1;
        // least significant digit first
        for (int i = 0; i < code.length(); i++) {
            char c = Character.toLowerCase(code.charAt(i));
            switch (c) {
                case 'o':
                    c = '0';
                    break;
                case 'l':
                    c = '1';
                    break;
            }

            int d = "0123456789abcdefghijkmnpqrstuvwxyz".indexOf(c);

            if (d < 0) {
                return -1;
            }

            long newValue = result + d * power;

            power *= 34;

            result = newValue;
        }

        return 0x7fffffffffffffffL & result;

    }

    /**
     * Two nulls are equal. A single null is unequal to any value.
     */
    public static boolean equalBoxed(Long a, Long b) {
        if (a == null || b == null) {
            if (a != b) {
                return false;
            }
        } else {
            if (a.longValue() != b.longValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An exact hit on the step grid still moves one full step in the requested direction. For
     * example, delta 10, v0 0, step 5 with increase gives 15.
     */
    public static int adjustToStep(int delta, int v0, int step, boolean increase) {
        int adjusted = roundToStep(delta, v0, step);
        if (adjusted < delta) {
            if (increase) {
                adjusted += step;
            }
        } else if (adjusted > delta) {
            if (!increase) {
                adjusted -= step;
            }
        } else {
            if (increase) {
                adjusted = delta + step;
            } else {
                adjusted = delta - step;
            }
        }
        return adjusted;
    }


    /**
     * Computes a^exponent (meaning a raised to the exponent power).
     *
     * @param a        the real number that is the base
     * @param exponent the real number that is the exponent
     */

    public static double powReal(double a, double exponent) {
        double x = 1.0;
        // y picks the ln series. The series in (a-1) is used when |a-1| <= 1, otherwise the series
        // in (a-1)/a.
        boolean y = (Math.sqrt((a - 1) * (a - 1)) <= 1) ? false : true;


        // easy case
        if (exponent - Math.floor(exponent) == 0) {
            if (exponent > 0) {
                x = a;
                for (int i = 1; i < exponent; i++) { // start loop at 1 since 'a' already set
                    x = x * a;
                }
            } else if (exponent < 0) {
                x = a / a;
                for (int i = (int) exponent; i < 0; i++) {
                    x = x / a;
                }
            }

            return x;
        }


        // y=false: ln series in powers of (a-1)
        // y=true: ln series in powers of (a-1)/a
        double base = a - 1;
        if (y) {
            base = a / base;
        }
        double s = y ? 1 / base : base;
        double ss = -1.0;
        // remaining terms of the ln expansion
        for (int i = 2; i < 30; i++) {
            x = base;
            for (int j = 1; j < i; j++) { // assign the x
                x = x * base;
            }
            s = y ? s + 1 / (i * x) : s + (x / i) * ss;
            ss = ss * -1; // oscillates +-1
        }
        // e^(exponent * ln a) as a finite Taylor series
        x = s * exponent;
        s = 1.0 + x; // first two terms of the series are 1 + x

        for (int i = 2; i <= 30; i++) {
            double term = x;
            for (int j = 1; j < i; j++) {
                term = term * x;
            }
            s = s + term / factorial(i);
        }

        return s;
    }


    /**
     * Returns null for null, any comma, or unparsable text, and 0 when there is no dot. An
     * exponent shifts the count: "1.25E1" gives 1 and "1.5e-3" gives 4.
     */
    public static Long countDecimalPlaces(String x) {
        if (x == null) return null;
        try {
            if (!StringUtils2.isBlank(x) && (x.indexOf(",") > -1)) {
                return null;
            }


            Double.parseDouble(x);
        } catch (NumberFormatException nfe) {
            return null;
        }


        if (!StringUtils2.isBlank(x) && (x.indexOf(".") <= -1)) {
            // no decimal part -- return zero
            return new Long(0);
        }

        // correct for exponents - add or subtract depending on sign
        int adjust = 0;
        int pos = x.toUpperCase().indexOf("E");
        if (pos > -1) {
            String pow = x.substring(pos + 1);
            adjust = Integer.parseInt(pow);
            x = x.substring(0, pos);
        }


        int decimalPos = x.indexOf('.');
        if (decimalPos < 0) return new Long(1);
        long result = x.length() - 1 - decimalPos - adjust;

        return new Long(result);
    }

    /**
     * Meant for num >= 2. Smaller values also return 2.
     */
    private static double factorial(int num) {
        double result = 2;
        int pos = num;
        while (pos > 2) {
            result *= pos;
            pos--;
        }
        return result;
    }

    public static int unboxOrDefault(Integer value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value.intValue();
    }
}
