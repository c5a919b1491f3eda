package image.header;

/**
 * Static checks, parsers and formatters of date, time and decimal values.
 */
public class ValueChecks {
}
