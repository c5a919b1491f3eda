package app.wire.stream;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import sync.qos.monitor.SyncQoSController;

/**
 * A DataInput over a sync reply that reports every byte it reads to the QoS controller, so that
 * the download rate monitor sees the traffic.
 */
public class CountingInput implements DataInput {
	public final DataInputStream in;
	public final SyncQoSController qos;

	public CountingInput(DataInputStream in, SyncQoSController qos) {
		this.in = in;
		this.qos = qos;
	}

	private void count(int bytes) {
		if (qos != null && bytes > 0) {
			qos.reportBytes(bytes);
		}
	}

	public void readFully(byte[] b) throws IOException {
		in.readFully(b);
		count(b.length);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		in.readFully(b, off, len);
		count(len);
	}

	public int skipBytes(int n) throws IOException {
		int skipped = in.skipBytes(n);
		count(skipped);
		return skipped;
	}

	public boolean readBoolean() throws IOException {
		boolean value = in.readBoolean();
		count(1);
		return value;
	}

	public byte readByte() throws IOException {
		byte value = in.readByte();
		count(1);
		return value;
	}

	public int readUnsignedByte() throws IOException {
		int value = in.readUnsignedByte();
		count(1);
		return value;
	}

	public short readShort() throws IOException {
		short value = in.readShort();
		count(2);
		return value;
	}

	public int readUnsignedShort() throws IOException {
		int value = in.readUnsignedShort();
		count(2);
		return value;
	}

	public char readChar() throws IOException {
		char value = in.readChar();
		count(2);
		return value;
	}

	public int readInt() throws IOException {
		int value = in.readInt();
		count(4);
		return value;
	}

	public long readLong() throws IOException {
		long value = in.readLong();
		count(8);
		return value;
	}

	public float readFloat() throws IOException {
		float value = in.readFloat();
		count(4);
		return value;
	}

	public double readDouble() throws IOException {
		double value = in.readDouble();
		count(8);
		return value;
	}

	@SuppressWarnings("deprecation")
	public String readLine() throws IOException {
		String line = in.readLine();
		if (line != null) {
			count(line.length() + 1);
		}
		return line;
	}

	public String readUTF() throws IOException {
		String value = in.readUTF();
		// readUTF reads a two-byte length and then that many bytes of modified UTF-8.
		int bytes = 2;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			bytes += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF ? 3 : 2);
		}
		count(bytes);
		return value;
	}
}
