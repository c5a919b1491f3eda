/*
 * Mutable holder for one record's timestamp, label, length, position and active flag, all set
 * together by the constructor.
 */
package app.dns.reply;

public class RecordHeader {

	public RecordHeader(long timestamp, String label, long length, long position, boolean active) {
		super();
		this.timestamp = timestamp;
		this.label = label;
		this.length = length;
		this.position = position;
		this.active = active;
	}

	public long timestamp;
	
	public String label;
	
	public long length;
	
	public long position;

	public boolean active;
	
	
	
	
}
