/*
 * Holds one validation entry: position, condition and auxiliary blobs, text, a type byte and a
 * back flag. It is read from a DataInput with a cipher mode and key, or copied from the synevel
 * data record. Instances order by position.
 */
package app.dns.reply;

import app.io.BlobUtils;
import app.util.ByteUtils;
import app.crypto.mode.CipherMode;
import app.list.sort.Orderable;
import image.header.StringUtils2;
import java.io.DataInput;
import java.util.Hashtable;

public class Validation implements Orderable {
	
	/** Разрешён возврат */
	public boolean allowBack = false;
	
	public String text;
	
	
	public byte[] condition;
	
	
	public byte[] auxData;
	
	
	public byte type;
	
	
	public short position;
	
	
	public Hashtable properties;
	
	
	public Validation(){
		
	}// C*
	
	
	/** Читает проверку; текст раскодируется ключом, дополненным позицией */
	public Validation(DataInput input, CipherMode mode, byte[] key) 
			throws Exception {
		short pos = (short) BlobUtils.readNumber(input);
		this.position = pos;
		
		// Each entry gets its own key: the base key plus 'V' and the position as two big-endian
		// bytes. For example, position 258 appends 'V', 0x01, 0x02.
		key = ByteUtils.concat(key, new byte[] { 'V', (byte) (pos >> 8), 
				(byte) (pos >> 0) });
		
		// The read order after the position is condition, auxData, the text blob, the type byte
		// and the back flag.
		condition = BlobUtils.readBytes(input);
		auxData = BlobUtils.readBytes(input);
		text = mode.encodeToString(BlobUtils.readBytes(input), key);
		type = input.readByte();
		
		this.allowBack = input.readBoolean();
	}// C*
	
	
	public Validation(app.synevel.data.Validation question) {
		
		this.condition = question.condition;
		// The source's expression becomes auxData.
		this.auxData = question.expression;
		this.text = question.text;
		this.type = question.type;
		this.position = question.position;
		this.allowBack = question.backEnabled;
		
	}// C*
	
	
	
	/** Сравнивает по позиции */
	@Override
	public int compareTo(Object o) {
		int value = 0;
		
		if (o != null && o instanceof Validation) {
			Validation check = (Validation) o;
			// Short positions subtract without overflow; a null or foreign argument compares as
			// equal (0).
			value = this.position - check.position;
		}// if exists
		
		return value;
	}// compareTo
	
	
	@Override
	public String toString() {
		StringBuffer sbuf = StringUtils2
				.newBuffer("validation=[ COND=");
		
		StringUtils2.appendField(condition, sbuf, "; TEXT=");
		
		sbuf.append(text);
		sbuf.append("; TYPE=");
		sbuf.append(type);
		sbuf.append("; POS=");
		sbuf.append(position);
		sbuf.append("; BACK=");
		sbuf.append(allowBack);
		
		return sbuf.append(']').toString();
	}// to String
	
	
}// Validation
