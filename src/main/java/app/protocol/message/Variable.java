/*
 * Pairs a name with a byte value; toString passes the value to StringUtils2.byteArrayLengthString
 * instead of appending the bytes themselves.
 */
package app.protocol.message;

import image.header.StringUtils2;

public class Variable
{
	public String name;

	public byte[] value;

	public Variable(String varName, byte[] varValue)
	{
		super();
		this.name = varName;
		this.value = varValue;
	}

	@Override
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("melvar=[");
		sbuf.append(" VNAM=");
		sbuf.append(this.name);
		sbuf.append("; VVAL=");
		sbuf.append(StringUtils2.byteArrayLengthString(this.value));
		sbuf.append(']');
		return sbuf.toString();
	}
}
