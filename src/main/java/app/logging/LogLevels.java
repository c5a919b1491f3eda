package app.logging;

/**
 * Names of the MEL log output levels 0 to 4, the range that customizing accepts; level k is named
 * by labels[k].
 */
public final class LogLevels {

    public static final String[] labels = new String[] {"Off", "Error", "Warning", "Info", "Debug"};

    private LogLevels() {
    }
}
