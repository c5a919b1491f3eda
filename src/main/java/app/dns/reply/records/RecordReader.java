package app.dns.reply.records;

import app.dns.reply.ErrorRecord;
import app.io.BlobUtils;

import java.io.DataInput;
import java.io.IOException;

/**
 * Fills an ErrorRecord from the errData blob that ErrorRecord.write wrote, field by field in the
 * same order, between the marker bytes 20 and 21.
 */
public final class RecordReader extends ErrorRecord {

	public void readFrom(DataInput dataIn) throws IOException {

		dataIn.readByte();
		time = BlobUtils.readLong(dataIn);
		code = (short) BlobUtils.readInt(dataIn);
		errorMessage = BlobUtils.readString(dataIn);
		errorClass = BlobUtils.readString(dataIn);
		severity = dataIn.readByte();
		moduleUid = BlobUtils.readInt(dataIn);
		moduleId = BlobUtils.readLong(dataIn);
		docId = BlobUtils.readLong(dataIn);

		for (int index = 0, length = innerTrace.length; index < length; index++) { innerTrace[index] = BlobUtils.readString(dataIn); }

		for (int index = 0, length = errorTrace.length; index < length; index++) { errorTrace[index] = BlobUtils.readString(dataIn); }
		dataIn.readByte();
	}
}
