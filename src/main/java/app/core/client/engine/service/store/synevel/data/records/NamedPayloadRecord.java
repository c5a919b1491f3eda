/*
 * Fills the inherited Variable fields directly; length is taken as given and is not compared with
 * data.length.
 */
package app.core.client.engine.service.store.synevel.data.records;

import app.synevel.data.Variable;

public class NamedPayloadRecord extends Variable {

	public NamedPayloadRecord(String name, short type, long length, byte[] data) {

		this.name = name;
		this.type = type;
		this.length = length;
		this.data = data;
	}
}
