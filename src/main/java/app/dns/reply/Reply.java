/*
 * Reply holds header numbers, up to 64 page keys, per-entry keys and an encoded payload. The item
 * constructor serialises partNum, nameNum, questionCountA, createdAt and each item's fields, then
 * encodes them with the Codec into payload. parse reverses that and rebuilds entries, but it takes
 * the entry count and each item's mac from entryCount and entryKeys, so those must be set first.
 * write emits the outer record: question numbers, indexed page keys, entry keys and payload. Page
 * keys also round-trip as text through toKeyString and parsePageKeys, and matchesPages compares
 * them under a bit mask.
 */
package app.dns.reply;

import app.io.BlobUtils;
import app.util.ByteUtils;
import app.error.CodedException;
import app.storage.codec.Codec;
import app.core.client.engine.service.store.synevel.data.records.ChunkedRecord;
import image.header.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Хранит ответ (reply)
 *
 */
public class Reply {
	
	/** 64 Блока */
	public final byte[][] pageKeys = new byte[64][];
	
	/** Порядковый номер вопроса */
	public short questionNum;
	
	
	/** Порядковый номер фрагмента */
	public short partNum;
	
	
	/** Количество вопросов (QCTN) */
	public short questionCountN;
	
	
	/** Количество вопросов (QCTA) */
	public short questionCountA;
	
	
	/** Номер NNUM */
	public short nameNum; 
	
	
	/** Количество объектов */
	public int entryCount = 0;
	
	
	/** Время инвалидации */
	public Long invalidation = null;
	
	
	/** Объекты */
	public ReplyItem[] entries = null;
	
	
	/** Ключи объектов */
	public byte[][] entryKeys;
	
	
	/** Дата создания */
	public Date createdAt;
	
	/** Блок данных */
	public byte[] payload;
	
	
	public Reply() {
		
	}// C*
	
	
	/** Разбирает закодированный блок данных */
	public void parse(Codec codec) throws CodedException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(codec.decode(payload));
			DataInputStream input = new DataInputStream(bais);
			
			this.partNum = (short) (BlobUtils.readNumber(input));
			this.nameNum = (short) (BlobUtils.readNumber(input));
			this.questionCountA = (short) (BlobUtils.readNumber(input));
			
			this.createdAt = BlobUtils.readDate(input);

			// The decoded block carries no count, so entryCount must already be set, and entryKeys
			// must hold at least that many elements.
			this.entries = new ReplyItem[entryCount];
			
			for(int i = 0; i < entryCount; i++) {
				ReplyItem item = new ReplyItem();
				
				item.asid = (short) (BlobUtils.readNumber(input));
				item.seed = (short) (BlobUtils.readNumber(input));
				
				item.key = BlobUtils.readBytes(input);
				item.type = input.readByte();
				item.text = BlobUtils.readBytes(input);
				
				// The mac is not in the payload; it is restored from the outer entry keys by
				// index.
				item.mac = entryKeys[i];
				entries[i] = item;
			}// for i

			
		} catch (Exception e) {
			// Any failure is wrapped in CodedException with code 15, including a decode error,
			// truncated data or a null entryKeys.
			throw new CodedException((short) 15, codec, 
					e, (byte) 3);
		}// catch
		
	}// parse


	/** Проверяет, что ответ не инвалидирован */
	public boolean isValid() {
		// Only a null time means valid; any stored value, even zero, marks the reply invalidated.
		return invalidation == null;
	}// isValid
	
	
	/** Проверяет наличие блоков */
	public boolean matchesPages(long mask, byte[][] pkeys) {
		
		return matchesMask(mask, pkeys, pageKeys);
	}// matchesPages





	/** Разбирает строку ключей страниц вида "<номер>K<ключ>V..." */
	public static byte[][] parsePageKeys(String getKeys) {
		// The text repeats a hex index, 'K', hex key bytes and 'V'. For example, "1FK0aV" sets
		// pages[31]. An index of 64 or more, or a leftover fragment missing 'K' or 'V', makes this
		// throw.
		byte[][] pages = new byte[64][];
		
		getKeys = getKeys.trim();
		while(getKeys.length() > 0) {
			int i = getKeys.indexOf('K');
			int j = getKeys.indexOf('V');
			
			String istr = getKeys.substring(0, i);
			String kstr = getKeys.substring(i + 1, j);
			i = (int) StringUtils2.parseHexLong(istr);
			pages[i] = StringUtils2.fromHex(kstr);
			
			getKeys = getKeys.substring(j + 1);
		}// while
		
		return pages;
	}// parsePageKeys




	/** Сравнение блоков по маске */
	public static boolean matchesMask(long mask, 
						byte[][] list1, byte[][] list2) {
		int i;
		for(i = 0; i < 64; i++) {
			// Slots whose keys are equal always pass. A mismatch fails only if its bit is set in
			// the mask, so mask 0x5 checks just slots 0 and 2. Both lists need at least 64
			// elements.
			if (ByteUtils.equalBytes(list1[i], list2[i])) continue;
			
			// The shift is done on a long so that bits 32 to 63 are reachable; an int shift would
			// wrap modulo 32.
			if ((((long) 1 << i) & mask) != 0) return false;
		}// for i
		
		return true;
	}// matchesMask
	
	
	
	
	/** Строковое представление */
	public String toKeyString() {
		StringBuffer text = new StringBuffer();
		
		// Produces the format that parsePageKeys reads, skipping empty slots.
		for(int i = 0; i < 64; i++) {
			byte[] key = pageKeys[i];
			if (key == null) continue;
			
			text.append(StringUtils2.longToHex(i));
			text.append('K');
			text.append(StringUtils2.toHex(key));
			text.append('V');
		}// for i
		
		return text.toString();
	}// toKeyString
	
	
	
	
	/** Записывает ответ,
	 * возвращает размер  */
	public int write(DataOutput output) 
			throws IOException {
		
		BlobUtils.writeNumber(this.questionNum, output);
		BlobUtils.writeNumber(this.questionCountN, output);
		BlobUtils.writeNumber(this.entryCount, output);
		
		// The returned size is 80 plus the lengths of all non-null page keys, entry keys and the
		// payload.
		int len = 80;

		
		for(int i = 0; i < 64; i++) {
			byte[] key = pageKeys[i];
			// All 64 slots are written with their index byte, even empty ones, and the byte 64
			// follows as the end marker.
			output.writeByte((byte) i);
			
			BlobUtils.writeBytes(key, output);
			len += (key == null)? 0: key.length;
		}// for i
		
		output.writeByte((byte) 64);
		
		// entryKeys must hold at least entryCount elements.
		for(int i = 0; i < entryCount; i++) {
			byte[] key = entryKeys[i];
			
			BlobUtils.writeBytes(key, output);
			len += (key == null)? 0: key.length;
		}// for i
		
		
		BlobUtils.writeBytes(this.payload, output);
		// payload must be non-null here.
		return len + payload.length;
	}// write
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sbuf = StringUtils2
				.newBuffer("reply=[QNUM=");
		
		sbuf.append(questionNum);
		
		sbuf.append("; PNUM=");
		sbuf.append(partNum);
		
		sbuf.append("; NNUM=");
		sbuf.append(nameNum);
		
		sbuf.append("; QCTN=");
		sbuf.append(questionCountN);
		
		sbuf.append("; QCTA=");
		sbuf.append(questionCountA);
		
		sbuf.append("; INVAL=");
		sbuf.append(invalidation);
		
		if (pageKeys != null) {
			
			for(int i = 0; i < 64; i++)
				if (pageKeys[i] != null) {
					sbuf.append("; PID");
					sbuf.append(i);
					sbuf.append('=');
					sbuf.append(StringUtils2.toHex(pageKeys[i]));
				}

		}// if pkeys
		
		
		return sbuf.append(']').toString();
	}// to String
	
	
	
	
	/** Копия ответа; revalid сбрасывает время инвалидации */
	public Reply(Reply orig, boolean revalid) {
		// partNum, nameNum, questionCountA, createdAt and entries are not copied and stay at their
		// defaults. entryKeys and payload are shared, while the page key slots are copied into
		// this object's own array.
		this.questionNum = orig.questionNum;
		this.questionCountN = orig.questionCountN;
		
		this.entryCount = orig.entryCount;
		this.entryKeys = orig.entryKeys;
		
		
		// With revalid true the copy counts as valid under isValid.
		if (revalid) this.invalidation = null;
		else this.invalidation = orig.invalidation;
		
		
		System.arraycopy(orig.pageKeys, 0, this.pageKeys, 0, 
					orig.pageKeys.length);
		
		this.payload = orig.payload;
	}// C*
	
	
	/** С* */
	public Reply(app.synevel.data.Reply orig) {
		this.questionNum = orig.questionNumber;
		this.questionCountN = orig.questionTotal;
		
		System.arraycopy(orig.pageIds, 0, this.pageKeys, 0, 
				orig.pageIds.length);
		
		
		
		// orig must actually be a ChunkedRecord, otherwise these casts throw.
		this.entryCount = ((ChunkedRecord)orig).pageCount;
		this.entryKeys = orig.entries;
		this.invalidation = ((ChunkedRecord)orig).invalidTime;

		this.payload = orig.payload;
		
	}// C*


	/** С* */
	public Reply(short qnt, short qna, short qnum, short pnum, short nnum, Date cdat,
			byte[][] keys, ReplyItem[] items, Codec codec)
					throws IOException {
		
		this.questionNum = qnum;
		this.questionCountN = qnt;
		
		
		// keys may hold at most 64 elements; remaining slots stay null.
		System.arraycopy(keys, 0, this.pageKeys, 0, 
				keys.length);
		
		this.entryCount = items.length;
		this.entryKeys = new byte[this.entryCount][];
		
		
		// Each item's mac becomes its entry key, which parse later hands back to the rebuilt item.
		for(int i = 0; i < entryCount; i++)
			this.entryKeys[i] = items[i].mac;
		
		
		this.partNum = pnum;
		this.nameNum = nnum;
		this.questionCountA = qna;
		this.createdAt = cdat;
		this.entries = items;

		
		// The write order here must match the read order in parse field for field.
		ByteArrayOutputStream bofs = new ByteArrayOutputStream(512);
		DataOutputStream out = new DataOutputStream(bofs);
		
		BlobUtils.writeNumber(partNum, out);
		BlobUtils.writeNumber(nameNum, out);
		BlobUtils.writeNumber(questionCountA, out);
		BlobUtils.writeDate(createdAt, out);
		
		for(int i = 0; i < entryCount; i++) {
			ReplyItem item = entries[i];
			
			BlobUtils.writeNumber(item.asid, out);
			BlobUtils.writeNumber(item.seed, out);
			
			BlobUtils.writeBytes(item.key, out);
			out.writeByte(item.type);
			BlobUtils.writeBytes(item.text, out);
		}// for i
		
		
		payload = codec.encode(bofs.toByteArray());
		
		
	}// Reply
	
	
}// Reply
