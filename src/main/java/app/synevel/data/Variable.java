/*
 * Holds a named variable with a type, a length and raw data. compareTo orders variables by type
 * and then by length, and toString prints the name and a byteArrayLengthString of the data.
 */
package app.synevel.data;

import app.cache.store.index.ByteCodec;
import app.crypto.digest.DigestBuilder;
import app.list.sort.Orderable;
import image.header.StringUtils2;

public class Variable implements ByteCodec, Orderable {

    public String name;
    public short type;
    public long length;
    public byte[] data;

    /**
     * Higher type values sort first, because the result is var.type minus this.type; for example,
     * this.type 1 against 3 gives 2, so this sorts after. Equal types then order by length
     * ascending. Null or a non-Variable compares as 0.
     */
    public int compareTo(Object value) {
        final Variable var;
        if (value != null && value instanceof Variable) {
            var = (Variable) value;
            if (var.type != this.type) {
                return var.type - this.type;
            }
            if (this.length < var.length) {
                return -1;
            }
            return this.length == var.length ? 0 : 1;
        }
        return 0;
    }

    public byte[] transform(byte[] in) {
        final DigestBuilder digest = new DigestBuilder();
        digest.reset();
        for (int z = 0; z<in.length; z++) {
            digest.update((byte) (in[z] ^ 0x36));
        }
        throw null;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer()
            .append("melvar=[")
            .append(" VNAM=")
            .append(this.name)
            .append("; VVAL=");
            sb.append(StringUtils2.byteArrayLengthString(this.data));
            sb.append(']');
        return sb.toString();
    }

    public byte getVersion() {
        return 0;
    }

    public byte[] getHeader() {
        return null;
    }

    public byte[] getPayload() {
        return null;
    }

}
