/*
 * Holds one public byte value; both constructors use -1 as the unset marker.
 */
package app.session.engine;

public class ModeValue {

	public byte value;

	public ModeValue() {
		value = -1;
	}

	// values outside 0..4 are stored as -1
	public ModeValue(byte value) {
		boolean valid =
				(value >= 0 && value <= 4);
		this.value = valid ? value : -1;
	}

}
