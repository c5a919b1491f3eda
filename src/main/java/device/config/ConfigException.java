/*
 * Checked configuration failure wrapping the IllegalArgumentException that caused it.
 */
package device.config;

/**
 * Configuration exception.
 */
@SuppressWarnings("serial")
public class ConfigException extends Exception {
    public ConfigException(String msg, IllegalArgumentException e) {
        super(msg, e);
    }
}
