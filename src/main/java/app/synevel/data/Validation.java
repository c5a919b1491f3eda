/*
 * Holds one validation rule of a question: condition and expression bytes, message text, type,
 * position and a back flag. It is filled from a survey model item or read from a DataInput in the
 * layout the Question constructor writes. Reading needs the same CipherMode and question key
 * material o that the writer combined, because the text is rebuilt with material derived from o
 * and the position. compareTo orders instances by position.
 */
package app.synevel.data;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;
import image.header.StringUtils2;

import java.io.DataInput;

public class Validation implements Orderable {
    public byte[] condition;
    public byte[] expression;
    public String text;
    public byte type;
    public short position;
    public boolean backEnabled = false;

    public Validation(DataInput in, CipherMode m, byte[] o) throws Exception {
        // The position is read first because the key material for the text depends on it.
        this.position = (short) BlobUtils.readShort(in);
        // key material for the text: marker byte plus the validation position
        byte[] p = ByteUtils.concat(o, new byte[]{86, (byte)(position >> 8), (byte)(position >> 0)});
        this.condition = BlobUtils.readBytes(in);
        this.expression = BlobUtils.readBytes(in);
        byte[] t = BlobUtils.readBytes(in);
        // This uses the same p the writer passed to decryptString, with no sub-key derivation, so
        // writer and reader must agree on o.
        this.text = m.encodeToString(t, p);
        this.type = in.readByte();
        this.backEnabled = in.readBoolean();
    }

    /**
     * The difference of two shorts cannot overflow an int. A null or foreign object compares as
     * equal.
     */
    public int compareTo(Object object) {
        if (object == null || !(object instanceof Validation)) {
            return 0;
        }
        Validation o = (Validation) object;
        return position - o.position;
    }

    public String toString() {
        StringBuffer sb = StringUtils2.startBuffer("validation=[ COND=");
        StringUtils2.appendBytes(condition, sb, "; TEXT=");
        sb.append(text);
        sb.append("; TYPE=").append(type);
        sb.append("; ");
        sb.append("POS=").append(position);
        sb.append("; ");
        sb.append("BACK=").append(backEnabled).append(']');
        return sb.toString();
    }

    public Validation() {
    }

    public Validation(survey.model.item.Validation validation) {
        this.condition = validation.condition;
        this.expression = validation.expression;
        this.text = validation.text;
        this.type = validation.type;
        this.position = validation.position;
        this.backEnabled = validation.backAllowed;
    }
}
