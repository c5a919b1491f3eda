/*
 * Names a byte array by passing both straight to the NamedValue constructor.
 */
package app.core.client.engine.service.store.synevel.data.records;

import app.synevel.data.NamedValue;

public class BlobRecord extends NamedValue {

	public BlobRecord(String name, byte[] value) { super(name, value); }
}
