/*
 * Pairs a name with raw bytes. toString prints the name and, in place of the bytes themselves, the
 * result of StringUtils2.byteArrayLengthString.
 */
package app.synevel.data;

import image.header.StringUtils2;

public class NamedValue {

    public String name;
    public byte[] value;

    public NamedValue(String name, byte[] value) {
        this.name = name;
        this.value = value;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer()
            .append("melvar=[")
            .append(" VNAM=")
            .append(this.name)
            .append("; VVAL=");
        sb.append(StringUtils2.byteArrayLengthString(this.value));
        sb.append(']');
        return sb.toString();
    }

}
