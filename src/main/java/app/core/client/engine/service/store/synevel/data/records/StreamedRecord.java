/*
 * Fills an inherited ErrorRecord from a stream in fixed order: time, module id, code, message,
 * class name and severity, then two arrays of strings.
 */
package app.core.client.engine.service.store.synevel.data.records;

import app.synevel.data.ErrorRecord;
import app.io.BlobUtils;

import java.io.DataInput;
import java.io.IOException;

public final class StreamedRecord extends ErrorRecord {

	public void read(DataInput dataIn) throws IOException {

		time = BlobUtils.readLong(dataIn);
		moduleId = BlobUtils.readInt(dataIn);
		// The code is read as an int and narrowed to short, keeping only the low 16 bits, so 65537
		// becomes 1.
		code = (short) BlobUtils.readInt(dataIn);
		message = BlobUtils.readString(dataIn);
		className = BlobUtils.readString(dataIn);
		severity = dataIn.readByte();

		// Neither array is resized here: their existing lengths decide how many strings are read,
		// so the writer must send exactly that many.
		for (int index = 0, length = innerTrace.length; index < length; index++) { innerTrace[index] = BlobUtils.readString(dataIn); }

		for (int index = 0, length = errorTrace.length; index < length; index++) { errorTrace[index] = BlobUtils.readString(dataIn); }
	}
}
