/*
 * Unchecked exception that carries a numeric code, a severity byte, an optional detail code, a
 * separately held cause and optional start and end times. Every constructor chains to the
 * seven-argument one, which sets all the fields; the shorter forms pass severity 3 and null for
 * the detail code and the times. Object, long and boolean messages are turned into text by string
 * concatenation, so a null object gives the message "null". toString renders the message followed
 * by the code in parentheses, e.g. "Timeout(42)".
 */
package app.error;

public class CodedException extends RuntimeException {
    public Throwable cause;
    public byte severity;
    public final short code; //error code
    public Integer detailCode;

    public Long startTime;
    public Long endTime;

    //<editor-fold defaultstate="collapsed" desc="Constructors">
    public CodedException(short code, Object msg) {
        // With an Object message, null cause and byte severity, this resolves to the four-argument
        // Object constructor.
        this(code, msg, null, (byte) 3);
    }

    public CodedException(short code, String msg) {
        this(code, msg, null, (byte) 3);
    }

    public CodedException(short code, String msg, byte severity, Integer detailCode) {
        this(code, msg, null, severity, detailCode);
    }

    public CodedException(short code, Object msg, byte severity, Integer detailCode) {
        this(code, msg, null, severity, detailCode);
    }

    public CodedException(short errCode, Object obj, Throwable cause, byte severity, Integer detailCode) {
        this(errCode, obj + "", cause, severity, detailCode, null, null);
    }

    public CodedException(short code, long num, Throwable cause, byte severity, Integer detailCode) {
        this(code, num + "", cause, severity, detailCode, null, null);
    }

    public CodedException(short code, Object obj, Throwable cause, byte severity) {
        this(code, obj + "", cause, severity, null, null, null);
    }

    public CodedException(short code, boolean action, Throwable cause, byte severity) {
        this(code, action + "", cause, severity, null, null, null);
    }
    
    public CodedException(short code, long num, Throwable cause, byte severity) {
        this(code, num + "", cause, severity, null, null, null);
    }
    
    public CodedException(short code, Object obj, Throwable cause) {
        this(code, obj + "", cause, (byte) 3);
    }
    
    public CodedException(short code, long num, Throwable cause) {
        this(code, num + "", cause, (byte) 3);
    }
    
    public CodedException(short code, String msg, Throwable cause, byte severity, Integer detailCode, Long startTime, Long endTime) {
        // The cause goes only into this class's own field, not to the superclass, so getCause is
        // overridden below to return it.
        super(msg);
        this.code = code;
        this.cause = cause;
        this.severity = severity;
        this.detailCode = detailCode;
       
        this.startTime = startTime;
        this.endTime = endTime;
    }
    //</editor-fold>

    public final String toString() {
        return (new StringBuffer()).append(this.getMessage()).append("(").append(this.code).append(")").toString();
    }

    public Throwable getCause() {
        return cause;
    }
}
