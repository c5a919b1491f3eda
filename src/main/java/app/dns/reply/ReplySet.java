/*
 * ReplySet is a message-set record: header numbers, 64 page ids and an encoded payload. The full
 * constructor fills the fields and encodes kind, salt, digest, groupCount, createdAt, pmId,
 * pmCount and all 64 page ids through the Codec. parse decodes them in the same order. When kind
 * is non-zero, digest comes from transform applied to the cipher key, the salt and messageCount.
 * The ByteCodec methods expose kind, salt and digest, and write emits only the outer id, count,
 * host and payload.
 */
package app.dns.reply;

import app.io.BlobUtils;
import app.crypto.engine.BlockCipher;
import app.crypto.digest.DigestBuilder;
import app.crypto.mode.CipherMode;
import app.error.CodedException;
import app.storage.codec.Codec;
import app.cache.store.index.ByteCodec;
import image.header.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Набор ответов (replyset) с закодированным блоком данных
 */
public class ReplySet implements ByteCodec {
	
	/** Идентификатор набора */
	public int messageId;
	
	/** Количество сообщений */
	public int messageCount;
	
	/** Номер вопроса */
	public short questionNum;
	
	/** Номер фрагмента */
	public short partNum;
	
	/** Количество вопросов (QCTN) */
	public short questionCountN;
	
	/** Количество вопросов (QCTA) */
	public short questionCountA;
	
	/** Идентификатор источника */
	public short hostId;
	
	/** Закодированный блок данных */
	public byte[] payload;
	
	/** Флаги */
	public byte flags;
	
	/** 64 ключа страниц */
	public final byte[][] pageIds = new byte[64][];
	
	/** Дата создания */
	public Date createdAt;
	
	/** Идентификатор PM */
	public int pmId;
	
	/** Количество PM */
	public int pmCount;
	
	/** Количество групп */
	public int groupCount;
	
	/** Токен */
	public byte[] salt;
	
	/** Хеш */
	public byte[] digest;
	
	/** Схема трансформации токена и хеша (0 - без токена и хеша) */
	public byte kind;

	
	/** Создаёт набор из заголовочных полей */
	public ReplySet(int id, int count, short qnum, short pnum, short qnt, short qna,
				short hostId, byte flags, byte[] payload) {
		
		messageId = id;
		messageCount = count;
		questionNum = qnum;
		partNum = pnum;
		questionCountN = qnt;
		questionCountA = qna;
		this.hostId = hostId;
		this.flags = flags;
		this.payload = payload;
	}// C*
	

	/** Версия схемы */
	@Override
	public byte getVersion() {
		// The scheme byte is kind, where 0 means no token and no hash.
		return kind;
	}// getVersion
	
	
	@Override
	public byte[] getHeader() {
		return salt;
	}// getHeader


	@Override
	public byte[] getPayload() {
		return digest;
	}// get Payload
	
	
	/** Вычисляет HMAC-подобный хеш ключа над токеном и количеством сообщений,
	 *  усечённый до 10 байт */
	@Override
	public byte[] transform(byte[] key) {
		
		// A null key gives a null result instead of a hash.
		if (key == null) return null;
		
		
		BlockCipher digest = new DigestBuilder();
		
		// 160 / 8 / 2 = 10, so the result is the first half of a 160-bit digest.
		int blen = 160 / Byte.SIZE / 2;
		
		digest.reset();
		
		// The inner pass hashes the key bytes XOR 0x36, then the salt and the two count bytes. The
		// outer pass hashes the key XOR 0x5c, then the inner result.
		for(byte c: key) digest.update((byte) (c ^ 0x36));
		
		
		// salt and messageCount must be set before calling this, since both feed the hash.
		digest.update(salt);
		byte[] sca = new byte[2];
		// Only the low 16 bits of messageCount are used, big-endian; for example, 300 gives 0x01,
		// 0x2C.
		sca[0] = (byte) (messageCount >>> 8);
		sca[1] = (byte) (messageCount);
		digest.update(sca);

		byte[] inner = digest.doFinal();
		

		for(byte c: key) digest.update((byte) (c ^ 0x5c));
		
		
		digest.update(inner);
		// The outer result overwrites the inner array in place, and its first 10 bytes are
		// returned.
		digest.doFinal(inner, 0);

		byte[] hx = new byte[blen];
		System.arraycopy(inner, 0, hx, 0, blen);
		
		return hx;

	}// transform
	
	
	
	/** Разбирает закодированный блок данных */
	public void parse(Codec codec) throws CodedException {
		
		try {
			byte[] bytes = codec.decode(payload);
			
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream input = new DataInputStream(bais);
			
			
			// The read order must mirror the encoding constructor exactly, with the scheme byte
			// first.
			this.kind = input.readByte();
			
			this.salt = BlobUtils.readBytes(input);
			this.digest = BlobUtils.readBytes(input);
			
			this.groupCount = BlobUtils.readNumber(input);
			
			this.createdAt = BlobUtils.readDate(input);
			
			this.pmId = BlobUtils.readNumber(input);
			
			this.pmCount = BlobUtils.readNumber(input);
			
			for(int i = 0; i < 64; i++)
				this.pageIds[i] = BlobUtils.readBytes(input);
				
			
		} catch (Exception e) {

			// Any decode or read failure becomes CodedException code 14, while Reply uses 15.
			throw new CodedException((short) 14, codec, 
					e, (byte) 3);
		}// catch
	}// do Parse
	
	
	/** Записывает набор, возвращает размер блока данных */
	public int write(DataOutput output) 
			throws IOException {
		
		BlobUtils.writeNumber(this.messageId, output);
		BlobUtils.writeNumber(this.messageCount, output);
		BlobUtils.writeNumber(this.hostId, output);
		BlobUtils.writeBytes(this.payload, output);
		
		// The returned size counts only the payload, not the numbers written before it.
		return payload.length;
	}// write
	

	// to String
	@Override
	public String toString() {
		
		StringBuffer sbuf = new StringBuffer(256);
		sbuf.append("replyset=[");
		
		sbuf.append("MUID=");
		sbuf.append(messageId);
		
		sbuf.append("; MCNT=");
		sbuf.append(messageCount);
		
		sbuf.append("; QNUM=");
		sbuf.append(questionNum);
		
		sbuf.append("; PNUM=");
		sbuf.append(partNum);
		
		sbuf.append("; QCTN=");
		sbuf.append(questionCountN);
		
		sbuf.append("; QCTA=");
		sbuf.append(questionCountA);
		
		sbuf.append("; FLAG=");
		sbuf.append(flags);
		
		sbuf.append("; GCNT=");
		sbuf.append(groupCount);
		
		sbuf.append("; CDAT=");
		sbuf.append((createdAt != null)? createdAt.getTime(): 0L);
		
		
		sbuf.append("; PMID=");
		sbuf.append(pmId);
		
		sbuf.append("; PMC=");
		sbuf.append(pmCount);

		
		if (pageIds != null) {
			
			for(int i = 0; i < 64; i++)
				if (pageIds[i] != null) {
					sbuf.append("; PPID");
					sbuf.append(i);
					sbuf.append('=');
					sbuf.append(StringUtils2.toHex(pageIds[i]));
				}

			// pageIds is final and always allocated, so the closing bracket is always appended.
			sbuf.append(']');
		}// if pkeys
						
		return sbuf.toString();
	}// to String
	
	
	
	/** С* */
	public ReplySet(Codec cdc, int id, short hostId, int mcnt, int gcnt, Date cdat, int pmid, int pmc, 
				byte[][] keys, CipherMode mode, final byte ver, byte[] hx)
				throws IOException {
					this.messageId = id;
					this.messageCount = mcnt;
					this.hostId = hostId;
					
					this.flags = 0;
					// These are fixed values that do not come from the arguments.
					this.questionNum = -2;
					this.partNum = -2;
					this.questionCountA = 0;
					this.questionCountN = 0;
					
					
					this.kind = ver;
					// Kind 0 stores empty arrays so that the writes below get non-null blobs.
					// Otherwise hx becomes the salt, and it must be assigned before transform,
					// which also reads messageCount, already set above.
					if (ver == 0) {
						this.salt = new byte[0];
						this.digest = new byte[0];
						
					} else {
						this.salt = hx;
						this.digest = transform(mode.key);
					}
					
					this.groupCount = gcnt;
					this.createdAt = cdat;
					this.pmId = pmid;
					this.pmCount = pmc;

					// keys may hold at most 64 elements; remaining slots stay null and are still
					// written.
					System.arraycopy(keys, 0, pageIds, 0, keys.length);
					
					
					ByteArrayOutputStream bofs = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bofs);
					
					out.writeByte(this.kind);
					
					BlobUtils.writeBytes(this.salt, out);
					BlobUtils.writeBytes(this.digest, out);
					
					BlobUtils.writeNumber(this.groupCount, out);
					BlobUtils.writeDate(this.createdAt, out);
					BlobUtils.writeNumber(this.pmId, out);
					BlobUtils.writeNumber(this.pmCount, out);
					
					for(int i = 0; i < 64; i++)
						BlobUtils.writeBytes(this.pageIds[i], out);

					this.payload = cdc.encode(bofs.toByteArray());
				}// C*
		
	
	
	
	/** Clone */
	public ReplySet(ReplySet orig) {
		// payload, salt, digest and createdAt are shared with the source; only the page id slots
		// are copied into this object's own array.
		this.messageId = orig.messageId;
		this.messageCount = orig.messageCount;

		this.questionNum = orig.questionNum;
		this.partNum = orig.partNum;

		this.questionCountA = orig.questionCountA;
		this.questionCountN = orig.questionCountN;
		
		this.flags = orig.flags;
		this.hostId = orig.hostId;
		this.payload = orig.payload;
		
		
		this.kind = orig.kind;
		this.salt = orig.salt;
		this.digest = orig.digest;
		
		this.groupCount = orig.groupCount;
		this.createdAt = orig.createdAt;
		this.pmId = orig.pmId;
		this.pmCount = orig.pmCount;
		
		System.arraycopy(orig.pageIds, 0, pageIds, 0, 
					orig.pageIds.length);
	}// clone
	
} 
// class
