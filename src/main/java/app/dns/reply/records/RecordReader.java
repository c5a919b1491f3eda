package app.dns.reply.records;

import app.dns.reply.ErrorRecord;
import app.io.BlobUtils;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/**
 * Fills an ErrorRecord from the errData blob, whose field order (ErrorDao.insertError) must match
 * exactly.
 */
public final class RecordReader extends ErrorRecord {

	public void readFrom(DataInput dataIn) throws IOException {

		time = BlobUtils.readLong(dataIn);
		moduleUid = BlobUtils.readInt(dataIn);
		// The code is read as an int and narrowed, so only the low 16 bits are kept.
		code = (short) BlobUtils.readInt(dataIn);
		errorMessage = BlobUtils.readString(dataIn);
		errorClass = BlobUtils.readString(dataIn);
		severity = dataIn.readByte();

		for (int index = 0, length = innerTrace.length; index < length; index++) { innerTrace[index] = BlobUtils.readString(dataIn); }

		// errorTrace's strings follow all innerTrace strings.
		for (int index = 0, length = errorTrace.length; index < length; index++) { errorTrace[index] = BlobUtils.readString(dataIn); }

		// moduleId and docId come last; a blob stored without them (ErrorStore's) leaves both 0.
		try {
			moduleId = BlobUtils.readLong(dataIn);
			docId = BlobUtils.readLong(dataIn);
		} catch (EOFException e) {
		}
	}
}
