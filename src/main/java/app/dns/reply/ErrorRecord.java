/*
 * Holds one error entry (time, code, message, class, severity, module and document ids, and two
 * trace arrays) and writes it to a DataOutput as a block framed by marker bytes 20 and 21.
 * addTrace fills errorTrace front to back. write emits the fields in a fixed order, then 16 slots
 * from each trace array. compareTo orders entries by time, and toString renders every field on one
 * line.
 */
package app.dns.reply;

import app.io.BlobUtils;
import app.list.sort.Orderable;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;

public class ErrorRecord implements Orderable {

	public long time;
	public short code = 0;
	public String errorMessage = "";
	public String errorClass = "";
	
	/**
	 * write always emits 16 slots from each trace array. Arrays supplied through the version-15
	 * constructor must therefore hold at least 16 entries.
	 */
	public String[] innerTrace = new String[16];
	/**
	 * Filled in order by addTrace, with traceCount holding the next free slot.
	 */
	public String[] errorTrace = new String[16];
	
	/**
	 * Set only by the copying constructor; neither write nor toString uses it.
	 */
	public int reserved = 0;
	public int traceCount = 0;
	
	
	public byte severity = 0;
	public int moduleUid = 0;
	public long moduleId = 0L;
	public long docId = 0L;
	
	
	/**
	 * Once 16 traces are stored, any further trace is dropped without error.
	 */
	public void addTrace(String trace) {
		if (traceCount < 16) {
			errorTrace[traceCount++] = trace;
		}
		
	}
	
	/**
	 * The order here is the wire layout: marker 20, time, code widened to an int, message, class,
	 * severity byte, module uid, module id, doc id, 16 inner traces, 16 error traces, then marker
	 * 21. Any reader must consume the fields in exactly this order.
	 */
	public void write(DataOutput out) throws IOException {
		out.writeByte((byte) 20);
		BlobUtils.writeLong(time, out);
		BlobUtils.writeInt(code, out);
		
		BlobUtils.writeString(errorMessage,out);
		BlobUtils.writeString(errorClass, out);
		out.writeByte(severity);
		
		BlobUtils.writeInt(moduleUid, out);
		BlobUtils.writeLong(moduleId, out);
		BlobUtils.writeLong(docId, out);
		
		for (int i=0;i<16;i++) {
			BlobUtils.writeString(innerTrace[i], out);
		}
		for (int i=0;i<16;i++) {
			BlobUtils.writeString(errorTrace[i], out);
		}
		
		
		out.writeByte((byte)21);
	}

	/**
	 * Orders ascending by time. Null, an object of another type, or equal times all give 0.
	 */
	@Override
	public int compareTo(Object O) {
		if (O != null && O instanceof ErrorRecord) {
			ErrorRecord tO = (ErrorRecord) O;
			if (this.time > tO.time) {
				return 1;
			} else if (this.time < tO.time) {
				return -1;
			}
		}
		return 0;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("errorRecord=[");
		sb.append(' ').append("TIME").append('=').append(time).append(';');
		sb.append(' ').append("CODE").append('=').append(code).append(';');
		// File separators in the message become '/'. Where the separator is a backslash, a message
		// a\b prints as a/b.
		sb.append(' ').append("EMSG").append('=').append(errorMessage == null ? null : errorMessage.replace(File.separatorChar, '/')).append(';');
		sb.append(' ').append("ECLS").append('=').append(errorClass).append(';');
		sb.append(' ').append("SEVE").append('=').append(severity).append(';');
		sb.append(' ').append("MUID").append('=').append(moduleUid).append(';');
		sb.append(' ').append("MDID").append('=').append(moduleId).append(';');
		sb.append(' ').append("DOCID").append('=').append(docId).append(';');
		sb.append(' ').append("ETRC").append('=');
			sb.append('{');
			// Every slot is printed, including null ones, so 16 slots give {s0;s1;...;s15}.
			sb.append(errorTrace[0]);
			for (int i=1;i<errorTrace.length;i++) {
				sb.append(';');
				sb.append(errorTrace[i]);
			}
			sb.append('}');
		sb.append(';');
		
		sb.append(' ').append("ITRC").append('=');
		sb.append('{');
		sb.append(innerTrace[0]);
		for (int i=1;i<innerTrace.length;i++) {		
			sb.append(';');
			sb.append(innerTrace[i]);
		}
		sb.append('}');
		sb.append(';');
		sb.append(']');
		
		return sb.toString();
	}

	public ErrorRecord() {
		super();
	}

	/**
	 * The entry's trace arrays are shared by reference, not copied. countA goes to reserved and
	 * countB to traceCount. The entry's moduleId lands in moduleUid, and its moduleDocId lands in
	 * moduleId.
	 */
	public ErrorRecord(app.synevel.data.ErrorRecord entry) {
		super();
		this.time = entry.time;
		this.code = entry.code;
		this.errorMessage = entry.message;
		this.errorClass = entry.className;
		this.innerTrace = entry.innerTrace;
		this.errorTrace = entry.errorTrace;
		this.reserved = entry.countA;
		this.traceCount = entry.countB;
		this.severity = entry.severity;
		this.moduleUid = entry.moduleId;
		this.moduleId = entry.moduleDocId;
		this.docId = entry.docId;
	}

	
}
