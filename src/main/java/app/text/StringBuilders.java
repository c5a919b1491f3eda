package app.text;

/**
 * Static helpers that build strings from texts and numbers.
 */
public class StringBuilders {
}
