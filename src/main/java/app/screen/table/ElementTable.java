/*
 * A table of reply answers addressed by position. Each entry's type is read with the high flag bit
 * stripped, and an entry counts as selected only when it is searchable and not of type 12.
 */
package app.screen.table;

import app.dns.reply.Answer;
import java.util.Hashtable;

public class ElementTable {
    public int count = 0;
    public byte[] data = new byte[0];
    public Answer[] elements = new Answer[0];
    public Hashtable cache = new Hashtable();
    public int position = -1;
    public final byte kind;

    public ElementTable(byte b) {
        this.kind = b;
    }

    public byte getType(int i) {
        byte b = this.elements[i].attributeType;
        // A byte with the high bit clear is returned as is; otherwise that bit is masked off, so
        // (byte) 0x8C reads as 12.
        return (b & ~Byte.MAX_VALUE) == 0 ? b : (byte) (b & Byte.MAX_VALUE);
    }

    public String getText(int i) {
        return this.elements[i].answerText;
    }

    public boolean isSelected(int i) {
        // Because getType strips the flag bit, an entry stored as 0x8C is also type 12 and is
        // never selected.
        return getType(i) != 12 && this.elements[i].colSearchable;
    }
}
