/*
 * Orders table rows by one cell value, optionally grouped first by a secondary string. compareTo
 * checks the secondary group, and on equal groups it defers to compareValues. compareValues picks
 * a comparison from the byte type: float or long parsing, the ValueChecks time, date and decimal
 * checks, or plain string order. Both direction flags are stored inverted from the constructor
 * arguments, so a true field means a nonzero result gets negated.
 */
package app.list.sort;

import image.header.StringUtils2;
import image.header.ValueChecks;

/**
 * Sort key for a single value, holding the <em>index</em> of the row it belongs to.
 */
public class RowSortKey implements Orderable
{
    public final int index;

    public final boolean hasSecondary;

    public final String value;

    public final String secondaryValue;

    public final boolean ascending;

    public final boolean descending;

    public final byte type;

    public RowSortKey(int index, String value, boolean ascending, byte type, boolean hasSecondary, String secondaryValue, boolean descending)
    {
        this.index = index;
        this.value = value;
        // Stored inverted. Passing true keeps results in natural order, and passing false makes
        // compareValues negate its nonzero results.
        this.ascending = !ascending;
        this.hasSecondary = hasSecondary;
        this.secondaryValue = secondaryValue;
        // Also inverted. A false argument makes compareTo negate the group order.
        this.descending = !descending;
        this.type = type;
    }

    /**
     * Compare the values of two keys according to the value type (numbers, times, dates,
     * decimals or plain text).
     * @param other key for comparing to.
     * @return -1, 0 or 1 similar to {@link Comparable#compareTo(Object)}.
     */
    public int compareValues(RowSortKey other)
    {
        // Null values return early, so the direction negation below never applies to them. With a
        // true ascending argument nulls sort after non-null values, with false they sort before
        // them, and two nulls compare equal.
        if (value == null)
        {
            if ((other != null && other.value != null))
                return (ascending ? -1 : 1);
            else
                return 0;
        } else if (other == null || other.value == null)
        {
            return (!ascending ? -1 : 1);
        }

        int result = 0;
        switch (type)
        {
            case 5:
            case 15:
                try
                {
                    // Commas become dots, so "1,5" parses as 1.5. A parse failure on either value
                    // falls back to plain string order.
                    float num1 = Float.parseFloat(value.replace(",", "."));
                    float num2 = Float.parseFloat(other.value.replace(",", "."));
                    if (num1 < num2)
                        result = -1;
                    else if (num1 > num2)
                        result = 1;
                } catch (NumberFormatException nex)
                {
                    // fail silently:
                    result = this.value.compareTo(other.value);
               }
                break;
            case 2:
            case 16:
            case 20:
            case 21:
            case 35:
            case 36:
                // Types 35 and 36 compare absolute values first, then signed values on ties. For
                // example, -3 against 3 gives equal magnitudes, then -3 < 3 yields -1.
                final boolean multUnitInteger = type == 35 || type == 36;
                try
                {
                    long num1 = multUnitInteger ? Math.abs(Long.parseLong(value)) : Long.parseLong(value);
                    long num2 = (other.type == 35 || other.type == 36
                            ? Math.abs(Long.parseLong(other.value)) : Long.parseLong(other.value));
                    if (num1 < num2)
                        result = -1;
                    else if (num1 > num2)
                        result = 1;
                    // equal absolute values: compare the signed values:
                    else if (this.type == 35 || this.type == 36)
                    {
                        long sortValue1 = Long.parseLong(value);
                        long sortValue2 = Long.parseLong(other.value);
                        if (sortValue1 < sortValue2)
                            result = -1;
                        else if (sortValue1 > sortValue2)
                            result = 1;
                    }
                } catch (NumberFormatException nex)
                {
                    // fail silently:
                    result = this.value.compareTo(other.value);
                }
                break;
            case 27:
            case 66:
            {
                boolean time1 = ValueChecks.isTimeValue(value);
                boolean time2 = ValueChecks.isTimeValue(other.value);

                if (time1 || time2)
                {
                    // These early returns bypass direction negation. A non-time value precedes a
                    // time value in either direction, and two non-time values compare equal.
                    if (!time1)
                        return -1;
                    if (!time2)
                        return 1;

                    result = ValueChecks.normalizeTime(this.value, true).compareTo(ValueChecks.normalizeTime(other.value, true));
                } else
                    return 0;
                break;
            }
            case 26:
            case 65:
            {
                boolean date1 = ValueChecks.isDateValue(value);
                boolean date2 = ValueChecks.isDateValue(other.value);

                if (date1 || date2)
                {
                    // Unlike times, a non-date value sorts after a date value, again regardless of
                    // direction. The decimal case below follows the same rule.
                    if (!date1)
                        return 1;
                    if (!date2)
                        return -1;

                    result = ValueChecks.normalizeDate(this.value, true).compareTo(ValueChecks.normalizeDate(other.value, true));
                } else
                    return 0;
                break;
            }
            case 25:
            case 67:
            {
                boolean numb1 = ValueChecks.isDecimalValue(value);
                boolean numb2 = ValueChecks.isDecimalValue(other.value);
                if (numb1 || numb2)
                {
                    if (!numb1)
                        return 1;
                    if (!numb2)
                        return -1;
                    result = ValueChecks.normalizeDecimal(value, true).compareTo(ValueChecks.normalizeDecimal(other.value, true));
                } else
                    return 0;
                break;
            }
            default:
                result = value.compareTo(other.value);
        }
        // Only results that reach this point are reversed by the direction flag.
        if (result != 0 && ascending)
            result = -result;
        return result;
    }

    public int compareTo(Object o)
    {
        RowSortKey k1 = (RowSortKey)o;
        int result = 0;
        if (hasSecondary)
        {
            // sorting groups don't compare null values as equal, and NULLs will end at the top:
            if (secondaryValue == null && k1.secondaryValue != null)
                return -1;
            else if (secondaryValue != null && k1.secondaryValue == null)
                return 1;
            // A null group precedes any non-null group in either direction, because the checks
            // above return before any negation. compareSafe orders the remaining pairs.
            result = StringUtils2.compareSafe(secondaryValue, k1.secondaryValue);
            if (result != 0)
            {
                // Nonzero group order is reversed when the stored descending flag is true, that
                // is, when false was passed to the constructor.
                if (descending) // groups are reversed ?
                    result = -result;
            } else
                return compareValues(k1); // all groups equal, compare the values
        } else
            return compareValues(k1);
        return result;
    }

    public String toString()
    {
        return "Index: " + index + ", value: " + value;
    }

}
