package app.uom.check;

import java.util.Vector;

/**
 * The messages of a pricing run: those at or below logLevel are kept, in order. debugCode "31" or
 * "32" also prints the stack of an error.
 */
public class MessageLog {

    public int logLevel;
    public String debugCode;
    public final Vector messages = new Vector();

    public MessageLog(int logLevel, String debugCode) {
        super();
        this.logLevel = logLevel;
        this.debugCode = debugCode;
    }

    public void log(byte level, String message) {
        if (level <= logLevel)
            messages.addElement(message);
    }
}
