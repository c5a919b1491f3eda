/*
 * Holds one error entry: time, code, message, class name, two trace arrays, severity and ids. It
 * is either copied from a protocol ErrorRecord or left at its field defaults. compareTo orders
 * entries by time, and toString prints the fields and both traces.
 */
package app.synevel.data;

import app.list.sort.Orderable;

public class ErrorRecord implements Orderable {

    public long time;
    public short code  = 0;
    public String message = "";
    public String className   = "";
    /**
     * By default each trace array has 16 null slots, and toString prints each of them as "null".
     */
    public String[] innerTrace = new String[16];
    public String[] errorTrace = new String[16];
    public int countA = 0;
    public int countB    = 0;
    public byte severity    = (byte) 0;
    public int moduleId     = 0;
    public long moduleDocId = 0L;
    public long docId       = 0L;

    public ErrorRecord() {}

    /**
     * moduleId is taken from messageId, while the two counters and both doc ids are reset to zero.
     * The trace arrays are assigned by reference, so this record shares them with the source
     * object.
     */
    public ErrorRecord(app.protocol.message.ErrorRecord o) {
        this.time = o.time;
        this.code    = o.code;
        this.message   = o.message;
        this.className = o.errorClass;
        this.innerTrace  = o.internalTraces;
        this.errorTrace  = o.externalTraces;
        this.countA   = 0;
        this.countB      = 0;
        this.severity  = o.severity;
        this.moduleId  = o.messageId;
        this.moduleDocId   = 0L;
        this.docId    = 0L;
    }

    /**
     * Ascending by time. Example: time 5 against 9 gives -1. It compares instead of subtracting,
     * so a large long difference cannot overflow the int result.
     */
    public int compareTo(Object obj) {
        final ErrorRecord item;
        if (obj == null || !(obj instanceof ErrorRecord)) {
            return 0;
        }
        item = (ErrorRecord)obj;
        if (this.time <= item.time) {
            if (this.time >= item.time) {
                return 0;
            }
            return -1;
        }
        return 1;
    }

    /**
     * Both trace arrays must be non-null and non-empty, because element 0 is read before the loop.
     * Elements after it are joined with ';' inside braces.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer().append("errorRecord=[").append(' ');
        sb.append("TIME").append('=');
        sb.append(this.time);
        sb.append(';').append(' ').append("CODE").append('=');
        sb.append(this.code);
        sb.append(';').append(' ').append("EMSG").append('=');
        sb.append(this.message);
        sb.append(';').append(' ').append("ECLS").append('=');
        sb.append(this.className);
        sb.append(';').append(' ').append("SEVE").append('=');
        sb.append(this.severity);
        sb.append(';').append(' ').append("MUID").append('=');
        sb.append(this.moduleId);
        sb.append(';').append(' ').append("MDID").append('=');
        sb.append(this.moduleDocId);
        sb.append(';').append(' ').append("DOCID").append('=');
        sb.append(this.docId);
        sb.append(';').append(' ').append("ETRC").append('=');
            sb.append('{');
            sb.append(this.errorTrace[0]);
            for (int i=1; i<this.errorTrace.length; i++) {
                sb.append(';').append(this.errorTrace[i]);
            }
            sb.append('}');
        sb.append(';').append(' ').append("ITRC").append('=');
            sb.append('{');
            sb.append(this.innerTrace[0]);
            for (int i=1; i<this.innerTrace.length; i++) {
                sb.append(';').append(this.innerTrace[i]);
            }
            sb.append('}');
        sb.append(';').append(']');
        return sb.toString();
    }

}
