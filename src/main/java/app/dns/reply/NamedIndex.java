/*
 * Pairs an integer index with a text label; both fields stay mutable.
 */
package app.dns.reply;

public class NamedIndex {

	public String label;

	public int index;
	
	public NamedIndex(int index, String label) {
		super();
		this.index = index;
		this.label = label;
	}
	
}
