/*
 * Holds one error report decoded from a binary stream and formats it as a single labelled line.
 * read consumes the fields in a fixed order: time, messageId, code, message, errorClass and
 * severity, then every internal trace string, then every external one. The stream layout must
 * match that order exactly. toString prints the fields in a different order, puts the external
 * traces before the internal ones, and adds two entries that are always zero.
 */
package app.protocol.message;

import java.io.DataInput;
import java.io.IOException;

import app.io.BlobUtils;

public final class ErrorRecord {
public short code = 0;
public String message = "";
public String errorClass = "";
public String[] internalTraces = new String[16];
public String[] externalTraces = new String[16];
public byte severity = 0;
public int messageId = 0;
public long time;
public void read(DataInput din) throws IOException
{
this.time = BlobUtils.readLong(din);
this.messageId = BlobUtils.readInt(din);
// The value is read as an int and narrowed, so anything outside the short range wraps; for
// example, 40000 becomes -25536.
this.code = (short)BlobUtils.readInt(din);
this.message = BlobUtils.readString(din);
this.errorClass = BlobUtils.readString(din);
this.severity = din.readByte();
// Both loops read exactly as many strings as the arrays hold, 16 each, so resizing either array
// changes the stream layout that read expects.
for (int idx = 0, limit = this.internalTraces.length; idx < limit; idx++)
{
this.internalTraces[idx] = BlobUtils.readString(din);
}
for (int idx = 0, limit = this.externalTraces.length; idx < limit; idx++)
{
this.externalTraces[idx] = BlobUtils.readString(din);
}
}
@Override
public String toString()
{
StringBuffer sbuf = new StringBuffer();
sbuf.append("errorRecord=[");
sbuf.append(' ');
sbuf.append("TIME");
sbuf.append('=');
sbuf.append(this.time);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("CODE");
sbuf.append('=');
sbuf.append(this.code);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("EMSG");
sbuf.append('=');
sbuf.append(this.message);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("ECLS");
sbuf.append('=');
sbuf.append(this.errorClass);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("SEVE");
sbuf.append('=');
sbuf.append(this.severity);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("MUID");
sbuf.append('=');
sbuf.append(this.messageId);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("MDID");
sbuf.append('=');
sbuf.append(0L);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("DOCID");
sbuf.append('=');
sbuf.append(0L);
sbuf.append(';');
sbuf.append(' ');
sbuf.append("ETRC");
sbuf.append('=');
sbuf.append('{');
sbuf.append(this.externalTraces[0]);
for (int idx = 1, limit = this.externalTraces.length; idx < limit; idx++)
{
sbuf.append(';');
sbuf.append(this.externalTraces[idx]);
}
sbuf.append('}');
sbuf.append(';');
sbuf.append(' ');
sbuf.append("ITRC");
sbuf.append('=');
sbuf.append('{');
sbuf.append(this.internalTraces[0]);
for (int idx = 1, limit = this.internalTraces.length; idx < limit; idx++)
{
sbuf.append(';');
sbuf.append(this.internalTraces[idx]);
}
sbuf.append('}');
sbuf.append(';');
sbuf.append(']');
return sbuf.toString();
}
}
